/*
 * Builds a collapsible list row for one NPC, laid out and driven like the monster row. The
 * constructor inflates a fixed layout and caches views by child index, and setNPC fills them.
 * displayState 0 or 1 collapses or expands the detail sections through showDetails. Unlike the
 * monster row it has a single info field, chosen with infoCode, and no challenge rating text.
 * setEncounterType replaces that info field with a read-only or editable count for encounter
 * lists.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NPCIndexEntry extends LinearLayout {

    // These LinearLayouts represent the various containers for TextViews that store the info for NPC details in the Index
    LinearLayout title, body, abilities, actions, reactions, legends, notes;
    // These are the TextViews that display different text in an Encounter Entry
    TextView name, info1, stats, abilitityText, actionText, reactionText, legendText, noteText;
    // These are the TextViews and EditText for the amount of NPCs in the Encounter entry
    TextView number;
    EditText editNumber;

    View.OnClickListener entryClickListener;
    View.OnLongClickListener entryLongClickListener;

    int displayState = 0;
    boolean encounterEntry = false;

    /**
     * Passed to NPC.getInfoTextByCode in setNPC to pick the info1 text.
     */
    int infoCode = 16;
    NPC npc;

    public NPCIndexEntry(Context context) {
        super(context);
        DefaultSettings(context);
    }

    public NPCIndexEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultSettings(context);
    }


    /**
     * Positions are fixed: the layout must yield title, body, abilities, actions, reactions,
     * legends and notes as the first seven children, with count, editable count, name and info at
     * the start of title. Changing that order makes these casts fail. Each section's text view is
     * its second child.
     */
    private void DefaultSettings(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.npc_entry_background);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.npc_index_entry, this, true);
        title = (LinearLayout) getChildAt(0);
        body = (LinearLayout) getChildAt(1);
        abilities = (LinearLayout) getChildAt(2);
        actions = (LinearLayout) getChildAt(3);
        reactions = (LinearLayout) getChildAt(4);
        legends = (LinearLayout) getChildAt(5);
        notes = (LinearLayout) getChildAt(6);
        number = (TextView) title.getChildAt(0);
        editNumber = (EditText) title.getChildAt(1);
        name = (TextView) title.getChildAt(2);
        info1 = (TextView) title.getChildAt(3);
        stats = (TextView) body.getChildAt(0);
        abilitityText = (TextView) abilities.getChildAt(1);
        actionText = (TextView) actions.getChildAt(1);
        reactionText = (TextView) reactions.getChildAt(1);
        legendText = (TextView) legends.getChildAt(1);
        noteText = (TextView) notes.getChildAt(1);
    }

    /**
     * Alternates displayState between 0 and 1, the same effect as toggleDisplayState.
     */
    public void entryWasClicked() {
        displayState = (displayState + 1) % 2;
        setDisplayState(displayState);
    }


    /**
     * Only the value 1 expands the row; other values collapse it but are kept, so later toggles
     * start from them.
     */
    public void setDisplayState(int displayState) {
        this.displayState = displayState;
        showDetails(displayState == 1);
    }

    public void toggleDisplayState() {
        setDisplayState((displayState + 1) % 2);
    }

    // If this is an encounter entry, this code activates visual indicators including the number field instead of the info 1 field
    // 0 is no number field
    // 1 is just a non-editable TextView
    // 2 is an editable number field, which can be used to update the Encounter
    public void setEncounterType(int code) {
        // Codes 1 and 2 make encounter rows; anything else, negatives included, falls through to
        // the plain row with info1 visible.
        if(code == 1) {
            encounterEntry = true;
            number.setVisibility(VISIBLE);
            info1.setVisibility(GONE);
            editNumber.setVisibility(GONE);
        }
        else if(code == 2) {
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

    /**
     * Both count views get the same text, so the number survives a switch between encounter types.
     */
    public void setNumber(int number) {
        this.number.setText(Integer.toString(number));
        this.editNumber.setText(Integer.toString(number));
    }

    /**
     * Empty, non-numeric or out-of-range text yields 0, because the parse exception is caught and
     * ignored.
     */
    public int getEditNumber() {
        int out = 0;
        try {
            out = Integer.parseInt(editNumber.getText().toString());
        } catch (Exception e) {}
        return out;
    }

    public void setName(String nameStr) {
        name.setText(nameStr);
    }

    public void setFirstInfoText(String infoStr) {
        info1.setText(infoStr);
    }

    public void setBodyText(String bodyText) {
        stats.setText(bodyText);
    }

    public void setAbilitityText(String text) {
        abilitityText.setText(text);
    }

    public void setActionText(String text) {
        actionText.setText(text);
    }

    public void setReactionText(String text) {
        reactionText.setText(text);
    }

    public void setLegendText(String text) {
        legendText.setText(text);
    }

    public void setNoteText(String text) {
        noteText.setText(text);
    }

    /**
     * The NPC must be stored before showDetails runs, because section visibility is decided from
     * its lists.
     */
    public void setNPC(NPC npc) {
        this.npc = npc;
        setTextFromNPC(npc);
        setFirstInfoText(npc.getInfoTextByCode(infoCode));
    }

    /**
     * Notes text is always written, even for an empty list. The other sections keep earlier text
     * when their list is empty, and showDetails hides any empty section either way.
     */
    public void setTextFromNPC(NPC npc) {
        setName(npc.name);
        setBodyText(npc.getEncounterStatsText());
        if(npc.specialAbilities.size() > 0)
            setAbilitityText(npc.getSpecialAbilitiesAsString());
        if(npc.actions.size() > 0)
            setActionText(npc.getActionsAsString());
        if(npc.reactions.size() > 0)
            setReactionText(npc.getReactionsAsString());
        if(npc.legendaryActions.size() > 0)
            setLegendText(npc.getLegendaryActionsAsString());
        setNoteText(npc.getNotesAsString());
    }

    /**
     * Expanded rows always show the body. Each other section needs a stored NPC whose matching
     * list is non-empty, so with no NPC only the body appears.
     */
    public void showDetails(boolean showAll) {
        body.setVisibility(showAll ? VISIBLE : GONE);
        abilities.setVisibility(showAll && (npc != null) && (npc.specialAbilities.size() > 0) ? VISIBLE: GONE);
        actions.setVisibility(showAll && (npc != null) && (npc.actions.size() > 0) ? VISIBLE: GONE);
        reactions.setVisibility(showAll && (npc != null) && (npc.reactions.size() > 0) ? VISIBLE: GONE);
        legends.setVisibility(showAll && (npc != null) && (npc.legendaryActions.size() > 0) ? VISIBLE: GONE);
        notes.setVisibility(showAll && (npc != null) && (npc.notes.size() > 0) ? VISIBLE: GONE);
    }


}
