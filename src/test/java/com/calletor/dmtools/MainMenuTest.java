/*
 * Exercises the options menu by position: 1 picks a campaign, 2 makes one, 3 edits the current
 * one, 4 imports monsters from a URL, 5 exports monsters as JSON, 6 exports all data to a file, 9
 * shows the about box and 10 the premium offer. Each test starts the app through AppTestBase,
 * changes data through the manager or the dialogs, and most restart to prove the change was
 * stored. The URL import is served by a local HttpServer and polled for. The premium flag in
 * BillingStandIn is reset after every test.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calletor.standin.BillingStandIn;
import com.google.android.gms.drive.Drive;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MainMenuTest extends AppTestBase {

    /**
     * premiumIsNotSoldSoTheLimitsStay turns premium ownership on through a static call, so
     * clearing it after every test keeps later tests on the free limits.
     */
    @After
    public void resetBilling() {
        BillingStandIn.setPremiumOwnedForTest(false);
    }

    @Test
    public void campaignsAreMadeRenamedSwitchedAndDeletedAndTheCurrentOneIsKept() {
        // Rows go into the default campaign, named Campaign, before anything else, so switching
        // back to it later shows the rows were kept for that campaign only.
        start();
        Player aria = new Player();
        aria.name = "Aria";
        manager().insertNewPlayerIntoTable(aria);
        manager().insertNewAdventureIntoTable(new Adventure());
        manager().insertNewRegionIntoTable(new Region());

        // Option 2 makes a new campaign and makes it current, so the player, adventure and region
        // lists all start empty.
        menu(2);
        CampaignEditDialog edit = dialog("campaign_edit_dialog");
        type(edit.name, "Second");
        click(edit.apply);
        assertEquals(2, manager().campaignList.size());
        assertEquals("Second", manager().getCurrentCampaignName());
        assertEquals(0, index().playerAdapter.getCount());
        assertEquals(0, index().adventureAdapter.getCount());
        assertEquals(0, index().regionAdapter.getCount());

        // Option 3 edits the current campaign, and its name field comes prefilled with the current
        // name.
        menu(3);
        edit = dialog("campaign_edit_dialog");
        assertEquals("Second", edit.name.getText().toString());
        type(edit.name, "Renamed");
        click(edit.apply);

        // Restarting proves that the rename and the choice of current campaign were stored, not
        // just held in memory.
        restart();
        assertEquals("Renamed", manager().getCurrentCampaignName());
        assertEquals(0, index().playerAdapter.getCount());

        menu(1);
        SelectCampaignDialog select = dialog("select_campaign_dialog");
        ListView campaigns = select.campaign_listView;
        // Campaigns are listed in creation order, so the new one sits at position 1 and the
        // default at 0.
        assertEquals("Renamed", campaigns.getAdapter().getItem(1));
        shadowOf(campaigns).performItemClick(0);
        idle();
        // Picking a row closes the dialog and swaps every list back to the first campaign's one
        // player, adventure and region.
        assertNull(dialog("select_campaign_dialog"));
        assertEquals("Campaign", manager().getCurrentCampaignName());
        assertEquals("Aria", index().playerAdapter.getItem(0).name);
        assertEquals(1, index().adventureAdapter.getCount());
        assertEquals(1, index().regionAdapter.getCount());

        menu(1);
        select = dialog("select_campaign_dialog");
        campaigns = select.campaign_listView;
        // The delete button sits inside the row view, so the row is built through the adapter's
        // getView to reach it; the confirmation uses the mark_dead_dialog tag.
        click(campaigns.getAdapter().getView(0, null, campaigns).findViewById(R.id.delete1));
        SimpleTextDialog confirm = dialog("mark_dead_dialog");
        click(confirm.apply);
        assertEquals(1, campaigns.getAdapter().getCount());
        // The deleted campaign was current, so the remaining one becomes current and its empty
        // player list is what shows.
        assertEquals("Renamed", manager().getCurrentCampaignName());
        assertTrue(manager().playerList.isEmpty());

        // After a restart, only the renamed campaign remains and none of the deleted campaign's
        // rows come back.
        restart();
        assertEquals(1, manager().campaignList.size());
        assertEquals("Renamed", manager().getCurrentCampaignName());
        assertTrue(manager().playerList.isEmpty());
        assertTrue(manager().adventureList.isEmpty());
        assertTrue(manager().regionList.isEmpty());
    }

    @Test
    public void monstersAreImportedFromAURL() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The JSON uses snake_case keys and a fractional challenge_rating, and the Ogre leaves out
        // most fields, yet both entries are expected to import.
        serve(server, "/monsters.json", "[{\"name\": \"Kobold\", \"size\": \"Small\", \"armor_class\": 12,"
                + " \"hit_points\": 5, \"hit_dice\": \"2d6\", \"dexterity\": 15, \"challenge_rating\": 0.125},"
                + " {\"name\": \"Ogre\", \"hit_points\": 59, \"challenge_rating\": 2}]");
        // The XML gives sizes as one letter, a type with a parenthesised subtype and a trailing
        // source, and ac and hp with notes in parentheses; the assertions expect these expanded or
        // cut to the leading value.
        serve(server, "/monsters.xml", "<compendium><monster><name>Orc</name><size>M</size>"
                + "<type>humanoid (orc), monster manual</type><ac>13 (hide armor)</ac><hp>15 (2d8+6)</hp>"
                + "<str>16</str><dex>12</dex><cr>1/2</cr></monster>"
                + "<monster><name>Wolf</name><size>M</size><hp>11 (2d8+2)</hp><cr>1/4</cr></monster></compendium>");
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            start();
            importFrom(address + "/monsters.json");
            // The import is not finished when the click returns, so the test polls until the list
            // reaches the expected size.
            awaitMonsters(2);
            Monster kobold = manager().monsterList.get(0);
            assertEquals("Kobold", kobold.name);
            assertEquals(12, kobold.armorClass);
            assertEquals(5, kobold.hitPoints);
            // Index 1 is the Dex score: dexterity 15 gives (15 - 10) / 2 = 2.
            assertEquals(2, kobold.getAbilityMod(1));
            assertEquals("Ogre", manager().monsterList.get(1).name);

            importFrom(address + "/monsters.xml");
            awaitMonsters(4);
            // XML monsters are appended after the two JSON ones, so the Orc is at index 2 and the
            // Wolf at 3.
            Monster orc = manager().monsterList.get(2);
            assertEquals("Orc", orc.name);
            // M expands to Medium, 'humanoid (orc), monster manual' splits into type humanoid and
            // subtype orc with the source dropped, and '13 (hide armor)' and '15 (2d8+6)' keep
            // only their leading numbers.
            assertEquals("Medium", orc.size);
            assertEquals("humanoid", orc.type);
            assertEquals("orc", orc.subtype);
            assertEquals(13, orc.armorClass);
            assertEquals(15, orc.hitPoints);
            assertEquals("Wolf", manager().monsterList.get(3).name);
            assertEquals(4, index().monsterAdapter.getCount());

            // An empty URL must fail. The loop waits up to about 5 seconds (500 x 10 ms) for a
            // toast, and the list must stay at 4.
            importFrom("");
            for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals("Unable to import monsters from that URL", ShadowToast.getTextOfLatestToast());
            assertEquals(4, manager().monsterList.size());

            // Imported monsters are expected to be stored, so the count survives a restart.
            restart();
            assertEquals(4, manager().monsterList.size());
        } finally {
            // Stopping in finally frees the port and the server threads even when an assertion
            // fails; a delay of 0 stops at once.
            server.stop(0);
        }
    }

    @Test
    public void exportMonstersShowsEveryMonsterAsOneJSONArray() throws Exception {
        start();
        for (String name : new String[] {"Goblin", "Bugbear"}) {
            Monster monster = new Monster();
            monster.name = name;
            monster.hitPoints = 7;
            manager().insertNewMonsterIntoTable(monster);
        }

        // Option 5 shows every monster as one JSON array in the copy text view, in insertion order
        // and with snake_case keys such as hit_points.
        menu(5);
        ExportMonsterDialog export = dialog("export_monster_dialog");
        JSONArray monsters = new JSONArray(export.copy.getText().toString());
        assertEquals(2, monsters.length());
        assertEquals("Goblin", monsters.getJSONObject(0).getString("name"));
        assertEquals(7, monsters.getJSONObject(0).getInt("hit_points"));
        assertEquals("Bugbear", monsters.getJSONObject(1).getString("name"));
    }

    @Test
    public void exportAllDataWritesEveryListToTheDriveFolder() throws Exception {
        start();
        Note note = new Note();
        note.name = "Rumour";
        manager().insertNewNoteIntoTable(note);
        Action action = new Action();
        action.name = "Bite";
        manager().insertNewActionIntoTable(action);
        Monster monster = new Monster();
        monster.name = "Wolf";
        manager().insertNewMonsterIntoTable(monster);
        Encounter encounter = new Encounter();
        encounter.name = "Ambush";
        manager().insertNewEncounterIntoTable(encounter);
        Adventure adventure = new Adventure();
        adventure.name = "Road";
        manager().insertNewAdventureIntoTable(adventure);
        Player player = new Player();
        player.name = "Aria";
        manager().insertNewPlayerIntoTable(player);
        Trap trap = new Trap();
        trap.name = "Pit";
        manager().insertNewTrapIntoTable(trap);
        NPC npc = new NPC();
        npc.name = "Innkeeper";
        manager().insertNewNPCIntoTable(npc);
        Location location = new Location();
        location.name = "Inn";
        manager().insertNewLocationIntoTable(location);
        Region region = new Region();
        region.name = "Vale";
        manager().insertNewRegionIntoTable(region);
        ItemObject item = new ItemObject();
        item.name = "Rope";
        manager().insertNewItemIntoTable(item);
        Treasure treasure = new Treasure();
        treasure.name = "Chest";
        manager().insertNewTreasureIntoTable(treasure);

        // The test clicks the negative button of the import/export dialog and then expects
        // backup.json, named from the typed text, in the folder returned by Drive.getFolder.
        menu(6);
        Import_Export_Dialog export = dialog("import_export_dialog");
        type(export.fileNameEditText, "backup");
        button(export.getDialog(), NEGATIVE);

        JSONObject file = new JSONObject(new String(Files.readAllBytes(
                Drive.getFolder(activity).toPath().resolve("backup.json")), StandardCharsets.UTF_8));
        // Each row holds the key in the file, the field to check and the expected value. Notes are
        // checked under title although set through name, and the default campaign also appears.
        String[][] lists = {{"notes", "title", "Rumour"}, {"actions", "name", "Bite"},
                {"monsters", "name", "Wolf"}, {"encounters", "name", "Ambush"}, {"adventures", "name", "Road"},
                {"players", "name", "Aria"}, {"traps", "name", "Pit"}, {"npcs", "name", "Innkeeper"},
                {"locations", "name", "Inn"}, {"regions", "name", "Vale"}, {"items", "name", "Rope"},
                {"treasure", "name", "Chest"}, {"campaigns", "name", "Campaign"}};
        for (String[] list : lists) {
            JSONArray array = file.getJSONArray(list[0]);
            // Passing the key as the message names the failing list when a count or value is off.
            assertEquals(list[0], 1, array.length());
            assertEquals(list[0], list[2], array.getJSONObject(0).getString(list[1]));
        }
    }

    @Test
    public void aboutShowsTheVersionAndReviewOpensTheStorePage() {
        start();
        menu(9);
        AboutDialog about = dialog("about_dialog");
        // The second about text view holds the version string.
        assertEquals("v1.0", about.about_textView[1].getText().toString());

        click(about.review_button);
        // getNextStartedActivity returns the intent the review button fired without launching
        // anything.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The ACTION_VIEW data must be the store details page for the app's own package id.
        assertEquals("market://details?id=com.calletor.dmtools", review.getDataString());
    }

    @Test
    public void premiumIsNotSoldSoTheLimitsStay() {
        start();
        // Five monsters reach the free limit, so a sixth is refused until premium is owned.
        for (int i = 0; i < 5; i++) {
            Monster monster = new Monster();
            monster.name = "Goblin " + i;
            manager().insertNewMonsterIntoTable(monster);
        }

        menu(10);
        PremiumDialog premium = dialog("premium_dialog");
        // With ownership off, a purchase reports failure by toast and AD_FREE_VERSION stays false.
        click(premium.purchase_button);
        assertEquals("Premium was not purchased", ShadowToast.getTextOfLatestToast());
        assertFalse(manager().AD_FREE_VERSION);

        // The list's edit button then shows an alert titled Monster Limit Reached instead of the
        // editor; the title is found by the appcompat alertTitle id.
        click(index().editButton);
        assertNull(dialog("monster_editor"));
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Monster Limit Reached", title.getText().toString());

        // Once ownership is reported, the same purchase button sets AD_FREE_VERSION and the editor
        // opens even with five monsters.
        BillingStandIn.setPremiumOwnedForTest(true);
        click(premium.purchase_button);
        assertTrue(manager().AD_FREE_VERSION);
        click(index().editButton);
        assertTrue(dialog("monster_editor") != null);
    }

    /**
     * Opens option 4, types the URL and applies. The import finishes later, so callers must poll
     * for its result.
     */
    private void importFrom(String url) {
        menu(4);
        ImportMonsterDialog importDialog = dialog("import_monster_dialog");
        type(importDialog.url, url);
        click(importDialog.apply);
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper each time so posted results are
     * handled; if time runs out, the final assertion reports the count reached.
     */
    private void awaitMonsters(int count) throws InterruptedException {
        for (int i = 0; i < 500 && manager().monsterList.size() < count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, manager().monsterList.size());
    }

    /**
     * Registers a handler that answers each request on path with status 200 and the body in UTF-8.
     * The length sent is the byte count, so multi-byte characters are framed correctly, and
     * closing the body stream ends the exchange.
     */
    private static void serve(HttpServer server, String path, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
