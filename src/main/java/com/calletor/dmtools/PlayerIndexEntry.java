/*
 * Shows one player in a list row, with a title row for name, class text and level, and a notes row
 * beneath it. setPlayer must run first: setDisplayState writes the shown state back into the
 * player, and the alpha setting reads its enabled flag.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlayerIndexEntry extends LinearLayout {
	
	TextView name;
	TextView classInfo;
	TextView level;
	TextView noteText;
	
	LinearLayout title;
	LinearLayout notes;
	
	Player player;
	int displayState = 0;
	int infoCode = 2;
	
	public PlayerIndexEntry(Context context){
		super(context);
		DefaultSettings(context);
	}
	
	public PlayerIndexEntry(Context context, AttributeSet attrs){
		super(context, attrs);
		DefaultSettings(context);
	}
	
	private void DefaultSettings(Context context) {
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.player_entry_background);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The lookups below rely on the layout order: title row first, notes row second, and the
		// note text as the notes row's second child.
		inflater.inflate(R.layout.player_index_entry, this, true);
		
		title = (LinearLayout)getChildAt(0);
		notes = (LinearLayout)getChildAt(1);
		name = (TextView)title.getChildAt(0);
		classInfo = (TextView)title.getChildAt(1);
		level = (TextView)title.getChildAt(2);
		noteText = (TextView)notes.getChildAt(1);
	}
	
	public void setLevel(int playerLevel){
		level.setText(Integer.toString(playerLevel));
	}
	
	public void setName(String playerName){
		name.setText(playerName);
	}
	
	public void setClassInfoText(String infoText){
		classInfo.setText(infoText);
	}
	
	public void setNoteText(String noteString){
		noteText.setText(noteString);
		// An empty note string hides the notes row. Both setNoteText and showDetails set that
		// row's visibility, so whichever runs later decides it.
		if (noteString.equals("")){
			notes.setVisibility(LinearLayout.GONE);
		} else {
			notes.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	public void setPlayer(Player p){
		player = p;
		setName(p.name);
		setClassInfoText(p.classInfo);
		setLevel(p.level);
		setNoteText(p.getNotesAsString());
		setAlphaIfPlayerEnabled();
	}
	
	public void setDisplayState(int state){
		// With no bound player, the call does nothing.
		if (player != null){
			player.displayState = state;
			showDetails(player.displayState == 1);
		}
	}
	
	public void showDetails(boolean display){
		if (display)
			notes.setVisibility(LinearLayout.VISIBLE);
		else
			notes.setVisibility(LinearLayout.GONE);
	}
	
	public void setAlphaIfPlayerEnabled(){
		float alphaVal = 1.0f;
		// Disabled players are drawn at 30 percent opacity.
		if (!player.enabled)
			alphaVal = 0.3f;
		setAlpha(alphaVal);
	}
}
