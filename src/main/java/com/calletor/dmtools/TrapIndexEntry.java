/*
 * Displays one trap as a list row, inflated from a layout whose child order is fixed: a title row,
 * an actions section and a notes section. setTrap binds a trap and fills the texts; clicking
 * toggles between collapsed and expanded, and that state is stored on the trap itself, so a
 * rebound row shows the trap as it was left. setEncounterType picks whether the row shows a plain
 * number, an editable number or the first info text.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TrapIndexEntry extends LinearLayout {

    /**
     * All of these are found by child index in DefaultSettings, so reordering the layout's
     * children breaks the casts.
     */
    LinearLayout title, actions, notes;
    TextView number, name, info1, info2;
    EditText editNumber;
    TextView actionText;
    TextView noteText;
    Trap trap;

    View.OnClickListener entryClickListener;
    View.OnLongClickListener entryLongClickListener;

    /**
     * Only entryWasClicked writes this field; setDisplayState and toggleDisplayState change the
     * trap's own state instead.
     */
    int displayState = 0;
    boolean encounterEntry = false;

    /**
     * Passed to the trap's getInfoTextByCode to fill the first info text.
     */
    int infoCode = 2;

    public TrapIndexEntry(Context context) {
        super(context);
        DefaultSettings(context);
    }

    public TrapIndexEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultSettings(context);
    }

    private void DefaultSettings(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.trap_entry_background);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.trap_index_entry, this, true);

        title = (LinearLayout) getChildAt(0);
        actions = (LinearLayout) getChildAt(1);
        notes = (LinearLayout) getChildAt(2);

        number = (TextView) title.getChildAt(0);
        editNumber = (EditText) title.getChildAt(1);
        name = (TextView) title.getChildAt(2);
        info1 = (TextView) title.getChildAt(3);
        info2 = (TextView) title.getChildAt(4);

        // Index 1 of each section holds the text; child 0 of each is not kept.
        noteText = (TextView) notes.getChildAt(1);
        actionText = (TextView) actions.getChildAt(1);
    }

    /**
     * With no trap bound, only the local field flips and setDisplayState then does nothing.
     */
    public void entryWasClicked() {
        // Flips the trap's stored state between 0 (collapsed) and 1 (expanded).
        displayState = ((trap != null ? trap.displayState : displayState) + 1) % 2;
        setDisplayState(displayState);
    }

    /**
     * Without a bound trap nothing happens; any state other than 1 collapses the details.
     */
    public void setDisplayState(int newState) {
        if (trap != null) {
            trap.displayState = newState;

            if (trap.displayState == 1) {
                showDetails(true);
            }
            else {
                showDetails(false);
            }
        }
    }

    public void toggleDisplayState() {
        if (trap != null) {
            setDisplayState((trap.displayState+1)%2);
        }
    }

    /**
     * Type 1 shows the number read-only, type 2 shows it as an editable field, and any other type
     * shows the first info text instead of a number.
     */
    public void setEncounterType(int type) {
        if (type == 1) {
            encounterEntry = true;
            number.setVisibility(VISIBLE);
            info1.setVisibility(GONE);
            editNumber.setVisibility(GONE);
        }
        else if (type == 2) {
            encounterEntry = true;
            number.setVisibility(GONE);
            info1.setVisibility(GONE);
            editNumber.setVisibility(VISIBLE);
        }
        else {
            encounterEntry = false;
            number.setVisibility(GONE);
            info1.setVisibility(VISIBLE);
            editNumber.setVisibility(GONE);
        }
    }

    public void setNumber(int num) {
        number.setText(Integer.toString(num));
        editNumber.setText(Integer.toString(num));
    }

    /**
     * An empty or non-numeric entry gives 0.
     */
    public int getEditNumber() {
        int num = 0;
        try {
            num = Integer.parseInt(editNumber.getText().toString());
        }
        catch (Exception e) {
        }
        return num;
    }

    public void setName(String newText) {
        name.setText(newText);
    }

    public void setFirstInfoText(String text) {
        info1.setText(text);
    }

    public void setSecondInfoText(String text) {
        info2.setText(text);
    }

    public void setActionText(String text) {
        actionText.setText(text);
    }

    public void setNoteText(String text) {
        noteText.setText(text);
    }

    /**
     * Requires a non-null trap, since its fields are read straight away.
     */
    public void setTrap(Trap newTrap) {
        trap = newTrap;
        setTextFromTrap(newTrap);

        setFirstInfoText(newTrap.getInfoTextByCode(infoCode));

        setNoteText(newTrap.getNotesAsString());
    }

    public void setTextFromTrap(Trap newTrap) {
        setName(newTrap.name);
        setSecondInfoText("CR " + newTrap.getCRText());

        // With no actions the previous action text is kept, but showDetails hides that section
        // anyway.
        if (newTrap.actions.size() > 0) {
            setActionText(newTrap.getActionsAsString());
        }
    }

    /**
     * Each section is shown only when expanded, a trap is bound and that list is non-empty.
     */
    public void showDetails(boolean show) {
        if (show && trap != null && trap.actions.size() > 0) {
            actions.setVisibility(VISIBLE);
        }
        else {
            actions.setVisibility(GONE);
        }

        if (show && trap != null && trap.notes.size() > 0) {
            notes.setVisibility(VISIBLE);
        }
        else {
            notes.setVisibility(GONE);
        }
    }
}
