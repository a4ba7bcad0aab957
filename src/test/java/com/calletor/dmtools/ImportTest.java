/*
 * Checks import and export through the main menu and the file picker, and the data manager's JSON
 * import and merge called directly. Menu item 6 opens the export dialog, 7 imports a whole export,
 * and 8 imports a single character file. After each tap, pick plays the two picker activities and
 * hands their result back to the main activity. The tests store data, export it or write a file,
 * delete or alter data, import, and then restart so the assertions read what was stored.
 * writeDriveFile and character together produce the character file that item 8 reads.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.calletor.util.PickFileWithOpenerActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.OpenFileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ImportTest extends AppTestBase {

    @Test
    public void aJSONExportOfSeveralListsIsPickedAndImportedBack() {
        start();
        Monster wolf = new Monster();
        wolf.name = "Wolf";
        wolf.hitPoints = 11;
        manager().insertNewMonsterIntoTable(wolf);
        Encounter ambush = new Encounter();
        ambush.name = "Ambush";
        // The encounter is built by hand through its parallel monster and count lists: one wolf at
        // count 3.
        ambush.monsters.add(wolf);
        ambush.numberOfMonsters.add(3);
        manager().insertNewEncounterIntoTable(ambush);
        Player aria = new Player();
        aria.name = "Aria";
        aria.level = 4;
        manager().insertNewPlayerIntoTable(aria);
        Trap pit = new Trap();
        pit.name = "Pit";
        manager().insertNewTrapIntoTable(pit);

        menu(6);
        Import_Export_Dialog export = dialog("import_export_dialog");
        type(export.fileNameEditText, "backup");
        // The negative button writes backup.json, which the picker finds below.
        button(export.getDialog(), NEGATIVE);

        // Everything is removed, so whatever is listed after the import came from the file.
        manager().removeEncounterFromTable(ambush);
        manager().removeMonsterFromTable(wolf);
        manager().removePlayerFromTable(aria);
        manager().removeTrapFromTable(pit);
        index().notifyDataSetChanged();

        menu(7);
        pick("backup.json");
        assertEquals("Wolf", index().monsterAdapter.getItem(0).name);
        assertEquals("Aria", index().playerAdapter.getItem(0).name);
        assertEquals(4, index().playerAdapter.getItem(0).level);
        // The import adds its data to the current campaign rather than creating a second one.
        assertEquals(1, manager().campaignList.size());

        restart();
        assertEquals(1, manager().monsterList.size());
        assertEquals(11, manager().monsterList.get(0).hitPoints);
        Encounter encounter = manager().encounterList.get(0);
        assertEquals("Ambush", encounter.name);
        // After reload the encounter points at the very monster object in monsterList, so links
        // resolve by id to one shared instance.
        assertSame(manager().monsterList.get(0), encounter.monsters.get(0));
        assertEquals(3, (int) encounter.numberOfMonsters.get(0));
        assertEquals("Aria", manager().getPlayersForCurrentCampaign().get(0).name);
        assertEquals("Pit", manager().trapList.get(0).name);
    }

    @Test
    public void aCharacterFileIsPickedAndSavedAsAPlayerOrAnNPC() throws Exception {
        start();
        // Writes the file into the folder the picker lists, so pick can find it by name.
        writeDriveFile("mira.xml", character("Mira", "Wizard", 900, 14));

        menu(8);
        pick("mira.xml");
        Import_Character_Dialog importDialog = dialog("import_character_dialog");
        // The dialog's preset choice stores the character as a player.
        button(importDialog.getDialog(), POSITIVE);
        Player mira = index().playerAdapter.getItem(0);
        assertEquals("Mira", mira.name);
        assertEquals("Wizard", mira.classInfo);
        assertEquals(900, mira.experience);
        assertEquals(14, mira.hitPoints);
        assertEquals(3, mira.level);
        assertEquals(2, mira.getAbilityMod(1));
        assertEquals(2, mira.getSaveValue(0));
        assertTrue(manager().npcList.isEmpty());

        menu(8);
        pick("mira.xml");
        importDialog = dialog("import_character_dialog");
        // Choosing the NPC option stores the character again as an NPC; the player count stays at
        // one.
        click(importDialog.npc_radio);
        button(importDialog.getDialog(), POSITIVE);
        assertEquals(1, manager().playerList.size());

        restart();
        assertEquals("Mira", manager().getPlayersForCurrentCampaign().get(0).name);
        assertEquals(1, manager().npcList.size());
        assertEquals("Mira", manager().npcList.get(0).name);
        assertEquals("Wizard", manager().npcList.get(0).classInfo);

        // Fills the player list up to MAX_PLAYERS, so the next player import must be refused.
        while (manager().playerList.size() < manager().MAX_PLAYERS) {
            manager().insertNewPlayerIntoTable(new Player());
        }
        menu(8);
        pick("mira.xml");
        button(((Import_Character_Dialog) dialog("import_character_dialog")).getDialog(), POSITIVE);
        // The refusal is an alert whose title is checked; after the restart no extra player has
        // been stored.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Player Limit Reached", title.getText().toString());
        restart();
        assertEquals(manager().MAX_PLAYERS, manager().playerList.size());
    }

    @Test
    public void anExportWithAnUnknownMonsterAndAnItemWithoutANumberImportsTheRest() throws Exception {
        start();
        Monster wolf = monster("Wolf", 1, 11);
        Monster ogre = monster("Ogre", 2, 59);
        Encounter ambush = new Encounter();
        ambush.addMonster(wolf, 3);
        ambush.addMonster(ogre, 5);
        manager().insertNewEncounterIntoTable(ambush);
        ItemObject sword = new ItemObject();
        ItemObject shield = new ItemObject();
        Treasure hoard = new Treasure();
        hoard.addItem(sword, 1);
        hoard.addItem(shield, 2);
        manager().insertNewTreasureIntoTable(hoard);
        // The export is edited as JSON before import: the first monster (the wolf) is dropped, and
        // the first item of the first treasure loses its number.
        JSONObject export = manager().exportAllDataAsJSONObject();
        export.getJSONArray("monsters").remove(0);
        export.getJSONArray("treasure").getJSONObject(0).getJSONArray("items").getJSONObject(0).remove("number");

        // The first encounter and treasure after the import are the imported ones, since the
        // originals held both monsters and both items and the asserted ones do not.
        activity.importAllData(export.toString());
        Encounter encounter = manager().encounterList.get(0);
        // The encounter drops the wolf it can no longer resolve, together with its count of 3; the
        // ogre keeps its 5.
        assertEquals("Ogre", encounter.monsters.get(0).name);
        assertEquals("[5]", encounter.numberOfMonsters.toString());
        // The item without a number is skipped, and the remaining item keeps its count of 2.
        assertEquals(1, manager().treasureList.get(0).items.size());
        assertEquals(2, manager().treasureList.get(0).getNumberOfItemsAtPosition(0));
    }

    @Test
    public void aMergedExportStoresItsLinksWithTheirNewIds() throws Exception {
        start();
        Treasure hoard = new Treasure();
        manager().insertNewTreasureIntoTable(hoard);
        Monster dragon = new Monster();
        dragon.addTreasure(hoard);
        manager().insertNewMonsterIntoTable(dragon);
        Trap pit = new Trap();
        manager().insertNewTrapIntoTable(pit);
        Encounter lair = new Encounter();
        lair.addTrap(pit, 2);
        manager().insertNewEncounterIntoTable(lair);
        // A second manager loaded from this manager's export holds copies of the treasure, dragon,
        // trap and lair.
        DataManager merged = new DataManager();
        merged.importAllDataFromJSONObject(manager().exportAllDataAsJSONObject());

        // Combining stores the copies under new ids. The stored link strings must hold the ids the
        // copies now carry, joined by U+22A0, exactly as each copy reports them.
        manager().combineDataFromDataManager(merged, false);
        Monster copy = merged.monsterList.get(0);
        assertEquals(copy.getTreasureCodesAsString("\u22a0"),
                manager().database.getDataForMonster(Integer.toString(copy.dataId)).get("treasures"));
        Encounter lairCopy = merged.encounterList.get(0);
        assertEquals(lairCopy.getTrapCodesAsString("\u22a0"),
                manager().database.getDataForEncounter(Integer.toString(lairCopy.dataId)).get("traps"));
    }

    @Test
    public void aCancelledPickerChangesNothing() throws Exception {
        start();
        Monster wolf = new Monster();
        wolf.name = "Wolf";
        manager().insertNewMonsterIntoTable(wolf);
        // A backup and a character file both exist, so a cancelled pick that still imported
        // something would show up.
        writeDriveFile("mira.xml", character("Mira", "Wizard", 900, 14));
        menu(6);
        Import_Export_Dialog export = dialog("import_export_dialog");
        type(export.fileNameEditText, "backup");
        button(export.getDialog(), NEGATIVE);
        manager().removeMonsterFromTable(wolf);

        menu(8);
        // Backing out of the picker must not open the character import dialog.
        pick(null);
        assertNull(dialog("import_character_dialog"));

        menu(7);
        pick(null);
        // The cancelled import restores nothing from backup.json and adds no campaign.
        assertTrue(manager().monsterList.isEmpty());
        assertTrue(manager().playerList.isEmpty());
        assertTrue(manager().npcList.isEmpty());
        assertEquals(1, manager().campaignList.size());
    }

    /** Drives the picker started by the last menu tap: picks the named file, or backs out on null. */
    private void pick(String fileName) {
        // The menu tap started PickFileWithOpenerActivity for a result. It is built from that
        // intent and, once set up, starts OpenFileActivity for a result of its own.
        ShadowActivity.IntentForResult f = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<PickFileWithOpenerActivity> pc =
                Robolectric.buildActivity(PickFileWithOpenerActivity.class, f.intent).setup();
        ShadowActivity.IntentForResult p = shadowOf(pc.get()).getNextStartedActivityForResult();
        ActivityController<OpenFileActivity> oc = Robolectric.buildActivity(OpenFileActivity.class, p.intent).setup();
        if (fileName == null) {
            oc.get().onBackPressed();
        } else {
            ListAdapter files = oc.get().getListAdapter();
            // Stays -1 if the name is absent; if several rows match, the last one is used.
            int position = -1;
            for (int i = 0; i < files.getCount(); i++) {
                if (fileName.equals(files.getItem(i))) {
                    position = i;
                }
            }
            shadowOf(oc.get().getListView()).performItemClick(position);
        }
        // The file result reaches the picker between pause and resume, which is how the platform
        // delivers a result to an activity returning to the front.
        pc.pause();
        shadowOf(pc.get()).receiveResult(p.intent, shadowOf(oc.get()).getResultCode(),
                shadowOf(oc.get()).getResultIntent());
        pc.resume();
        // The picker's own result, set once it has received the file or the cancellation, is then
        // passed back to the main activity.
        shadowOf(activity).receiveResult(f.intent, shadowOf(pc.get()).getResultCode(),
                shadowOf(pc.get()).getResultIntent());
        // Runs the work posted by the result handler before the test asserts.
        idle();
    }

    private void writeDriveFile(String name, String text) throws Exception {
        // Written as UTF-8 bytes into the folder that the open-file activity lists.
        Files.write(new File(Drive.getFolder(activity), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A character in the tagged form XMLTool reads (fields of a list joined by U+22A0). */
    private static String character(String name, String classInfo, int experience, int maxHealth) {
        // 23 note slots, each "-" except those set below, joined by U+22A0 into noteList.
        String[] notes = new String[23];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = "-";
        }
        notes[4] = "Common";
        notes[10] = "Neutral";
        notes[15] = name;
        notes[16] = classInfo;
        notes[22] = Integer.toString(experience);
        // Six ability scores, then six boolean flags, then seven numbers, all joined by U+22A0.
        String abilities = "8\u22A014\u22A012\u22A016\u22A010\u22A010"
                + "\u22A0false\u22A0false\u22A0false\u22A0true\u22A0true\u22A0false"
                + "\u22A00\u22A00\u22A00\u22A00\u22A00\u22A00\u22A04";
        // The XML is built by plain concatenation, so the values passed in must not contain markup
        // characters.
        return "<character><version>1</version><maxHealth>" + maxHealth + "</maxHealth>"
                + "<proficiencyBonus>2</proficiencyBonus><baseSpeed>30</baseSpeed>"
                + "<movementMode>Speed</movementMode><abilityScores>" + abilities + "</abilityScores>"
                + "<multiclassFeatures>3,0,0,0,0</multiclassFeatures>"
                + "<noteList>" + String.join("\u22A0", notes) + "</noteList></character>\n";
    }
}
