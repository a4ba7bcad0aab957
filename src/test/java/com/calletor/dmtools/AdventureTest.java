/*
 * Drives the adventure and region editor as a user would, through the AppTestBase helpers. Each
 * test first stores monsters, encounters, locations or players through the data manager. It then
 * opens the editor from index list 2 (adventures) or 8 (regions) and adds items through popup
 * menus and the select dialogs. The first test saves, restarts the app and reads the results back
 * from the manager's lists. The others check the experience fields, that a repeated pick is not
 * added twice, and the limits that block new adventures, regions and their items in the basic
 * version.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class AdventureTest extends AppTestBase {

    @Test
    public void adventuresAndRegionsGatherEncountersLocationsAndNotes() {
        start();
        Monster goblin = new Monster();
        goblin.name = "Goblin";
        goblin.challengeRating = 3;
        manager().insertNewMonsterIntoTable(goblin);
        manager().insertNewEncounterIntoTable(new Encounter("Ambush", goblin, 2));
        Location cave = new Location();
        cave.name = "Cave";
        manager().insertNewLocationIntoTable(cave);

        Dialog d = create(2, "Quest").getDialog();
        assertEquals("New Adventure", text(d, R.id.title_textView));
        popup(view(d, R.id.add_encounter_button), "Add Encounter");
        // Row 0 is the only stored encounter, Ambush, as the check on quest.encounters confirms
        // after the restart.
        select("encounter_select_dialog", R.id.encounter_listView, 0);
        popup(view(d, R.id.add_encounter_button), "New Encounter");
        // The New Encounter menu item opens a nested encounter editor, and saving it with its
        // positive button adds the new encounter to the adventure after Ambush.
        Dialog encounter = ((EncounterEditDialog) dialog("encounter_edit_dialog")).getDialog();
        type(view(encounter, R.id.encounter_name_editText), "Boss");
        button(encounter, POSITIVE);
        popup(view(d, R.id.add_location_button), "Add Location");
        select("location_select_dialog", R.id.location_listView, 0);
        popup(view(d, R.id.add_note_button), "New Note");
        // This is checked once both encounters are in place, so Ambush's two CR 3 goblins and
        // Boss, which is given only a name here, must together give 1400.
        assertEquals("1400", text(d, R.id.possible_xp_textView));
        button(d, POSITIVE);

        d = create(8, "North").getDialog();
        assertEquals("New Region", text(d, R.id.title_textView));
        popup(view(d, R.id.add_encounter_button), "Add Encounter");
        select("encounter_select_dialog", R.id.encounter_listView, 0);
        popup(view(d, R.id.add_note_button), "New Note");
        button(d, POSITIVE);

        // Restarting reloads everything from the same database, so the checks below test what was
        // stored, not the editors' in-memory state.
        restart();
        Adventure quest = manager().campaignAdventureList.get(0);
        assertEquals("Quest", quest.name);
        assertEquals("Ambush", quest.encounters.get(0).name);
        assertEquals("Boss", quest.encounters.get(1).name);
        assertEquals("Cave", quest.locations.get(0).name);
        assertEquals(1, quest.notes.size());
        Region north = manager().campaignRegionList.get(0);
        assertEquals("North", north.name);
        assertEquals(1, north.encounters.size());
        // Each expected value is one above the index list the note's editor was opened from: list
        // 8 gives 9 and list 2 gives 3.
        assertEquals(9, (int) north.notes.get(0).linkTracker.get(0).first);
        assertEquals(3, (int) quest.notes.get(0).linkTracker.get(0).first);
    }

    @Test
    public void theExperienceToolsUseTheEnabledPartyAndEachPickIsAddedOnce() {
        start();
        for (int i = 0; i < 4; i++) {
            Player player = new Player();
            // Only the first three of the four players are enabled, and the party size field shows
            // 3.
            player.enabled = i < 3;
            manager().insertNewPlayerIntoTable(player);
        }
        manager().insertNewEncounterIntoTable(new Encounter());
        manager().insertNewLocationIntoTable(new Location());

        AdventureEditDialog editor = create(2, "Quest");
        Dialog d = editor.getDialog();
        assertEquals("3", text(d, R.id.party_size_editText));
        assertEquals("0", text(d, R.id.starting_editText));
        assertEquals("900", text(d, R.id.ending_editText));
        assertEquals("900", text(d, R.id.needed_textView));
        // A party size that is not a number leaves the needed experience at its last value of 900.
        type(view(d, R.id.party_size_editText), "three");
        assertEquals("900", text(d, R.id.needed_textView));

        // The same encounter and location are each picked twice, yet each layout ends with one
        // child.
        for (int i = 0; i < 2; i++) {
            popup(view(d, R.id.add_encounter_button), "Add Encounter");
            select("encounter_select_dialog", R.id.encounter_listView, 0);
            popup(view(d, R.id.add_location_button), "Add Location");
            select("location_select_dialog", R.id.location_listView, 0);
        }
        assertEquals(1, editor.encounterLayout.getChildCount());
        assertEquals(1, editor.locationLayout.getChildCount());
    }

    @Test
    public void newAdventuresRegionsAndTheirEncountersStopAtTheBasicVersionLimits() {
        start();
        // Two adventures, two regions and five encounters are stored first so that the add,
        // duplicate and new-item checks below each show a dialog instead of an editor.
        for (int i = 0; i < 2; i++) {
            manager().insertNewAdventureIntoTable(new Adventure());
            manager().insertNewRegionIntoTable(new Region());
            manager().insertNewLocationIntoTable(new Location());
        }
        for (int i = 0; i < 5; i++) manager().insertNewEncounterIntoTable(new Encounter());

        for (int list : new int[] {2, 8}) {
            index().indexSpinner.setSelection(list);
            idle();
            click(index().getView().findViewById(R.id.addButton));
            // No editor opens; the dialog checked by limitShown takes its place.
            assertNull(dialog("adventure_edit_dialog"));
            limitShown();
            longPress(0, list == 2 ? "Duplicate Adventure" : "Duplicate Region");
            limitShown();
        }
        // The loop ends with list 8 selected, so row 0 here is a stored region.
        longPress(0, "Edit Region");
        Dialog d = ((AdventureEditDialog) dialog("adventure_edit_dialog")).getDialog();
        popup(view(d, R.id.add_encounter_button), "New Encounter");
        limitShown();
        popup(view(d, R.id.add_location_button), "New Location");
        limitShown();
        assertNull(dialog("encounter_edit_dialog"));
        // The manager's lists still hold two of each, so no blocked action stored a record.
        assertEquals(2, manager().adventureList.size());
        assertEquals(2, manager().regionList.size());
    }

    /**
     * The newest dialog must be showing, and it is dismissed so that the next limitShown check
     * sees a dialog opened after it.
     */
    private static void limitShown() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    /**
     * Selects the index list, taps add and types the name, but does not save, so the caller can
     * fill in the editor before tapping its positive button.
     */
    private AdventureEditDialog create(int list, String name) {
        index().indexSpinner.setSelection(list);
        idle();
        click(index().getView().findViewById(R.id.addButton));
        AdventureEditDialog editor = dialog("adventure_edit_dialog");
        type(view(editor.getDialog(), R.id.adventure_name_editText), name);
        return editor;
    }
}
