/*
 * Shows a creature as a card in an initiative list. The card has a title bar with name, hit points
 * and armor class, a row of quick attack entries, and detail sections for stats, abilities,
 * actions, reactions, legendary actions and notes. setTextFromMonster fills all of these from a
 * Monster. Tapping the name cycles between a collapsed view, the attack row and the details.
 * setHealth, updateHealth, setIsActiveEntry and setInactiveOrDead change only the numbers, opacity
 * and background, so the list's owner decides how turns and deaths are shown.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CreatureEntry extends LinearLayout
{
    LinearLayout attackPreview;     // Has small entries with an in-line roll which calculates damage
    /**
     * Each attack entry gets this listener when it is added, so it must be set before
     * setTextFromMonster or addSimpleAttack. Setting it later leaves existing entries with the old
     * value.
     */
    View.OnClickListener previewEntryRollClickListener;

    LinearLayout title;         // The title bar of the entry
    TextView name;              // The main TextView that will display name
    Button health;          // The button that will display health
    Button armor;           // The button that will display armor class

    // The entire layout can be broken into sections:
    LinearLayout body;          // The overall body including ability scores, skills, etc.
    TextView stats;         // All statistics including abilities, skills, proficiency bonus, etc.

    LinearLayout abilities;
    TextView abilityText;

    LinearLayout actions;       // Displays the actions for a creature
    TextView actionText;

    LinearLayout reactions;
    TextView reactionText;

    LinearLayout legends;       // Displays any legendary actions
    TextView legendText;

    LinearLayout notes;         // Displays any note the users add to the card
    TextView notesHeader;
    TextView noteText;


    /**
     * 0 means collapsed, 1 the attack row and 2 the details. Taps on the name advance it.
     */
    int displayState = 0;

    public CreatureEntry(Context context)
    {
        super(context);

        DefaultSettings(context);
    }

    public CreatureEntry(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        DefaultSettings(context);
    }

    private void DefaultSettings(Context context)
    {
        this.setOrientation(VERTICAL);
        this.setBackgroundResource(R.drawable.initiative_normal_entry_background);

        // The bottom margin is in pixels and spaces the cards apart in the list.
        LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 4;
        this.setLayoutParams(params);

        // Gets the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.creature_entry, this, true);

        // Gets the main layout, subtitles, button text views, and the main text views
        title =         (LinearLayout) this.getChildAt(0);
        // Children are taken by position. The order in creature_entry must stay title, attack row,
        // body, abilities, actions, reactions, legends, notes, or these casts fail or pick the
        // wrong view.
        attackPreview = (LinearLayout) this.getChildAt(1);
        body =          (LinearLayout) this.getChildAt(2);
        abilities =     (LinearLayout) this.getChildAt(3);
        actions =       (LinearLayout) this.getChildAt(4);
        reactions =     (LinearLayout) this.getChildAt(5);
        legends =       (LinearLayout) this.getChildAt(6);
        notes =         (LinearLayout) this.getChildAt(7);

        name =          (TextView) title.getChildAt(0);
        health =        (Button) title.getChildAt(1);
        armor =         (Button) title.getChildAt(2);

        // Sizes are in dip, so they scale with screen density.
        health.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        armor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        stats =         (TextView) body.getChildAt(0);
        abilityText =   (TextView) abilities.getChildAt(0);
        actionText =    (TextView) actions.getChildAt(0);
        reactionText =  (TextView) reactions.getChildAt(0);
        legendText =    (TextView) legends.getChildAt(0);
        notesHeader =   (TextView) notes.getChildAt(0);
        noteText =      (TextView) notes.getChildAt(1);

        // Starts collapsed to match displayState 0.
        showSimpleView();

        name.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no attack entries, a tap from 0 sets 1, finds no children and falls through
                // to 2. The cycle then becomes 0, 2, 0.
                displayState = (displayState + 1) % 3;

                if(displayState == 0)
                {
                    showSimpleView();
                }
                else if(displayState == 1 && attackPreview.getChildCount() > 0)
                {
                    showAttackBar(true);
                    showDetails(false);
                }
                else
                {
                    // Hide attack bar and display details
                    displayState = 2;
                    showAttackBar(false);
                    showDetails(true);
                }
            }
        });
    }

    public void setName(String name)
    {
        this.name.setText(name);
    }
    public void setHealth(int health)
    {
        this.health.setText(Integer.toString(health));
    }
    public void setArmor(int armor)
    {
        this.armor.setText(Integer.toString(armor));
    }
    public void setBodyText(String text)
    {
        this.stats.setText(text);
    }
    /**
     * Hides only the inner text when it is empty. showDetails shows or hides the section's
     * container.
     */
    public void setAbilityText(String text)
    {
        this.abilityText.setText(text);
        if(text.equals(""))
            this.abilityText.setVisibility(GONE);
        else
            this.abilityText.setVisibility(VISIBLE);
    }
    public void setActionText(String text)
    {
        this.actionText.setText(text);
        if(text.equals(""))
            this.actionText.setVisibility(GONE);
        else
            this.actionText.setVisibility(VISIBLE);
    }
    public void setReactionText(String text)
    {
        this.reactionText.setText(text);
        if(text.equals(""))
            this.reactionText.setVisibility(GONE);
        else
            this.reactionText.setVisibility(VISIBLE);
    }
    public void setLegendText(String text)
    {
        this.legendText.setText(text);
        if(text.equals(""))
            this.legendText.setVisibility(GONE);
        else
            this.legendText.setVisibility(VISIBLE);
    }
    public void setNoteText(String text)
    {
        this.noteText.setText(text);

        // The header is hidden along with the note text, so an empty note leaves no heading on its
        // own.
        notesHeader.setVisibility(text.equals("") ? GONE : VISIBLE);
        noteText.setVisibility(text.equals("") ? GONE : VISIBLE);
    }

    /**
     * A section whose list is empty is not set, so its text keeps whatever it had. One attack
     * entry is added per action on every call, so calling this twice doubles the attack row.
     */
    public void setTextFromMonster(Monster monster)
    {
        setName(monster.name);
        setHealth(monster.hitPoints);
        setArmor(monster.armorClass);

        setBodyText(monster.getBodyEntryText());

        if(monster.specialAbilities.size() > 0)
            setAbilityText(monster.getSpecialAbilitiesAsString());

        if(monster.actions.size() > 0)
            setActionText(monster.getActionsAsString());

        if(monster.reactions.size() > 0)
            setReactionText(monster.getReactionsAsString());

        if(monster.legendaryActions.size() > 0)
            setLegendText(monster.getLegendaryActionsAsString());

        if(monster.notes.size() > 0)
            setNoteText(monster.getNotesAsString());

        for(int i = 0; i < monster.actions.size(); i++)
            addSimpleAttack(monster.actions.get(i));
    }

    public void addSimpleAttack(Action action)
    {
        EntryAttack tempEntry = new EntryAttack(this.getContext());
        tempEntry.setTextWithAction(action);
        // The tag is the entry's position in the attack row: the first entry gets "0" and the
        // second "1".
        tempEntry.roll.setTag(Integer.toString(attackPreview.getChildCount()));
        tempEntry.rollButtonClickListener = previewEntryRollClickListener;

        attackPreview.addView(tempEntry);
    }

    /**
     * Negative health is shown as 0 and the card dims to 0.7. Nothing here restores the opacity;
     * setInactiveOrDead sets it.
     */
    public void updateHealth(int health)
    {
        if(health <= 0)
        {
            health = 0;
            this.setAlpha(.7f);
        }

        this.setHealth(health);
    }

    public void showSimpleView()
    {
        showAttackBar(false);
        showDetails(false);
    }

    public void showAttackBar(boolean show)
    {
        if(show)
        {
            attackPreview.setVisibility(VISIBLE);
        }
        else
        {
            attackPreview.setVisibility(GONE);
        }
    }

    /**
     * All six detail sections are shown or hidden together.
     */
    public void showDetails(boolean show)
    {
        body.setVisibility(show ? VISIBLE : GONE);
        abilities.setVisibility(show ? VISIBLE : GONE);
        actions.setVisibility(show ? VISIBLE : GONE);
        reactions.setVisibility(show ? VISIBLE : GONE);
        legends.setVisibility(show ? VISIBLE : GONE);
        notes.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Changes only the background and leaves opacity as it is.
     */
    public void setIsActiveEntry(boolean active)
    {
        if(active)
            this.setBackgroundResource(R.drawable.active_initiative_background);
        else
            this.setBackgroundResource(R.drawable.initiative_normal_entry_background);
    }

    /**
     * Opacity is full only for an active, living creature. The background check puts dead before
     * the current turn, and the turn before normal, so a dead creature on its turn still shows the
     * dead background.
     */
    public void setInactiveOrDead(boolean active, boolean dead, boolean turn)
    {
        if(active && !dead)
            this.setAlpha(1);
        else
            this.setAlpha(.5f);

        if(dead)
            this.setBackgroundResource(R.drawable.dead_initiative_background);
        else if(turn)
            this.setBackgroundResource(R.drawable.active_initiative_background);
        else
            this.setBackgroundResource(R.drawable.initiative_normal_entry_background);
    }
}
