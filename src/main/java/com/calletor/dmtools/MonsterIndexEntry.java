/*
 * Builds a collapsible list row that shows one Monster. The constructor inflates a fixed layout
 * and caches its containers and text views by child position. setMonster fills them from the
 * monster, and showDetails expands or collapses the detail sections. Callers flip displayState
 * between 0 (collapsed, title only) and 1 (expanded) with entryWasClicked or toggleDisplayState.
 * setEncounterType swaps the first info field for a read-only or editable count, which setNumber
 * fills and getEditNumber reads back. Call setMonster before expanding, because section visibility
 * depends on the stored monster.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MonsterIndexEntry extends LinearLayout {

    // These LinearLayouts represent the various containers for TextViews that store the info for monster details in the Index
    LinearLayout title, body, abilities, actions, reactions, legends, notes;
    // These are the TextViews that display different text in an Encounter Entry
    TextView name, info1, info2, stats, abilitityText, actionText, reactionText, legendText, notesText;
    // These are the TextViews and EditText for the amount of monsters in the Encounter entry
    TextView number;
    EditText editNumber;

    View.OnClickListener entryClickListener;
    View.OnLongClickListener entryLongClickListener;

    /**
     * 0 means collapsed and 1 expanded; setDisplayState treats any value but 1 as collapsed.
     */
    int displayState = 0;
    /**
     * Set true by setEncounterType for codes 1 and 2, and false for every other code.
     */
    boolean encounterEntry = false;

    /**
     * Passed to Monster.getInfoTextByCode in setMonster to choose the text shown in info1.
     */
    int infoCode = 2;
    Monster monster;

    public MonsterIndexEntry(Context context) {
        super(context);
        DefaultSettings(context);
    }

    public MonsterIndexEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultSettings(context);
    }

    /**
     * Inflates the row layout into this view with attachToRoot true, then picks every part by
     * child index. The layout must keep seven containers in the order title, body, abilities,
     * actions, reactions, legends, notes, with the count, editable count, name and two info views
     * first in title. Reordering it makes these casts throw ClassCastException. In each detail
     * section the text view sits at index 1.
     */
    private void DefaultSettings(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.monster_entry_background);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.monster_index_entry, this, true);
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
        info2 = (TextView) title.getChildAt(4);
        stats = (TextView) body.getChildAt(0);
        abilitityText = (TextView) abilities.getChildAt(1);
        actionText = (TextView) actions.getChildAt(1);
        reactionText = (TextView) reactions.getChildAt(1);
        legendText = (TextView) legends.getChildAt(1);
        notesText = (TextView) notes.getChildAt(1);
    }

    /**
     * Flips 0 to 1 and 1 to 0, the same effect as toggleDisplayState.
     */
    public void entryWasClicked() {
        displayState = (displayState + 1) % 2;
        setDisplayState(displayState);
    }

    /**
     * Any value other than 1, such as 2, collapses the row but is still stored, so a later toggle
     * computes (2 + 1) % 2 = 1 and expands it.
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
        // Only codes 1 and 2 mark the row as an encounter entry; every other code, negatives
        // included, takes the final branch and restores info1.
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
     * Writes the same count to both the read-only and the editable view, so switching encounter
     * type keeps the shown number.
     */
    public void setNumber(int number) {
        this.number.setText(Integer.toString(number));
        this.editNumber.setText(Integer.toString(number));
    }

    /**
     * Returns 0 when the edit text is empty, not a whole number (for example "3a") or outside int
     * range, because parseInt throws and the exception is swallowed.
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

    public void setSecondInfoText(String infoStr) {
        info2.setText(infoStr);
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

    public void setNotesText(String text) {
        notesText.setText(text);
    }

    /**
     * Stores the monster before filling text, because showDetails reads its list sizes to decide
     * which sections to show.
     */
    public void setMonster(Monster monster) {
        this.monster = monster;
        setTextFromMonster(monster);
        setFirstInfoText(monster.getInfoTextByCode(infoCode));
    }

    /**
     * Sections whose lists are empty are not rewritten, so they may keep text from a monster shown
     * earlier in this row. showDetails hides those containers, so that old text stays out of
     * sight.
     */
    public void setTextFromMonster(Monster monster) {
        setName(monster.name);
        setSecondInfoText("CR " + monster.getCRText());
        setBodyText(monster.getEncounterStatsText());
        if(monster.specialAbilities.size() > 0)
            setAbilitityText(monster.getSpecialAbilitiesAsString());
        if(monster.actions.size() > 0)
            setActionText(monster.getActionsAsString());
        if(monster.reactions.size() > 0)
            setReactionText(monster.getReactionsAsString());
        if(monster.legendaryActions.size() > 0)
            setLegendText(monster.getLegendaryActionsAsString());
        if(monster.notes.size() > 0)
            setNotesText(monster.getNotesAsString());
    }

    /**
     * The body shows whenever the row is expanded. Each other section also needs a non-null
     * monster with a non-empty matching list, so with no monster set, expanding shows only the
     * body.
     */
    public void showDetails(boolean showAll) {
        body.setVisibility(showAll ? VISIBLE : GONE);
        abilities.setVisibility(showAll && (monster != null) && (monster.specialAbilities.size() > 0) ? VISIBLE: GONE);
        actions.setVisibility(showAll && (monster != null) && (monster.actions.size() > 0) ? VISIBLE: GONE);
        reactions.setVisibility(showAll && (monster != null) && (monster.reactions.size() > 0) ? VISIBLE: GONE);
        legends.setVisibility(showAll && (monster != null) && (monster.legendaryActions.size() > 0) ? VISIBLE: GONE);
        notes.setVisibility(showAll && (monster != null) && (monster.notes.size() > 0) ? VISIBLE: GONE);
    }
}
