/*
 * Drives the monster editor from the monster list. One test adds a monster with saves, skills and
 * an action, then edits, duplicates and deletes it; the others check the five-monster limit and
 * that blank numbers save as zero. Restarts prove the data was stored. The private helpers scroll
 * the ability-bonus list and long-press list rows, because a ListView only has child views for
 * rows on screen.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MonsterEditorTest extends AppTestBase {

    @Test
    public void createsEditsDuplicatesAndDeletesAMonsterThatPersists() {
        start();
        click(index().getView().findViewById(R.id.addButton));
        Dialog editor = this.<MonsterEditor>dialog("monster_editor").getDialog();
        type(view(editor, R.id.name_editText), "Goblin");
        type(view(editor, R.id.type_editText), "humanoid");
        type(view(editor, R.id.ability_score1_editText), "14");
        // The CR text '1/4' is stored as -4, as asserted after the restart.
        type(view(editor, R.id.cr_editText), "1/4");

        click(view(editor, R.id.edit_saves_button));
        Dialog saves = this.<AbilityBonusDialog>dialog("ability_bonus_dialog").getDialog();
        // Row 1 is Dex. Score 14 gives +2, and with proficiency the saves text reads Dex +4, so
        // the proficiency bonus in play is 2.
        click(abilityRow(saves, 1).proficient);
        button(saves, POSITIVE);
        click(view(editor, R.id.edit_skills_button));
        Dialog skills = this.<AbilityBonusDialog>dialog("ability_bonus_dialog").getDialog();
        // Skill 16 gets proficiency plus an extra bonus of 2, which is stored in skillBonus[16].
        click(abilityRow(skills, 16).proficient);
        type(abilityRow(skills, 16).bonus, "2");
        button(skills, POSITIVE);
        assertEquals("Dex +4", ((TextView) view(editor, R.id.saves_editText)).getText().toString());

        click(view(editor, R.id.add_action_button));
        Dialog action = this.<ActionEditDialog>dialog("action_edit_dialog").getDialog();
        type(view(action, R.id.name_editText), "Scimitar");
        click(view(action, R.id.advanced_radioButton));
        click(view(action, R.id.attack_bonus_checkBox));
        type(view(action, R.id.attack_bonus_editText), "4");
        // Two damage-dice rows are ticked, so the saved action has two dice; only row 1 is given
        // explicit 2d4 values.
        click(view(action, R.id.damage_dice0_checkBox));
        click(view(action, R.id.damage_dice1_checkBox));
        type(view(action, R.id.die_number1_editText), "2");
        type(view(action, R.id.die_size1_editText), "4");
        click(view(action, R.id.damage_type_checkBox));
        ((Spinner) view(action, R.id.damage_type_spinner)).setSelection(0);
        button(action, POSITIVE);
        button(editor, POSITIVE);

        assertEquals(1, index().listView.getAdapter().getCount());
        // The restart reloads from storage, so every value asserted below was persisted.
        restart();
        Monster goblin = manager().monsterList.get(0);
        assertEquals("Goblin", goblin.name);
        assertEquals(14, goblin.abilityScores[1]);
        assertEquals(-4, goblin.challengeRating);
        assertTrue(goblin.saveProficiency[1]);
        assertEquals(2, goblin.skillBonus[16]);
        assertEquals(1, goblin.actions.size());
        assertEquals(2, goblin.actions.get(0).dice.size());
        assertEquals(10, goblin.actions.get(0).damageType);

        // A long press opens a list of choices that choose picks by label.
        longPressRow(0);
        choose("Edit Monster");
        editor = this.<MonsterEditor>dialog("monster_editor").getDialog();
        type(view(editor, R.id.name_editText), "Goblin Boss");
        ViewGroup actions = (ViewGroup) view(editor, R.id.actions_layout);
        ((ActionEditorEntry) actions.getChildAt(0)).actionText.performLongClick();
        choose("Edit Action");
        action = this.<ActionEditDialog>dialog("action_edit_dialog").getDialog();
        // Reopening the action must show the second die and the damage type still ticked, which
        // means the saved state is restored into the dialog.
        assertTrue(((CheckBox) view(action, R.id.damage_dice1_checkBox)).isChecked());
        assertTrue(((CheckBox) view(action, R.id.damage_type_checkBox)).isChecked());
        button(action, POSITIVE);
        button(editor, POSITIVE);

        longPressRow(0);
        choose("Duplicate Monster");
        assertEquals(2, index().listView.getAdapter().getCount());
        longPressRow(1);
        choose("Delete Monster");
        // Deleting asks for confirmation in remove_dialog, and its apply button confirms.
        click(view(this.<SimpleTextDialog>dialog("remove_dialog").getDialog(), R.id.apply_button));
        assertEquals(1, index().listView.getAdapter().getCount());

        restart();
        assertEquals(1, manager().monsterList.size());
        Monster boss = manager().monsterList.get(0);
        assertEquals("Goblin Boss", boss.name);
        // Editing the name through the editor must leave the action's two dice and damage type
        // untouched.
        assertEquals(2, boss.actions.get(0).dice.size());
        assertEquals(10, boss.actions.get(0).damageType);
    }

    @Test
    public void aSixthMonsterShowsTheLimitDialogThenThePremiumDialog() {
        start();
        for (int i = 0; i < 5; i++) {
            Monster monster = new Monster();
            monster.name = "Kobold " + i;
            manager().insertNewMonsterIntoTable(monster);
        }
        // The monsters were inserted straight into the manager, so the list is refreshed before
        // the add button counts them.
        index().notifyDataSetChanged();

        click(index().getView().findViewById(R.id.addButton));
        // At the limit the editor does not open. The alert's positive button leads to the premium
        // dialog, which is then dismissed with its own positive button.
        assertNull(dialog("monster_editor"));
        button(ShadowDialog.getLatestDialog(), POSITIVE);
        button(this.<PremiumDialog>dialog("premium_dialog").getDialog(), POSITIVE);

        longPressRow(0);
        // Duplicating also hits the limit, so the count stays at 5.
        choose("Duplicate Monster");
        button(ShadowDialog.getLatestDialog(), POSITIVE);
        assertEquals(5, manager().monsterList.size());
    }

    @Test
    public void blankNumbersAreSavedAsZero() {
        start();
        click(index().getView().findViewById(R.id.addButton));
        Dialog editor = this.<MonsterEditor>dialog("monster_editor").getDialog();
        type(view(editor, R.id.name_editText), "Zombie");
        // An empty armor class, an empty hit-dice count, a lone minus sign as a skill bonus and an
        // empty attack bonus must each save as 0 instead of failing to parse.
        type(view(editor, R.id.armor_class_editText), "");
        type(view(editor, R.id.hit_dice_number0_editText), "");
        click(view(editor, R.id.edit_skills_button));
        Dialog skills = this.<AbilityBonusDialog>dialog("ability_bonus_dialog").getDialog();
        type(abilityRow(skills, 0).bonus, "-");
        button(skills, POSITIVE);
        click(view(editor, R.id.add_action_button));
        Dialog action = this.<ActionEditDialog>dialog("action_edit_dialog").getDialog();
        type(view(action, R.id.name_editText), "Slam");
        click(view(action, R.id.advanced_radioButton));
        click(view(action, R.id.attack_bonus_checkBox));
        type(view(action, R.id.attack_bonus_editText), "");
        button(action, POSITIVE);
        button(editor, POSITIVE);

        restart();
        Monster zombie = manager().monsterList.get(0);
        assertEquals("Zombie", zombie.name);
        assertEquals(0, zombie.armorClass);
        assertEquals(0, zombie.hitDice.getDieNumber(0));
        assertEquals(0, zombie.skillBonus[0]);
        // The '-' bonus must not turn on proficiency either.
        assertFalse(zombie.skillProficiency[0]);
        assertEquals(0, zombie.actions.get(0).mainBonus);
    }

    /**
     * setSelection scrolls the row into view and idle lays it out. The child index is the position
     * minus the first visible position, because only rows on screen have views.
     */
    private AbilityBonusListEntry abilityRow(Dialog dialog, int position) {
        ListView list = (ListView) view(dialog, R.id.ability_bonus_listView);
        list.setSelection(position);
        idle();
        return (AbilityBonusListEntry) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Idling before the press ensures the rows are laid out, and idling after lets the long-click
     * choices show.
     */
    private void longPressRow(int position) {
        ListView list = index().listView;
        idle();
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        idle();
    }
}
