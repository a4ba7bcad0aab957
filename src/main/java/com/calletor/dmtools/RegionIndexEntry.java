/*
 * Shows one region as a collapsible index row: a title with the name and the total encounter
 * count, and, when expanded, a body of encounter rows, a section of location rows and a notes
 * section. The expanded flag lives in the Region's displayState (1 shown, 0 hidden), so it follows
 * the region object rather than the view. setRegion must be called before toggleDisplayState or
 * setDisplayState do anything. Child rows are built lazily the first time details are shown, and
 * after that every setRegion rebuilds them. Clicks on child rows are forwarded to the four
 * listener fields.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RegionIndexEntry extends LinearLayout {

    LinearLayout title;
    LinearLayout body;
    LinearLayout locations;
    LinearLayout notes;
    TextView name;
    TextView number;
    LinearLayout locationEntries;
    TextView noteText;

    Region region;

    /**
     * Set once child rows have been built and never cleared, so later setRegion calls rebuild them
     * right away instead of waiting for the next expand.
     */
    boolean loadedChildEntries = false;

    View.OnClickListener encounterClickListener;
    View.OnLongClickListener encounterLongClickListener;

    View.OnClickListener locationClickListener;
    View.OnLongClickListener locationLongClickListener;

    public RegionIndexEntry(Context context) {
        super(context);

        DefaultSettings(context);
    }

    public RegionIndexEntry(Context context, AttributeSet attrs) {
        super(context, attrs);

        DefaultSettings(context);
    }

    private void DefaultSettings(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.region_entry_background);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.region_index_entry, this, true);

        // Lookups are by child position, so the region_index_entry layout must keep title, body,
        // locations and notes as children 0 to 3, with the location list and the note text at
        // index 1 of their sections.
        title = (LinearLayout)getChildAt(0);
        body = (LinearLayout)getChildAt(1);
        locations = (LinearLayout)getChildAt(2);
        notes = (LinearLayout)getChildAt(3);
        name = (TextView)title.getChildAt(0);
        number = (TextView)title.getChildAt(1);
        locationEntries = (LinearLayout)locations.getChildAt(1);
        noteText = (TextView)notes.getChildAt(1);

    }

    /**
     * Flips 0 to 1 and 1 to 0 through (displayState + 1) % 2; does nothing before a region is set.
     */
    public void toggleDisplayState() {
        if (region != null) {
            setDisplayState((region.displayState + 1) % 2);
        }
    }

    public void setNumber(int value) {
        number.setText(Integer.toString(value));
    }

    public void setName(String region_name) { name.setText(region_name); }

    public void setNoteText(String noteString) { noteText.setText(noteString); }

    public void setDisplayState(int displayState) {
        if (region != null) {
            region.displayState = displayState;
            showDetails((region.displayState == 1));
        }
    }

    /**
     * r must not be null, since its name is read at once.
     */
    public void setRegion(Region r) {
        region = r;

        setName(region.name);
        setNumber(region.getTotalEncounters());
        setDisplayState(region.displayState);
        if (loadedChildEntries) {
            loadChildEntries();
        }
        setNoteText(region.getNotesAsString());

    }

    /**
     * Even when expanded, the locations and notes sections stay hidden if the region has no
     * locations or no notes.
     */
    public void showDetails(boolean draw) {
        int visibilityCode = (draw) ? View.VISIBLE : View.GONE;
        body.setVisibility(visibilityCode);
        visibilityCode = (draw && (region != null) && (region.locations.size() > 0)) ? View.VISIBLE : View.GONE;
        locations.setVisibility(visibilityCode);
        visibilityCode = (draw && (region != null) && (region.notes.size() > 0)) ? View.VISIBLE : View.GONE;
        notes.setVisibility(visibilityCode);
        if (draw) {
            if (!loadedChildEntries) {
                loadChildEntries();
            }
        }
    }

    /**
     * Clears body and locationEntries first, so repeated calls replace the rows rather than
     * duplicate them.
     */
    public void loadChildEntries() {
        loadedChildEntries = true;

        body.removeAllViews();

        for (int i = 0; i < region.encounters.size(); i++) {
            final EncounterIndexEntry eie = new EncounterIndexEntry(getContext());
            eie.setEncounter(region.encounters.get(i));
            // The click listener field is read at click time, so it can be set after the rows are
            // built. The long-click field is checked here, so it must be set before
            // loadChildEntries to take effect.
            eie.setOnClickListener(new OnClickListener() {
                public void onClick (View v) {
                    eie.toggleDisplayState();
                    if (encounterClickListener != null) {
                        encounterClickListener.onClick(v);
                    }
                }
            });
            if (encounterLongClickListener != null) {
                eie.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick (View v) {
                        return encounterLongClickListener.onLongClick(v);
                    }
                });
            }
            body.addView(eie);
        }

        locationEntries.removeAllViews();

        for (int i = 0; i < region.locations.size(); i++) {
            final LocationIndexEntry lie = new LocationIndexEntry(getContext());
            lie.setLocation(region.locations.get(i));
            lie.setOnClickListener(new OnClickListener() {
                public void onClick (View v) {
                    lie.toggleDisplayState();
                    if (locationClickListener != null) {
                        locationClickListener.onClick(v);
                    }
                }
            });
            if (locationLongClickListener != null) {
                lie.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick (View v) {
                        return locationLongClickListener.onLongClick(v);
                    }
                });
            }
            locationEntries.addView(lie);
        }

    }
}
