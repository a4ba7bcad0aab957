/*
 * Shows one adventure as a collapsible row with its name and encounter count. Expanding it reveals
 * a child row for each encounter and each location, plus the adventure's note text. The child rows
 * are built only the first time details are shown, and they are rebuilt whenever a new adventure
 * is bound after that. The expanded state is kept in the Adventure's displayState, so binding the
 * same adventure again restores it, and the click listeners assigned from outside are forwarded by
 * each child row after it toggles its own state.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdventureIndexEntry extends LinearLayout {

    // elements
    LinearLayout title, body, locations, notes;
    TextView name, number;
    LinearLayout locationEntries;
    TextView noteText;

    // data
    Adventure adventure;

    // other
    View.OnClickListener encounterClickListener;
    View.OnLongClickListener encounterLongClickListener;
    View.OnClickListener locationClickListener;
    View.OnLongClickListener locationLongClickListener;
    boolean loadedChildEntries = false; // true once the child entries have been built

    public AdventureIndexEntry(Context context) {
        super(context);
        DefaultSettings(context);
    }

    public AdventureIndexEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultSettings(context);
    }

    /**
     * The casts depend on the inflated layout's child order of title, body, locations and notes,
     * with the location entries and the note text at index 1 of their panels; reordering the
     * layout breaks them.
     */
    private void DefaultSettings(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.adventure_entry_background);

        // setup layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.adventure_index_entry, this, true);

        // find children
        title = (LinearLayout) getChildAt(0);
        body = (LinearLayout) getChildAt(1);
        locations = (LinearLayout) getChildAt(2);
        notes = (LinearLayout) getChildAt(3);

        // find grand children
        name = (TextView) title.getChildAt(0);
        number = (TextView) title.getChildAt(1);

        locationEntries = (LinearLayout) locations.getChildAt(1);

        noteText = (TextView) notes.getChildAt(1);
    }

    public void toggleDisplayState() {
        // Alternates displayState between 0 and 1, where 1 means expanded.
        if (adventure != null) {
            // increment state if adventure is not null
            setDisplayState((adventure.displayState + 1) % 2);
        }
    }

    public void setNumber(int num) {
        number.setText(Integer.toString(num));
    }

    public void setName(String newName) {
        name.setText(newName);
    }

    public void setNoteText(String text) {
        noteText.setText(text);
    }

    /**
     * Only the value 1 expands the row; any other value collapses it.
     */
    public void setDisplayState(int s) {
        if (adventure != null) {
            adventure.displayState = s;
            showDetails(adventure.displayState == 1);
        }
    }

    public void setAdventure(Adventure adventure) {
        this.adventure = adventure;
        setName(adventure.name);
        setNumber(adventure.getTotalEncounters());
        setDisplayState(adventure.displayState); // update display state
        // Once child rows exist they belong to the previously bound adventure, so they are rebuilt
        // for the new one.
        if (loadedChildEntries) {
            loadChildEntries();
        }
        setNoteText(adventure.getNotesAsString()); // set base entry notes
    }

    public void showDetails(boolean b) {
        body.setVisibility(b ? VISIBLE : GONE);
        // The locations and notes panels open only when expanded and when the adventure actually
        // has locations or notes.
        locations.setVisibility(b && adventure != null
                && adventure.locations.size() > 0 ? VISIBLE : GONE);
        notes.setVisibility(b && adventure != null && adventure.notes.size() > 0 ? VISIBLE : GONE);
        if (b && !loadedChildEntries) {
            loadChildEntries();
        }
    }

    /**
     * Clearing both containers first keeps repeated calls from stacking duplicate rows. Encounter
     * rows are tagged with their list index as a string, and location rows get no tag.
     */
    public void loadChildEntries() {
        loadedChildEntries = true;
        body.removeAllViews();
        for (int i = 0; i < adventure.encounters.size(); i++) {
            final EncounterIndexEntry entry = new EncounterIndexEntry(getContext());
            entry.setTag(Integer.toString(i));
            entry.setEncounter(adventure.encounters.get(i));
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    entry.toggleDisplayState();
                    // The outer listener is read at click time, so one assigned after the rows
                    // were built still fires.
                    if (encounterClickListener != null) {
                        encounterClickListener.onClick(view);
                    }
                }
            });
            // The long-click listener is checked only while building, so one assigned later has no
            // effect until the rows are rebuilt.
            if (encounterLongClickListener != null) {
                entry.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return encounterLongClickListener.onLongClick(v);
                    }
                });
            }
            body.addView(entry);
        }
        locationEntries.removeAllViews();
        for (int i = 0; i < adventure.locations.size(); i++) {
            final LocationIndexEntry entry = new LocationIndexEntry(getContext());
            entry.setLocation(adventure.locations.get(i));
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    entry.toggleDisplayState();
                    if (locationClickListener != null) {
                        locationClickListener.onClick(view);
                    }
                }
            });
            if (locationLongClickListener != null) {
                entry.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return locationLongClickListener.onLongClick(v);
                    }
                });
            }
            locationEntries.addView(entry);
        }
    }
}
