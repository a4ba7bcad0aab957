/*
 * Runs the initiative tracker through its UI. It covers rolling an encounter from the index,
 * setting initiatives, changing health, adding monsters and traps mid-fight, recreating the screen
 * with an add dialog open, skipping inactive and dead creatures, and returning from delay. Most
 * tests begin with rollEncounter, which fixes the order Ana 16, Bo 14, Bugbear 12, then Goblins 1
 * and 2 at 8. They compare that order with shown(), the row names from top to bottom. Monsters
 * show their initiative in brackets, while players show only their names. creature() finds a
 * creature by its suffixed name, and creatureMenu opens that creature's menu.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitiativeTest extends AppTestBase {

    @Test
    public void rollsAnEncounterFromTheIndexAndSetsAnInitiative() {
        start();
        rollEncounter();
        // The goblins share 8 because a group takes the value typed for its first row.
        assertEquals(names("Ana", "Bo", "[12] Bugbear 1", "[8] Goblin 1", "[8] Goblin 2"), shown());

        // One Next moves the turn off Ana before the initiative changes.
        click(tracker().nextButton);
        creatureMenu("Goblin 2", "Set Initiative");
        SetInitiativeDialog set = dialog("set_initiative_dialog");
        // The new initiative is typed into the dialog's proficiency_bonus_editText field.
        type(view(set.getDialog(), R.id.proficiency_bonus_editText), "20");
        button(set.getDialog(), POSITIVE);
        // 20 puts Goblin 2 at the top; the list is re-sorted by initiative and, as asserted next,
        // Bo does not hold the turn.
        assertEquals(names("[20] Goblin 2", "Ana", "Bo", "[12] Bugbear 1", "[8] Goblin 1"), shown());
        assertFalse(creature("Bo").takingTurn);

        creatureMenu("Bo", "Remove");
        SimpleTextDialog remove = dialog("remove_entry_dialog");
        click(remove.apply);
        assertEquals(names("[20] Goblin 2", "Ana", "[12] Bugbear 1", "[8] Goblin 1"), shown());
        // Removal takes the creature out of the tracker's data as well as off the screen.
        assertEquals(4, tracker().initiativeData.creatureList.size());
    }

    @Test
    public void healthTakesDamageHealingAndTemporaryHitPointsAndOffersDeathAtZero() {
        start();
        rollEncounter();
        InitiativeCreature bugbear = creature("Bugbear 1");

        // The bugbear falls from 27 to 17, gains 5 temporary hit points, then takes 8, which shows
        // 17 + 5 − 8 = 14.
        changeHealth(bugbear, R.id.damage_radio, "10");
        changeHealth(bugbear, R.id.temphp_radio, "5");
        changeHealth(bugbear, R.id.damage_radio, "8");
        assertEquals("14", bugbear.entry.health.getText().toString());
        // Healing 50 stops at 27, the bugbear's full health.
        changeHealth(bugbear, R.id.heal_radio, "50");
        assertEquals("27", bugbear.entry.health.getText().toString());
        // Above zero, no death offer appears.
        assertNull(dialog("mark_dead_dialog"));

        // Another 40 damage stops the shown health at 0 and brings up the offer to mark it dead.
        changeHealth(bugbear, R.id.damage_radio, "40");
        assertEquals("0", bugbear.entry.health.getText().toString());
        SimpleTextDialog dead = dialog("mark_dead_dialog");
        click(dead.apply);
        assertTrue(bugbear.dead);
    }

    @Test
    public void addsAGroupOfMonstersToTheRunningEncounter() {
        start();
        rollEncounter();

        SelectMonsterDialog select = openAddMonster();
        // Both stored names contain a b, so both pass the filter; two clicks on the name arrow set
        // the order checked next.
        type(select.filter, "b");
        click(select.nameArrow);
        click(select.nameArrow);
        assertFilteredOrder(select, "Bugbear", "Goblin");
        RollInitiativeDialog roll = addTwo(select, "Goblin");
        // Typing only the first row sets the whole group to 13, and the new goblins are numbered 3
        // and 4 after the two already in the fight.
        typeInitiative(roll.monsterLayout, 0, "13");
        button(roll.getDialog(), POSITIVE);

        assertEquals(names("Ana", "Bo", "[13] Goblin 3", "[13] Goblin 4", "[12] Bugbear 1",
                "[8] Goblin 1", "[8] Goblin 2"), shown());

        roll = addTwo(openAddMonster(), "Bugbear");
        // Unchecking include on row 0 adds Bugbear 2 as inactive; Bugbear 3 keeps autoroll and so
        // gets a rolled initiative above 0.
        click(((RollInitiativeEntry) roll.monsterLayout.getChildAt(0)).include);
        button(roll.getDialog(), POSITIVE);
        assertFalse(creature("Bugbear 2").active);
        assertTrue(creature("Bugbear 3").initiative > 0);
    }

    @Test
    public void addsAGroupOfTrapsThatTakeTheFirstTrapsInitiative() {
        start();
        rollEncounter();
        Trap blade = new Trap();
        blade.name = "Blade";
        manager().insertNewTrapIntoTable(blade);

        click(tracker().delayButton);
        choose("Add ...");
        choose("Trap");
        SelectTrapDialog select = dialog("trap_select_dialog");
        // Picks the first stored trap, which is the only one.
        select.trapListView.performItemClick(null, 0, 0);
        click(select.select);
        SetMonsterCountDialog count = dialog("set_monster_count_dialog");
        type(count.hp_change_text, "2");
        button(count.getDialog(), POSITIVE);
        RollInitiativeDialog roll = dialog("roll_initiative_dialog");
        // Both blades take 10 from the first row, which places them between the bugbear at 12 and
        // the goblins at 8.
        typeInitiative(roll.trapLayout, 0, "10");
        button(roll.getDialog(), POSITIVE);

        assertEquals(names("Ana", "Bo", "[12] Bugbear 1", "[10] Blade 1", "[10] Blade 2",
                "[8] Goblin 1", "[8] Goblin 2"), shown());
    }

    @Test
    public void anAddDialogOpenWhenTheScreenIsRecreatedComesBackEmpty() {
        start();
        String[] picks = {"Monster", "Player", "NPC", "Trap", "Encounter"};
        String[] tags = {"monster", "player", "npc", "trap", "encounter"};
        int[] lists = {R.id.monster_listView, R.id.player_listView, R.id.npc_listView,
                R.id.trap_listView, R.id.encounter_listView};
        // Each pass opens one Add ... choice, then recreates the activity while its selection
        // dialog is still up.
        for (int i = 0; i < picks.length; i++) {
            click(tracker().delayButton);
            choose("Add ...");
            choose(picks[i]);
            controller.recreate();
            // recreate makes a new activity instance, and the shared field must point at it for
            // the helpers that follow.
            activity = controller.get();
            Dialog d = ((DialogFragment) dialog(tags[i] + "_select_dialog")).getDialog();
            // The restored dialog comes back with an empty list, and its cancel button still
            // closes it.
            assertEquals(0, ((ListView) view(d, lists[i])).getAdapter().getCount());
            click(view(d, R.id.cancel_button));
            assertNull(dialog(tags[i] + "_select_dialog"));
        }
    }

    @Test
    public void nextAndBackSkipInactiveAndDeadCreatures() {
        start();
        rollEncounter();
        creatureMenu("Bo", "Mark as Inactive");
        creatureMenu("Bugbear 1", "Mark as Dead");

        // From Ana, Next skips the inactive Bo and the dead bugbear and lands on Goblin 1, which
        // is then shown first.
        click(tracker().nextButton);
        assertEquals("[8] Goblin 1", shown().get(0));
        // Back skips the same two on the way back to Ana.
        click(tracker().backButton);
        assertEquals("Ana", shown().get(0));
    }

    @Test
    public void returnsFromDelayAsAReadiedActionOrAsADelayedTurn() {
        start();
        rollEncounter();
        creatureMenu("Ana", "Delay / Ready Action");
        // Two Nexts pass the turn along while Ana waits.
        click(tracker().nextButton);
        click(tracker().nextButton);

        creatureMenu("Ana", "Return from Delay");
        choose("Readied Action [Insert Before]");
        // A readied action puts Ana just before the creature now shown first, the bugbear, so she
        // comes last in the rotation.
        assertEquals(names("[12] Bugbear 1", "[8] Goblin 1", "[8] Goblin 2", "Bo", "Ana"), shown());
        assertFalse(creature("Ana").delayed);

        creatureMenu("Ana", "Delay / Ready Action");
        click(tracker().nextButton);
        creatureMenu("Ana", "Return from Delay");
        // A delayed turn gives Ana the turn at once, ahead of Goblin 1, and the bugbear moves to
        // the end of the rotation.
        choose("Delayed Turn [Insert After]");
        assertEquals(names("Ana", "[8] Goblin 1", "[8] Goblin 2", "Bo", "[12] Bugbear 1"), shown());
        assertTrue(creature("Ana").takingTurn);
        assertFalse(creature("Goblin 1").takingTurn);
    }

    /**
     * Ana (player, 16), Bo (player, 14), a bugbear (12) and two goblins (8, typed for the first of
     * the group), rolled from the index.
     */
    private void rollEncounter() {
        // Each player gets 20 hit points.
        player("Ana");
        player("Bo");
        Monster goblin = monster("Goblin", 0, 7);
        Monster bugbear = monster("Bugbear", 0, 27);
        Encounter encounter = new Encounter();
        encounter.name = "Ambush";
        encounter.addMonster(goblin, 2);
        encounter.addMonster(bugbear, 1);
        manager().insertNewEncounterIntoTable(encounter);

        // Spinner position 1 is the encounter list, and its first row is the stored encounter.
        index().indexSpinner.setSelection(1);
        idle();
        ListView list = index().listView;
        // The row view is built from the adapter and long-pressed to open its menu.
        list.getAdapter().getView(0, null, list).performLongClick();
        idle();
        choose("Roll Initiative");

        RollInitiativeDialog roll = dialog("roll_initiative_dialog");
        typeInitiative(roll.playerLayout, 0, "16");
        typeInitiative(roll.playerLayout, 1, "14");
        // Row 0 is the first goblin and row 2 the bugbear, since the two goblins fill rows 0 and
        // 1.
        typeInitiative(roll.monsterLayout, 0, "8");
        typeInitiative(roll.monsterLayout, 2, "12");
        button(roll.getDialog(), POSITIVE);
    }

    /** Adds two of that monster from the tracker's "Add ..." menu, up to their roll dialog. */
    private SelectMonsterDialog openAddMonster() {
        click(tracker().delayButton);
        choose("Add ...");
        choose("Monster");
        return dialog("monster_select_dialog");
    }

    private RollInitiativeDialog addTwo(SelectMonsterDialog select, String name) {
        // Searches the adapter as currently filtered and clicks the row whose name matches.
        for (int i = 0; i < select.monsterAdapter.getCount(); i++) {
            if (select.monsterAdapter.getItem(i).name.equals(name)) {
                select.monsterListView.performItemClick(null, i, 0);
            }
        }
        click(select.select);
        SetMonsterCountDialog count = dialog("set_monster_count_dialog");
        // A count of 2 adds two creatures, which both appear in the roll dialog.
        type(count.hp_change_text, "2");
        button(count.getDialog(), POSITIVE);
        return dialog("roll_initiative_dialog");
    }

    private void player(String name) {
        Player player = new Player();
        player.name = name;
        player.hitPoints = 20;
        manager().insertNewPlayerIntoTable(player);
    }

    private void changeHealth(InitiativeCreature creature, int radio, String amount) {
        click(creature.entry.health);
        ModifyHealthDialog health = dialog("fragment_edit_name");
        // The radio picks damage, healing or temporary hit points before the amount is typed.
        click(view(health.getDialog(), radio));
        type(health.hp_change_text, amount);
        button(health.getDialog(), POSITIVE);
    }

    private InitiativeCreature creature(String name) {
        for (InitiativeCreature creature : tracker().initiativeData.creatureList) {
            // Matches the displayed name with its number suffix, such as Goblin 2; if no creature
            // matches, the test fails and names the missing creature.
            if (creature.getNameWithSuffix().equals(name)) {
                return creature;
            }
        }
        throw new AssertionError("no creature " + name);
    }

    private void creatureMenu(String name, String item) {
        // A long press on the name opens the creature's menu, and idle lets the menu show before
        // the item is chosen.
        creature(name).entry.name.performLongClick();
        idle();
        choose(item);
    }

    private static void typeInitiative(ViewGroup layout, int row, String value) {
        RollInitiativeEntry entry = (RollInitiativeEntry) layout.getChildAt(row);
        // Autoroll is turned off so the typed value is used instead of a roll.
        entry.autoroll.setChecked(false);
        type(entry.initiative, value);
    }

    /**
     * Reads each row's name in display order, which the tests use to see who is first after Next
     * or Back.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tracker().initiativeLayout.getChildCount(); i++) {
            names.add(((CreatureEntry) tracker().initiativeLayout.getChildAt(i)).name.getText().toString());
        }
        return names;
    }

    /** The names the monster picker shows, in order; its filter runs on its own thread. */
    private static void assertFilteredOrder(SelectMonsterDialog select, String... names) {
        List<String> shown = new ArrayList<>();
        // Polls up to 200 times, 10 ms apart, idling the main looper each time so the filter's
        // result is applied; the final assert then reports the last list seen.
        for (int attempt = 0; attempt < 200 && !shown.equals(names(names)); attempt++) {
            idle();
            shown.clear();
            for (int i = 0; i < select.monsterAdapter.getCount(); i++) {
                shown.add(select.monsterAdapter.getItem(i).name);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(names(names), shown);
    }

    private static List<String> names(String... names) {
        // A fixed-size list that equals any list holding the same names in the same order.
        return Arrays.asList(names);
    }
}
