/*
 * Shows one note as a collapsible card: a title row with the name and source text, and a body
 * holding the note text and a connections area. A note is bound with setNote. Each click flips the
 * stored display state between 0 and 1, and state 1 shows the body.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoteIndexEntry extends LinearLayout {
	TextView name;
	TextView source;
	TextView info;
	
	LinearLayout title;
	LinearLayout connections;
	LinearLayout body;
	
	int displayState = 0;
	
	Note note;
	
	public NoteIndexEntry(Context context){
		super(context);
		DefaultSettings(context);
	}
	
	public NoteIndexEntry(Context context, AttributeSet attrs){
		super(context, attrs);
		DefaultSettings(context);
	}
	
	private void DefaultSettings(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.note_entry_background);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the inflated children become this view's own children.
		// The lookups below depend on the layout keeping the title row first and the body second.
		inflater.inflate(R.layout.note_index_entry, this, true);
		
		title = (LinearLayout)getChildAt(0);
		body = (LinearLayout)getChildAt(1);
		
		name = (TextView)title.getChildAt(0);
		source = (TextView)title.getChildAt(1);
		info = (TextView)body.getChildAt(0);
		connections = (LinearLayout)body.getChildAt(1);
	}
	
	public void entryWasClicked(){
		// Alternates between 0 and 1, so each click reverses the previous one.
		displayState = (displayState + 1) % 2;
		setDisplayState(displayState);
	}
	
	public void setDisplayState(int state){
		displayState = state;
		showDetails(displayState == 1);
	}
	
	public void toggleDisplayState(){
		setDisplayState((displayState + 1) % 2);
	}
	
	public void setName(String str){
		name.setText(str);
	}
	
	public void setSource(String str){
		source.setText(str);
	}
	
	public void setInfoText(String str){
		info.setText(str);
	}
	
	public void setNote(Note n){
		note = n;
		setTextFromNote(n);
		// Only stores the note's state. Visibility changes when setDisplayState is next called.
		displayState = n.displayState;
	}
	
	public void setTextFromNote(Note n){
		setName(n.name);
		setInfoText(n.body);
		setSource(n.getSourcesAsString());
	}
	
	public void showDetails(boolean display){
		if (display)
			body.setVisibility(LinearLayout.VISIBLE);
		else
			body.setVisibility(LinearLayout.GONE);
	}
}
