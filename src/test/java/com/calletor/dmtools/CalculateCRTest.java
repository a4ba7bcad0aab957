/*
 * Drives the player editor and its challenge rating calculator. Most tests store a player, restart
 * so the player is read back from storage, and open its editor from index list 3 and the
 * calculator from the editor. Typing usage counts into the calculator's action entries changes its
 * offensive and overall ratings. The positive button copies the rating and hit points back to the
 * editor, while the negative button leaves the editor unchanged. After a save and a restart, the
 * stored code is checked: 1/4 is stored as -4 and 1/2 as -2.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletor.standin.BillingStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CalculateCRTest extends AppTestBase {

    @Test
    public void newPlayerGetsTheTableRatingFromTheCalculator() {
        start();
        showList(3);
        click(index().getView().findViewById(R.id.addButton));
        Dialog editor = ((PlayerEditDialog) dialog("player_edit_dialog")).getDialog();
        type(view(editor, R.id.name_editText), "Kobold");

        click(view(editor, R.id.add_action_button));
        Dialog action = ((ActionEditDialog) dialog("action_edit_dialog")).getDialog();
        type(view(action, R.id.name_editText), "Dagger");
        // Advanced mode is selected before the attack bonus and damage fields are filled in.
        click(view(action, R.id.advanced_radioButton));
        check(view(action, R.id.attack_bonus_checkBox));
        type(view(action, R.id.attack_bonus_editText), "4");
        check(view(action, R.id.damage_dice0_checkBox));
        type(view(action, R.id.die_number0_editText), "1");
        type(view(action, R.id.die_size0_editText), "6");
        check(view(action, R.id.damage_bonus_checkBox));
        type(view(action, R.id.damage_bonus_editText), "2");
        button(action, POSITIVE);

        type(view(editor, R.id.hit_points_editText), "7");
        type(view(editor, R.id.armor_class_editText), "15");
        Dialog calculator = openCalculator(editor);
        // The calculator starts from the editor's armor class and from the one Dagger action.
        assertEquals("15", text(view(calculator, R.id.cr_armor_class_editText)));
        assertEquals("Challenge Rating: 1/4", text(view(calculator, R.id.cr_result_textView)));
        // A hit points value typed in the calculator replaces the editor's 7 once the positive
        // button is tapped.
        type(view(calculator, R.id.cr_hit_points_editText), "8");
        button(calculator, POSITIVE);
        assertEquals("1/4", text(view(editor, R.id.cr_editText)));
        assertEquals("8", text(view(editor, R.id.hit_points_editText)));
        button(editor, POSITIVE);

        restart();
        assertEquals("Kobold", manager().playerList.get(0).name);
        assertEquals(-4, manager().playerList.get(0).challengeRating);
        assertEquals(8, manager().playerList.get(0).hitPoints);
    }

    @Test
    public void anActionUsedTwiceCountsItsDamageTwice() {
        // The player is stored with code 3, which is why the editor shows "3" after the calculator
        // is cancelled.
        Dialog editor = editSavedPlayer(7, 15, attack(Action.TYPE_ATTACK, 4, 1, 6, 2));

        Dialog calculator = openCalculator(editor);
        assertEquals("7", text(view(calculator, R.id.cr_hit_points_editText)));
        assertEquals("Challenge Rating: 1/4", text(view(calculator, R.id.cr_result_textView)));
        // One use of 1d6+2 averages 3.5 + 2 = 5.5 damage, so two uses give the 11 damage per round
        // shown.
        type(usage(calculator, 0), "2");
        assertEquals("Offensive CR: 1 (11 damage per round)", text(view(calculator, R.id.cr_offensive_textView)));
        assertEquals("Challenge Rating: 1/2", text(view(calculator, R.id.cr_result_textView)));
        button(calculator, NEGATIVE);
        assertEquals("3", text(view(editor, R.id.cr_editText)));

        calculator = openCalculator(editor);
        type(usage(calculator, 0), "2");
        button(calculator, POSITIVE);
        assertEquals("1/2", text(view(editor, R.id.cr_editText)));
        button(editor, POSITIVE);

        restart();
        assertEquals(-2, manager().playerList.get(0).challengeRating);
    }

    @Test
    public void attackBonusOrSaveDCMovesTheOffensiveRating() {
        // 136 hit points and three actions that each deal 10d6: a +6 attack, a +10 attack and a DC
        // 11 save.
        Dialog editor = editSavedPlayer(136, 15, attack(Action.TYPE_ATTACK, 6, 10, 6, 0),
                attack(Action.TYPE_ATTACK, 10, 10, 6, 0), attack(Action.TYPE_DC, 11, 10, 6, 0));
        Dialog calculator = openCalculator(editor);

        // Each row gives the usage count of the three actions, followed by the overall rating
        // expected: +6 alone gives 5, +10 alone gives 6, the DC alone gives 4, and +10 with the DC
        // together gives 9.
        String[][] cases = {{"1", "0", "0", "5"}, {"0", "1", "0", "6"}, {"0", "0", "1", "4"},
                {"0", "1", "1", "9"}};
        for (String[] usages : cases) {
            for (int i = 0; i < 3; i++) {
                type(usage(calculator, i), usages[i]);
            }
            assertEquals("Challenge Rating: " + usages[3], text(view(calculator, R.id.cr_result_textView)));
        }
    }

    @Test
    public void anEntryGivenAnActionWithDetailsAfterAPlainOneOpensThemOnATap() {
        Action plain = new Action();
        plain.name = "Dash";
        Dialog calculator = openCalculator(editSavedPlayer(7, 15, plain));
        // The entry was built for the plain action, and setAction then gives it one with bonus,
        // dice and damage.
        CalculateCRActionEntry entry = (CalculateCRActionEntry) ((LinearLayout) view(calculator, R.id.cr_actions_layout)).getChildAt(0);
        entry.setAction(attack(Action.TYPE_ATTACK, 4, 1, 6, 2));
        // A down event and then an up event act as a tap on the entry's main layout.
        entry.mainLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        entry.mainLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(View.VISIBLE, entry.details.getVisibility());
    }

    @Test
    public void monsterEditorInTheBasicVersionOffersPremiumInsteadOfTheCalculator() {
        // Premium is switched off before start so that the calculate button is checked as the
        // basic version shows it.
        BillingStandIn.setPremiumOwnedForTest(false);
        start();
        showList(0);
        click(index().getView().findViewById(R.id.addButton));
        Dialog editor = ((MonsterEditor) dialog("monster_editor")).getDialog();

        click(view(editor, R.id.calculate_cr_button));
        // The calculator does not open; a plain dialog shows instead, and its positive button
        // opens the premium dialog.
        assertNull(dialog("calculate_cr_dialog"));
        button(ShadowDialog.getLatestDialog(), POSITIVE);
        assertNotNull(dialog("premium_dialog"));
        assertNull(dialog("calculate_cr_dialog"));
    }

    private void showList(int position) {
        index().indexSpinner.setSelection(position);
        idle();
        // Confirms the spinner change reached the index before its add button or editor is used.
        assertEquals(position, index().currentAdapter);
    }

    private Dialog editSavedPlayer(int hitPoints, int armorClass, Action... actions) {
        start();
        Player player = new Player();
        player.name = "Scout";
        player.hitPoints = hitPoints;
        player.armorClass = armorClass;
        player.challengeRating = 3;
        for (Action action : actions) {
            player.actions.add(action);
        }
        manager().insertNewPlayerIntoTable(player);
        // The restart makes the editor load the player from storage, not from this in-memory
        // object.
        restart();

        showList(3);
        index().showPlayerEditDialog(manager().playerList.get(0));
        return ((PlayerEditDialog) dialog("player_edit_dialog")).getDialog();
    }

    /**
     * A named default-display action whose main bonus is the attack bonus for TYPE_ATTACK or the
     * DC for TYPE_DC, with one die group and a flat damage bonus.
     */
    private static Action attack(int type, int bonus, int dieNumber, int dieSize, int damageBonus) {
        Action action = new Action();
        action.name = "Attack";
        action.displayType = Action.DISPLAY_DEFAULT;
        action.type = type;
        action.mainBonus = bonus;
        action.dice.addDie(dieNumber, dieSize);
        action.damageBonus = damageBonus;
        return action;
    }

    private Dialog openCalculator(Dialog editor) {
        click(view(editor, R.id.calculate_cr_button));
        return ((CalculateCRDialog) dialog("calculate_cr_dialog")).getDialog();
    }

    /**
     * Entries in the calculator's actions layout follow the player's action order, so index i is
     * the usage field of action i.
     */
    private static TextView usage(Dialog calculator, int action) {
        LinearLayout actions = (LinearLayout) view(calculator, R.id.cr_actions_layout);
        return ((CalculateCRActionEntry) actions.getChildAt(action)).usageEditText;
    }

    private static void check(View box) {
        ((CheckBox) box).setChecked(true);
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
