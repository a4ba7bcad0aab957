/*
 * Shows one treasure parcel as a collapsible list row: a title line with name, type and item
 * count, and, when expanded, a stats body, nested item rows and note text. setTreasure fills every
 * part and builds one ItemIndexEntry per item. The expanded state is stored in the Treasure's
 * displayState (1 expanded, 0 collapsed), so it travels with the object rather than with this
 * view.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TreasureIndexEntry extends LinearLayout {

    LinearLayout title;
    LinearLayout body;
    LinearLayout items;
    LinearLayout notes;
    TextView name;
    TextView info1;
    TextView info2;
    TextView stats;
    TextView noteText;

    /**
     * setTreasure reads itemLongClickListener while it builds the rows, so set it first or the
     * rows get no long-click handler; itemClickListener is checked only when an item is clicked.
     */
    OnClickListener itemClickListener;
    OnLongClickListener itemLongClickListener;

    Treasure treasure;

    public TreasureIndexEntry(Context context) {
        super(context);
        DefaultSettings(context);
    }

    public TreasureIndexEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultSettings(context);
    }

    /**
     * The index lookups assume the inflated layout puts title, body, items and notes directly
     * under this view, in that order, with name, type and count inside title, and the note text as
     * the second child of notes.
     */
    private void DefaultSettings(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.treasure_entry_background);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.treasure_index_entry, this, true);

        title = (LinearLayout) getChildAt(0);
        body = (LinearLayout) getChildAt(1);
        items = (LinearLayout) getChildAt(2);
        notes = (LinearLayout) getChildAt(3);
        name = (TextView)title.getChildAt(0);
        info1 = (TextView)title.getChildAt(1);
        info2 = (TextView)title.getChildAt(2);
        stats = (TextView)body.getChildAt(0);
        noteText = (TextView)notes.getChildAt(1);
    }

    public void setName(String name) {
        this.name.setText(name);
    }

    public void setTypeText(String type) {
        info1.setText(type);
    }

    public void setNumberText(int number) {
        info2.setText(Integer.toString(number));
    }

    public void setStatsText(String text) {
        stats.setText(text);
    }

    public void setNoteText(String text) {
        noteText.setText(text);
    }

    /**
     * Needs treasure to be set; state 1 shows the details and any other value collapses them.
     */
    public void setDisplayState(int state) {
        treasure.displayState = state;
        showDetails(treasure.displayState == 1);
    }

    public void toggleDisplayState() {
        // (state + 1) % 2 flips 0 to 1 and 1 to 0; with no treasure set it does nothing.
        if (treasure != null) { setDisplayState((treasure.displayState + 1) % 2); }
    }

    public void setTreasure(Treasure treasure) {
        this.treasure = treasure;
        setName(treasure.name);
        setTypeText(treasure.type);
        setNumberText(treasure.getItemCount());
        // treasure is assigned above this call, because setDisplayState writes to it and
        // showDetails checks its item and note lists.
        setDisplayState(treasure.displayState);
        setStatsText(treasure.getTextWithoutHeaders());

        // Clearing the old rows first keeps a reused view from stacking rows from an earlier
        // treasure.
        items.removeAllViews();
        for (int i = 0; i < treasure.items.size(); i++) {
            final ItemIndexEntry entry = new ItemIndexEntry(getContext());
            entry.setItem(treasure.items.get(i));
            entry.setShowHeadersCode(1);
            entry.setNumber(treasure.getNumberOfItemsAtPosition(i));
            // A click first expands or collapses that item's own row, then passes the click on to
            // itemClickListener if one is set.
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    entry.toggleDisplayState();
                    if (itemClickListener != null) {itemClickListener.onClick(v);}
                }
            });

            if (itemLongClickListener != null) {
                entry.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {return itemLongClickListener.onLongClick(v);}
                });
            }

            items.addView(entry);
        }

        setNoteText(treasure.getNotesAsString());
    }

    public void showDetails(boolean show) {
        body.setVisibility(show ? VISIBLE : GONE);
        // The items and notes sections appear only when expanded and when their lists are
        // non-empty; the body follows the show flag alone.
        items.setVisibility((show && (treasure != null) && (treasure.items.size() > 0)) ? VISIBLE : GONE);
        notes.setVisibility((show && (treasure != null) && (treasure.notes.size() > 0)) ? VISIBLE : GONE);
    }

}
