/*
 * Works the encounter and location editor through the index screen and checks what is stored. It
 * covers adding monsters, NPCs, traps, treasure and notes, duplicating, renaming, reordering
 * monsters by dragging, the difficulty figures drawn from the party, and the refusal to add more
 * once enough entries are stored. Each test picks a list on the index spinner through create,
 * edits the dialog the add button opens and saves with the positive button. It then restarts, so
 * the assertions read reloaded data. The spinner position chooses what the editor edits: 1 gives
 * encounters and 7 gives locations.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class EncounterTest extends AppTestBase {

    @Test
    public void anEncounterGathersMonstersNPCsTrapsTreasureAndNotesWithCounts() {
        start();
        monster("Goblin", 3, 1);
        monster("Ogre", 10, 1);
        NPC guard = new NPC();
        guard.name = "Guard";
        manager().insertNewNPCIntoTable(guard);
        Trap pit = new Trap();
        pit.name = "Pit";
        manager().insertNewTrapIntoTable(pit);
        Treasure hoard = new Treasure();
        hoard.name = "Hoard";
        manager().insertNewTreasureIntoTable(hoard);
        manager().insertNewNoteIntoTable(new Note("Rumour", "Goblins by the road"));

        // List 1 is the encounter list; create leaves the editor open with the name already typed.
        EncounterEditDialog editor = create(1, "Ambush");
        Dialog d = editor.getDialog();
        // Each add button opens a popup; the chosen item opens a selection dialog, where position
        // 0 or 1 picks the first or second stored entry.
        popup(view(d, R.id.add_monster_button), "Add Monster");
        select("monster_select_dialog", R.id.monster_listView, 0);
        popup(view(d, R.id.add_monster_button), "Add Monster");
        select("monster_select_dialog", R.id.monster_listView, 1);
        // Row 0 is the goblin, the first monster added; its count becomes 3, while the ogre keeps
        // the default of 1.
        type(((MonsterIndexEntry) editor.monsterLayout.getChildAt(0)).editNumber, "3");
        popup(view(d, R.id.add_npc_button), "Add NPC");
        select("npc_select_dialog", R.id.npc_listView, 0);
        popup(view(d, R.id.add_trap_button), "Add Trap");
        select("trap_select_dialog", R.id.trap_listView, 0);
        popup(view(d, R.id.add_treasure_button), "Add Treasure Parcel");
        select("treasure_select_dialog", R.id.treasure_listView, 0);
        popup(view(d, R.id.add_note_button), "Add Note");
        select("select_note_dialog", R.id.treasure_listView, 0);
        // New Note adds a second note beside the one picked, hence two note rows.
        popup(view(d, R.id.add_note_button), "New Note");
        assertEquals(2, editor.notesLayout.getChildCount());
        // 8000 is the monster XP subtotal for three goblins and one ogre, computed from the stored
        // monsters.
        assertEquals("8000", text(d, R.id.subtotal_textView));
        button(d, POSITIVE);

        // The duplicate is stored alongside the original, so after the restart both entries must
        // match field for field.
        longPress(0, "Duplicate Encounter");
        restart();
        assertEquals(2, manager().encounterList.size());
        for (Encounter saved : manager().encounterList) {
            assertEquals("Ambush", saved.name);
            assertEquals("Goblin", saved.monsters.get(0).name);
            assertEquals(3, (int) saved.numberOfMonsters.get(0));
            assertEquals("Ogre", saved.monsters.get(1).name);
            assertEquals("Guard", saved.npcs.get(0).name);
            assertEquals("Pit", saved.traps.get(0).name);
            assertEquals("Hoard", saved.treasures.get(0).name);
            assertEquals("Rumour", saved.notes.get(0).name);
            assertEquals(2, saved.notes.size());
        }

        // Deletes the goblin's stored row, the first in monsterList. On reload the encounter drops
        // the goblin together with its count of 3, leaving the ogre and its count of 1.
        manager().database.deleteDataByCode(1, Integer.toString(manager().monsterList.get(0).dataId));
        restart();
        assertEquals("Ogre", manager().encounterList.get(0).monsters.get(0).name);
        assertEquals("[1]", manager().encounterList.get(0).numberOfMonsters.toString());
    }

    @Test
    public void aLocationIsEditedAsAnEncounterAndKeepsItsChanges() {
        start();
        monster("Wolf", 1, 1);

        // List 7 opens the same editor for locations, titled as a location.
        Dialog d = create(7, "Cave").getDialog();
        assertEquals("New Location", text(d, R.id.title_textView));
        popup(view(d, R.id.add_monster_button), "Add Monster");
        select("monster_select_dialog", R.id.monster_listView, 0);
        button(d, POSITIVE);
        longPress(0, "Duplicate Location");

        restart();
        index().indexSpinner.setSelection(7);
        idle();
        // Row 1 is the duplicate made before the restart; editing it must leave the original Cave
        // untouched.
        longPress(1, "Edit Location");
        EncounterEditDialog editor = dialog("encounter_edit_dialog");
        d = editor.getDialog();
        assertEquals("Edit Location", text(d, R.id.title_textView));
        type(view(d, R.id.encounter_name_editText), "Den");
        type(((MonsterIndexEntry) editor.monsterLayout.getChildAt(0)).editNumber, "4");
        button(d, POSITIVE);

        restart();
        // Den with 4 wolves and Cave with 1 show that the duplicate is stored as its own copy.
        assertEquals(2, manager().locationList.size());
        Location den = manager().locationList.get(1);
        assertEquals("Den", den.name);
        assertEquals("Wolf", den.monsters.get(0).name);
        assertEquals(4, (int) den.numberOfMonsters.get(0));
        assertEquals("Cave", manager().locationList.get(0).name);
        assertEquals(1, (int) manager().locationList.get(0).numberOfMonsters.get(0));
    }

    @Test
    public void aMonsterDraggedAboveAnotherKeepsItsNewPlace() throws InterruptedException {
        start();
        monster("Goblin", 3, 1);
        monster("Ogre", 10, 1);
        EncounterEditDialog editor = create(1, "Ambush");
        Dialog d = editor.getDialog();
        // Adds the goblin, then the ogre, so the ogre sits in row 1 below the goblin.
        for (int i = 0; i < 2; i++) {
            popup(view(d, R.id.add_monster_button), "Add Monster");
            select("monster_select_dialog", R.id.monster_listView, i);
        }
        type(((MonsterIndexEntry) editor.monsterLayout.getChildAt(0)).editNumber, "3");
        View ogre = editor.monsterLayout.getChildAt(1);
        // The touch lands at the row's right edge; the event goes straight to the row, so y = 0 is
        // the row's own top.
        touch(ogre, MotionEvent.ACTION_DOWN, 0);
        Thread.sleep(600); // the drag starts after a 500 ms long press on the system clock
        // Moving one pixel beyond the row's height upward puts the touch over the goblin row
        // above, which swaps the two.
        touch(ogre, MotionEvent.ACTION_MOVE, -ogre.getHeight() - 1);
        touch(ogre, MotionEvent.ACTION_UP, -ogre.getHeight() - 1);
        assertEquals("Ogre", ((MonsterIndexEntry) editor.monsterLayout.getChildAt(0)).name.getText().toString());
        button(d, POSITIVE);

        restart();
        assertEquals("Ogre", manager().encounterList.get(0).monsters.get(0).name);
        assertEquals("Goblin", manager().encounterList.get(0).monsters.get(1).name);
        // The goblin's count of 3 moved with it to index 1, so counts follow their monsters into
        // the new order.
        assertEquals(3, (int) manager().encounterList.get(0).numberOfMonsters.get(1));
    }

    @Test
    public void difficultyIsReckonedAgainstTheEnabledPlayersOfTheCurrentCampaign() {
        start();
        // The four enabled level-3 players count; the disabled level-5 player does not.
        for (int i = 0; i < 4; i++) player(3, true);
        player(5, false);
        Player elsewhere = player(9, true);
        // Moving this player to another campaign and restarting keeps its level 9 out of the
        // figures.
        elsewhere.campaignCode = manager().currentCampaign + 1;
        manager().updatePlayerTableEntry(elsewhere);
        restart();
        monster("Orc", 1, 1);

        EncounterEditDialog editor = create(1, "Raid");
        Dialog d = editor.getDialog();
        popup(view(d, R.id.add_monster_button), "Add Monster");
        select("monster_select_dialog", R.id.monster_listView, 0);
        type(((MonsterIndexEntry) editor.monsterLayout.getChildAt(0)).editNumber, "2");

        // A single party row, since all counted players share level 3.
        assertEquals(1, editor.partySettingsLayout.getChildCount());
        // These four thresholds come from the four level-3 players alone; the disabled and
        // other-campaign players add nothing.
        assertEquals("300", text(d, R.id.experience_easy_textView));
        assertEquals("600", text(d, R.id.experience_medium_textView));
        assertEquals("900", text(d, R.id.experience_hard_textView));
        assertEquals("1600", text(d, R.id.experience_deadly_textView));
        // Two orcs give a subtotal of 400; with two monsters the multiplier shown is x1.5, so the
        // total is 400 × 1.5 = 600.
        assertEquals("400", text(d, R.id.subtotal_textView));
        assertEquals("x1.5", text(d, R.id.multiplier_textView));
        assertEquals("600", text(d, R.id.total_xp_textView));
        // Only the band the total reaches is highlighted: 600 reaches medium (600) but not hard
        // (900).
        assertNotNull(editor.mediumLayout.getBackground());
        assertNull(editor.easyLayout.getBackground());
        assertNull(editor.hardLayout.getBackground());

        // A second row for one level-30 player raises the deadly threshold to 14300; the
        // encounter's total stays at 600, so it now rates as easy.
        click(view(d, R.id.add_level_button));
        PlayerLevelCountEntry row = (PlayerLevelCountEntry) editor.partySettingsLayout.getChildAt(1);
        type(row.level, "30");
        type(row.count, "1");
        assertEquals("14300", text(d, R.id.experience_deadly_textView));
        assertEquals("600", text(d, R.id.total_xp_textView));
        assertNotNull(editor.easyLayout.getBackground());
    }

    @Test
    public void newEncountersAndLocationsStopAtTheBasicVersionLimits() {
        start();
        // Five encounters and two locations are stored directly, which is the amount at which the
        // test expects refusal.
        for (int i = 0; i < 5; i++) manager().insertNewEncounterIntoTable(new Encounter());
        for (int i = 0; i < 2; i++) manager().insertNewLocationIntoTable(new Location());

        for (int list : new int[] {1, 7}) {
            index().indexSpinner.setSelection(list);
            idle();
            // At that amount the add button shows a notice dialog instead of the editor.
            click(index().getView().findViewById(R.id.addButton));
            assertNull(dialog("encounter_edit_dialog"));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            // Duplicating is refused as well, so the counts below stay at five and two.
            longPress(0, list == 1 ? "Duplicate Encounter" : "Duplicate Location");
        }
        assertEquals(5, manager().encounterList.size());
        assertEquals(2, manager().locationList.size());
    }

    /**
     * Selects the list on the index spinner and idles so the screen switches to it. It then opens
     * a new entry's editor and types the name.
     */
    private EncounterEditDialog create(int list, String name) {
        index().indexSpinner.setSelection(list);
        idle();
        click(index().getView().findViewById(R.id.addButton));
        EncounterEditDialog editor = dialog("encounter_edit_dialog");
        type(view(editor.getDialog(), R.id.encounter_name_editText), name);
        return editor;
    }

    private static void touch(View view, int action, int y) {
        // Both the down time and the event time are 0, and x is the view's right edge; the events
        // go straight to the view, so x and y are in its own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() - 1, y, 0));
        idle();
    }

    private Player player(int level, boolean enabled) {
        // A bare player with only level and enabled set; these are the fields the difficulty
        // figures use.
        Player player = new Player();
        player.level = level;
        player.enabled = enabled;
        manager().insertNewPlayerIntoTable(player);
        return player;
    }
}
