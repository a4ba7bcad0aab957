/*
 * Shows one item as a list row. The constructors inflate a layout and fetch its parts by child
 * position, so the layout must keep a title row, body and notes row in that order, with children
 * as read in DefaultSettings. setItem fills the texts and applies the item's stored displayState,
 * where 1 expands the body and other values collapse it. setShowHeadersCode switches between index
 * and treasure modes by hiding the rarity text or one of the two count views.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemIndexEntry extends LinearLayout
{

	LinearLayout title, body, notes;
	boolean treasureEntry;
	TextView number, name, info1, info2, stats, noteText;
	EditText editNumber;

	OnClickListener itemClickListener;
	OnLongClickListener itemLongClickListener;

	ItemObject item;

	public ItemIndexEntry(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		DefaultSettings(context);
	}

	public ItemIndexEntry(Context context)
	{
		super(context);
		DefaultSettings(context);
	}

	private void DefaultSettings(Context context)
	{
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.item_entry_background);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_index_entry, this, true);
		title = (LinearLayout)this.getChildAt(0);
		body = (LinearLayout)this.getChildAt(1);
		notes = (LinearLayout)this.getChildAt(2);
		number = (TextView)title.getChildAt(0);
		editNumber = (EditText)title.getChildAt(1);
		name = (TextView)title.getChildAt(2);
		info1 = (TextView)title.getChildAt(3);
		info2 = (TextView)title.getChildAt(4);
		stats = (TextView)body.getChildAt(0);
		// Child 1 of the notes row holds the text; child 0 is not kept.
		noteText = (TextView)notes.getChildAt(1);
	}

	public void setName(String text)
	{
		name.setText(text);
	}

	public void setTypeText(String text)
	{
		info1.setText(text);
	}

	public void setRarityText(String text)
	{
		info2.setText(text);
	}

	public void setStatsText(String text)
	{
		stats.setText(text);
	}

	public void setNoteText(String text)
	{
		noteText.setText(text);
	}

	/**
	 * Writes the same count to the read-only and editable views, so switching mode shows the same
	 * number.
	 */
	public void setNumber(int number)
	{
		this.number.setText(Integer.toString(number));
		this.editNumber.setText(Integer.toString(number));
	}

	public int getEditNumber() {
		return ItemObject.safeParseInt(editNumber.getText().toString());
	}

	/**
	 * Writes the state onto the item itself, then expands only for state 1; item must already be
	 * set.
	 */
	public void setDisplayState(int state)
	{
		item.displayState = state;
		showDetails(item.displayState == 1);
	}

	public void toggleDisplayState()
	{
		if (item != null)
		{
			int state = item.displayState;
			// Switches between 0 and 1. Any other stored value becomes (state + 1) % 2 first, so 2
			// becomes 1.
			state = (state + 1) % 2;
			setDisplayState(state);
		}
	}

	// 1: treasure entry with count, 2: treasure entry with editable count, otherwise index entry
	public void setShowHeadersCode(int code)
	{
		if (code == 1)
		{
			treasureEntry = true;
			number.setVisibility(View.VISIBLE);
			info2.setVisibility(View.GONE);
			editNumber.setVisibility(View.GONE);
		}
		else if (code == 2)
		{
			treasureEntry = true;
			number.setVisibility(View.GONE);
			info2.setVisibility(View.GONE);
			editNumber.setVisibility(View.VISIBLE);
		}
		else
		{
			treasureEntry = false;
			number.setVisibility(View.GONE);
			info2.setVisibility(View.VISIBLE);
			editNumber.setVisibility(View.GONE);
		}
	}

	public void setItem(ItemObject item)
	{
		this.item = item;

		setName(item.name);
		setTypeText(item.type);
		setRarityText(item.rarity);
		// Runs after item is assigned above, which setDisplayState depends on.
		setDisplayState(item.displayState);
		setStatsText(item.getTextWithoutHeaders());
		setNoteText(item.getNotesAsString());
	}

	/**
	 * The notes row appears only with the body shown and when the item has at least one note.
	 */
	public void showDetails(boolean show) {
		body.setVisibility(show ? View.VISIBLE : View.GONE);
		notes.setVisibility((!show || item == null || item.notes.size() <= 0) ? View.GONE : View.VISIBLE);
	}
}
