/*
 * Tests the record editors by typing into their fields, saving, calling restart() and checking
 * what manager() then holds. It covers derived levels, trap challenge ratings, item prices,
 * treasure parcels, notes linked to several records, players filtered by campaign, and blank or
 * unreadable input. The private helpers share one pattern. list() selects a spinner position and
 * waits, the new* helpers open an editor through editButton and save it, and rowMenu()
 * long-presses a row to pick a menu entry. Each step therefore depends on which list is shown at
 * the time.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class RecordsTest extends AppTestBase {

    /**
     * Spinner positions passed to list(). Each one picks the records that the index list and its
     * editButton work on, so a wrong value shows a different list.
     */
    static final int PLAYERS = 3, NOTES = 4, TRAPS = 5, NPCS = 6, ITEMS = 9, TREASURE = 10;

    @Test
    public void playersAndNPCsTakeLevelsFromExperienceAndPlayersCanBeMarkedInactive() {
        start();
        list(PLAYERS);
        newPlayer("Aria", "Wizard", "6500");
        newPlayer("Borin", "Fighter", "300");
        Player aria = manager().playerList.get(0);
        // newPlayer() turns 6500 experience into a level with the level-from-XP button, giving
        // level 5.
        assertEquals(5, aria.level);

        rowMenu(indexOf(aria), "Edit Player");
        Dialog edit = this.<PlayerEditDialog>dialog("player_edit_dialog").getDialog();
        type(view(edit, R.id.class_editText), "Wizard 6");
        type(view(edit, R.id.experience_editText), "14000");
        // Derives the level again from the new 14000 experience; level 6 is expected after the
        // reload.
        click(view(edit, R.id.level_from_xp_button));
        button(edit, POSITIVE);
        // Borin's row is found through indexOf(Player). Marking it inactive is what later makes
        // getEnabledPlayerCount() return 1.
        rowMenu(indexOf(manager().playerList.get(1)), "Mark as Inactive");
        list(NPCS);
        // NPCs are made with the same player editor and helper; 900 experience is expected to give
        // level 3.
        newPlayer("Innkeeper", "Commoner", "900");

        restart();
        Player first = manager().playerList.get(0), second = manager().playerList.get(1);
        assertEquals("Wizard 6", first.classInfo);
        assertEquals(6, first.level);
        assertEquals(14000, first.experience);
        // 16 is the first ability score that newPlayer() types for every record it creates.
        assertEquals(16, first.abilityScores[0]);
        assertTrue(first.enabled);
        assertEquals("Borin", second.name);
        // Borin's 300 experience gives level 2, and he stays in playerList though inactive.
        assertEquals(2, second.level);
        assertFalse(second.enabled);
        assertEquals(1, manager().getEnabledPlayerCount());
        assertEquals("Innkeeper", manager().npcList.get(0).name);
        assertEquals(3, manager().npcList.get(0).level);
    }

    @Test
    public void trapsAreCreatedAndEdited() {
        start();
        list(TRAPS);
        newTrap("Pit", "100");
        newTrap("Poison Needle", "50");

        // Traps are found by name rather than by a fixed row, so the test does not depend on the
        // order of trapList.
        rowMenu(indexOf(manager().trapList, "Pit"), "Edit Trap");
        Dialog edit = this.<TrapEditDialog>dialog("trap_edit_dialog").getDialog();
        type(view(edit, R.id.name_editText), "Spiked Pit");
        // A challenge rating typed as a fraction; after the reload it is stored as -2.
        type(view(edit, R.id.cr_editText), "1/2");
        button(edit, POSITIVE);

        restart();
        assertEquals(2, manager().trapList.size());
        Trap pit = manager().trapList.get(indexOf(manager().trapList, "Spiked Pit"));
        // The edit left the experience field alone, so the 100 typed in newTrap() must survive.
        assertEquals(100, pit.experience);
        assertEquals(-2, pit.challengeRating);
        assertEquals(50, manager().trapList.get(indexOf(manager().trapList, "Poison Needle")).experience);
    }

    @Test
    public void itemsHaveValueAndRarityAndParcelsHoldCurrencyAndItems() {
        start();
        list(ITEMS);
        newItem("Potion of Healing", "Common", "50");
        newItem("Cloak of Elvenkind", "Uncommon", "400");

        list(TREASURE);
        // With the treasure list shown, editButton opens a new parcel editor.
        click(index().editButton);
        Dialog parcel = this.<TreasureEditDialog>dialog("treasure_edit_dialog").getDialog();
        type(view(parcel, R.id.treasure_name_editText), "Dragon Hoard");
        type(view(parcel, R.id.gold_editText), "12");
        type(view(parcel, R.id.copper_editText), "7");
        click(view(parcel, R.id.add_item_button));
        choose("Add Item");
        SelectItemDialog select = dialog("item_select_dialog");
        // Clicks the adapter view at the cloak's position in itemList, which assumes the adapter
        // lists items in that order.
        select.itemAdapter.getView(indexOf(manager().itemList, "Cloak of Elvenkind"), null, select.itemListView).performClick();
        click(select.select);
        // The second item is made on the spot through New Item instead of picked, and it ends up
        // both in the parcel and in itemList, which holds three items after the reload.
        click(view(parcel, R.id.add_item_button));
        choose("New Item");
        Dialog item = this.<ItemEditDialog>dialog("item_edit_dialog").getDialog();
        type(view(item, R.id.name_editText), "Gem");
        type(view(item, R.id.cost_gold_editText), "10");
        button(item, POSITIVE);
        // The total adds the parcel's 12 gold to the cloak's 400 and the gem's 10, giving 422gp,
        // with the 7 copper shown separately.
        assertEquals(" 422gp 7cp", ((TextView) view(parcel, R.id.treasure_cost_textView)).getText().toString());
        button(parcel, POSITIVE);

        restart();
        assertEquals(3, manager().itemList.size());
        ItemObject cloak = manager().itemList.get(indexOf(manager().itemList, "Cloak of Elvenkind"));
        assertEquals("Uncommon", cloak.rarity);
        // 400 gold is kept as 40000, 100 per gold, and the 50 percent sell rate set in newItem()
        // halves that to 20000.
        assertEquals(40000, cloak.value);
        assertEquals(20000, cloak.sellPrice);
        Treasure hoard = manager().treasureList.get(0);
        assertEquals("Dragon Hoard", hoard.name);
        // Gold typed into the parcel lands in currency[3] and copper in currency[0].
        assertEquals(12, hoard.currency[3]);
        assertEquals(7, hoard.currency[0]);
        assertEquals(2, hoard.items.size());
        // After the reload the parcel holds the very object found in itemList.
        assertSame(cloak, hoard.items.get(0));
        assertEquals("Gem", hoard.items.get(1).name);

        // Removes the cloak's saved row straight through the database by its dataId, so the next
        // load meets a parcel that still refers to a missing item.
        manager().database.deleteDataByCode(10, Integer.toString(cloak.dataId));
        restart();
        // The gem moves up to position 0 and is counted once.
        assertEquals("Gem", manager().treasureList.get(0).items.get(0).name);
        assertEquals(1, manager().treasureList.get(0).getNumberOfItemsAtPosition(0));
    }

    @Test
    public void aNoteLinkedToSeveralObjectsShowsOnEach() {
        start();
        list(PLAYERS);
        newPlayer("Aria", "Wizard", "0");
        list(TRAPS);
        newTrap("Pit", "100");

        list(NOTES);
        click(index().editButton);
        NoteEditDialog note = dialog("note_edit_dialog");
        type(view(note.getDialog(), R.id.note_title_editText), "Prophecy");
        type(view(note.getDialog(), R.id.note_body_editText), "The pit awaits");
        // Links the note to the first player through the connection menu; a second editing pass
        // below adds the trap.
        click(note.addConnection);
        choose("Player");
        SelectPlayerDialog players = dialog("player_select_dialog");
        players.playerListView.performItemClick(null, 0, 0);
        click(players.select);
        button(note.getDialog(), POSITIVE);
        rowMenu(0, "Edit Note");
        note = dialog("note_edit_dialog");
        click(note.addConnection);
        choose("Trap");
        SelectTrapDialog traps = dialog("trap_select_dialog");
        traps.trapListView.performItemClick(null, 0, 0);
        click(traps.select);
        button(note.getDialog(), POSITIVE);
        rowMenu(0, "Edit Note");
        note = dialog("note_edit_dialog");
        // The body changes only after both links exist, so both linked rows must show the new
        // text.
        type(view(note.getDialog(), R.id.note_body_editText), "The pit is open");
        button(note.getDialog(), POSITIVE);

        // Runs the same checks before a restart and after one; the second pass ends with another
        // restart for the checks that follow the loop.
        for (int i = 0; i < 2; i++) {
            list(PLAYERS);
            // An index row shows its note as the title, a colon, then the body.
            assertEquals("Prophecy: The pit is open", ((PlayerIndexEntry) row(0)).noteText.getText().toString());
            list(TRAPS);
            assertEquals("Prophecy: The pit is open", ((TrapIndexEntry) row(0)).noteText.getText().toString());
            restart();
        }
        list(NOTES);
        rowMenu(0, "Edit Note");
        note = dialog("note_edit_dialog");
        // Reopened from saved data, the note lists one player and one trap, and the trap editor
        // lists the note back.
        assertEquals(1, note.playerLayout.getChildCount());
        assertEquals(1, note.trapLayout.getChildCount());
        button(note.getDialog(), NEGATIVE);
        list(TRAPS);
        rowMenu(0, "Edit Trap");
        assertEquals(1, this.<TrapEditDialog>dialog("trap_edit_dialog").notesLayout.getChildCount());
    }

    @Test
    public void playersFollowTheCurrentCampaign() {
        start();
        list(PLAYERS);
        newPlayer("Aria", "Wizard", "0");
        // Menu entry 2 opens a campaign editor. Applying it with the name Second makes the new
        // campaign current, so the player list empties.
        menu(2);
        CampaignEditDialog campaign = dialog("campaign_edit_dialog");
        type(campaign.name, "Second");
        click(campaign.apply);
        assertEquals(0, index().playerAdapter.getCount());
        newPlayer("Borin", "Fighter", "0");

        restart();
        list(PLAYERS);
        // After the restart only Borin shows, so the current campaign is kept across a reload.
        assertEquals(1, index().playerAdapter.getCount());
        assertEquals("Borin", index().playerAdapter.getItem(0).name);
        menu(1);
        SelectCampaignDialog campaigns = dialog("select_campaign_dialog");
        // Picks the first campaign in the chooser, which brings Aria back into view, while
        // playerList still holds both players.
        campaigns.campaign_listView.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, index().playerAdapter.getCount());
        assertEquals("Aria", index().playerAdapter.getItem(0).name);
        assertEquals(2, manager().playerList.size());
    }

    @Test
    public void noteLinksOfNewObjectsSurviveASaveAndALoad() {
        start();
        list(PLAYERS);
        click(index().editButton);
        PlayerEditDialog player = dialog("player_edit_dialog");
        type(view(player.getDialog(), R.id.name_editText), "Aria");
        click(player.addNoteButton);
        // New Note adds an entry to the player's notes layout. Its title is typed straight into
        // that entry, and saving the player saves the note too.
        choose("New Note");
        NotesEntry entry = (NotesEntry) player.notesLayout.getChildAt(0);
        type(entry.title, "Secret");
        button(player.getDialog(), POSITIVE);
        list(ITEMS);
        click(index().editButton);
        ItemEditDialog item = dialog("item_edit_dialog");
        type(view(item.getDialog(), R.id.name_editText), "Map");
        click(item.addNoteButton);
        // Add Note picks from saved notes; row 0 is Secret, the only one.
        choose("Add Note");
        SelectNoteDialog notes = dialog("select_note_dialog");
        notes.noteListView.performItemClick(null, 0, 0);
        click(notes.select);
        button(item.getDialog(), POSITIVE);

        restart();
        Note secret = manager().noteList.get(0);
        Player aria = manager().playerList.get(0);
        // The loaded note records the player link as a pair of 4 and the player's dataId. The
        // player and the map item both hold the same Note object.
        assertTrue(secret.linkTracker.contains(new android.support.v4.util.Pair<Integer, Integer>(4, aria.dataId)));
        assertSame(secret, aria.notes.get(0));
        assertSame(secret, manager().itemList.get(0).notes.get(0));
        list(NOTES);
        rowMenu(0, "Delete Note");
        click(this.<SimpleTextDialog>dialog("remove_dialog").apply);
        // Deleting the note clears it from the player's list at once, before any reload.
        assertTrue(aria.notes.isEmpty());
        restart();
        assertTrue(manager().noteList.isEmpty());
        assertTrue(manager().playerList.get(0).notes.isEmpty());
    }

    @Test
    public void blankNumbersAndAnEmptyNameAreSavedAsZeroAndEmpty() {
        start();
        list(PLAYERS);
        click(index().editButton);
        Dialog player = this.<PlayerEditDialog>dialog("player_edit_dialog").getDialog();
        // An empty name, an empty level and a non-numeric experience are expected back as an empty
        // name and zeros.
        type(view(player, R.id.name_editText), "");
        type(view(player, R.id.level_editText), "");
        type(view(player, R.id.experience_editText), "lots");
        button(player, POSITIVE);
        list(ITEMS);
        click(index().editButton);
        ItemEditDialog item = dialog("item_edit_dialog");
        type(view(item.getDialog(), R.id.cost_gold_editText), "3");
        // 3 gold and no copper give a value of 300. Applying an empty sell percent is expected to
        // leave the sell price equal to that value.
        type(view(item.getDialog(), R.id.cost_copper_editText), "");
        click(view(item.getDialog(), R.id.percent_button));
        type(view(item.getDialog(), R.id.sell_percent_editText), "");
        click(view(item.getDialog(), R.id.apply_sell_percent_button));
        button(item.getDialog(), POSITIVE);

        restart();
        Player blank = manager().playerList.get(0);
        assertEquals("", blank.name);
        assertEquals(0, blank.level);
        assertEquals(0, blank.experience);
        assertEquals(300, manager().itemList.get(0).value);
        assertEquals(300, manager().itemList.get(0).sellPrice);
    }

    /**
     * Waits with idle() after the selection so the index list has switched before the next step
     * uses it.
     */
    private void list(int position) {
        index().indexSpinner.setSelection(position);
        idle();
    }

    /**
     * Creates a record with the player editor, for whichever of the players or NPCs lists is
     * shown. The level comes from the experience via the button, and the first ability score is
     * always 16.
     */
    private void newPlayer(String name, String classInfo, String xp) {
        click(index().editButton);
        Dialog d = this.<PlayerEditDialog>dialog("player_edit_dialog").getDialog();
        type(view(d, R.id.name_editText), name);
        type(view(d, R.id.class_editText), classInfo);
        type(view(d, R.id.experience_editText), xp);
        click(view(d, R.id.level_from_xp_button));
        type(view(d, R.id.ability_score0_editText), "16");
        button(d, POSITIVE);
    }

    /**
     * Creates a trap with only a name and an experience value.
     */
    private void newTrap(String name, String xp) {
        click(index().editButton);
        Dialog d = this.<TrapEditDialog>dialog("trap_edit_dialog").getDialog();
        type(view(d, R.id.name_editText), name);
        type(view(d, R.id.experience_editText), xp);
        button(d, POSITIVE);
    }

    /**
     * Creates an item from a typed gold cost, with its sell price set to 50 percent of its value.
     */
    private void newItem(String name, String rarity, String gold) {
        click(index().editButton);
        Dialog d = this.<ItemEditDialog>dialog("item_edit_dialog").getDialog();
        type(view(d, R.id.name_editText), name);
        type(view(d, R.id.rarity_editText), rarity);
        type(view(d, R.id.cost_gold_editText), gold);
        click(view(d, R.id.percent_button));
        type(view(d, R.id.sell_percent_editText), "50");
        click(view(d, R.id.apply_sell_percent_button));
        button(d, POSITIVE);
    }

    /**
     * The player's position in campaignPlayerList is used as its row in the player list, so the
     * rows are assumed to follow that list.
     */
    private int indexOf(Player player) {
        return manager().campaignPlayerList.indexOf(player);
    }

    /**
     * Returns the position of the first element with exactly that name, or -1 when none has it;
     * passing -1 on to get() would throw.
     */
    private static int indexOf(List<? extends CampaignElement> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    /**
     * Builds a fresh view for that row from the list's adapter so a test can read or press it.
     */
    private View row(int position) {
        ListView list = index().listView;
        return list.getAdapter().getView(position, null, list);
    }

    /** Long-presses the index row at that position and taps an item of the menu it opens. */
    private void rowMenu(int position, String title) {
        row(position).performLongClick();
        choose(title);
    }
}
