/*
 * Tests the index fragment's list switcher, column sorting and search filter. The spinner's eleven
 * positions each map to one adapter and one visible header, and the chosen list survives a
 * restart. addMonster refreshes the adapter after each insert, and assertShown polls the adapter
 * on show until it lists the expected names.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonsterIndexTest extends AppTestBase {

    @Test
    public void theSpinnerSwitchesAmongTheElevenLists() {
        start();
        addMonster("Goblin", "humanoid", -4);
        addMonster("Ogre", "giant", 2);
        for (String name : new String[] {"Pit", "Snare"}) {
            Trap trap = new Trap();
            trap.name = name;
            manager().insertNewTrapIntoTable(trap);
        }
        MonsterIndexFragment index = index();
        Adapter[] adapters = {index.monsterAdapter, index.encounterAdapter, index.adventureAdapter,
                index.playerAdapter, index.noteAdapter, index.trapAdapter, index.npcAdapter,
                index.locationAdapter, index.regionAdapter, index.itemAdapter, index.treasureAdapter};
        LinearLayout[] headers = {index.monsterHeader, index.encounterHeader, index.adventureHeader,
                index.playerHeader, index.noteHeader, index.trapHeader, index.npcHeader,
                index.locationHeader, index.regionHeader, index.itemHeader, index.treasureHeader};
        assertEquals(11, index.indexSpinner.getCount());
        // Walking from 10 down to 0 checks each adapter and its lone visible header, and leaves
        // the monster list selected for the next assertion.
        for (int i = 10; i >= 0; i--) {
            index.indexSpinner.setSelection(i);
            idle();
            assertSame(adapters[i], index.listView.getAdapter());
            for (int j = 0; j < 11; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, headers[j].getVisibility());
            }
        }
        assertShown("Goblin", "Ogre");

        // Position 5 is the trap list, and it must stay selected after a restart.
        index.indexSpinner.setSelection(5);
        idle();
        assertShown("Pit", "Snare");
        restart();
        assertSame(index().trapAdapter, index().listView.getAdapter());
        assertShown("Pit", "Snare");
    }

    @Test
    public void aHeaderTapSortsOneWayThenTheOther() {
        start();
        addMonster("Goblin", "humanoid", -4);
        addMonster("Bandit", "humanoid", -8);
        addMonster("Ogre", "giant", 2);
        View name = index().getView().findViewById(R.id.monsterFilterNameArrowTextView);
        View challenge = index().getView().findViewById(R.id.monsterFilterChallengeArrowTextView);

        // The first tap on a column sorts descending and the second ascending. For challenge, 2 >
        // -4 (1/4) > -8 (1/8), so Ogre comes first.
        click(name);
        assertShown("Ogre", "Goblin", "Bandit");
        click(name);
        assertShown("Bandit", "Goblin", "Ogre");
        click(challenge);
        assertShown("Ogre", "Goblin", "Bandit");
        click(challenge);
        assertShown("Bandit", "Goblin", "Ogre");

        // The search keeps the current ascending challenge order, and a further tap on the
        // filtered list flips it to descending.
        type(index().searchBox, "human");
        assertShown("Bandit", "Goblin");
        click(challenge);
        assertShown("Goblin", "Bandit");
    }

    @Test
    public void theSearchBoxFiltersTheListOnShow() {
        start();
        addMonster("Goblin", "humanoid", -4);
        addMonster("Ogre", "giant", 2);
        addMonster("Bugbear", "humanoid", 1);
        Trap trap = new Trap();
        trap.name = "Ogre Snare";
        manager().insertNewTrapIntoTable(trap);

        // Matching ignores case and also looks at the type, so HUMAN finds Goblin and Bugbear
        // through their type humanoid.
        type(index().searchBox, "HUMAN");
        assertShown("Goblin", "Bugbear");
        type(index().searchBox, "ogre");
        assertShown("Ogre");
        // The same search text filters the trap list when it is switched to. Clearing the text
        // brings back every monster in insertion order.
        index().indexSpinner.setSelection(5);
        idle();
        assertShown("Ogre Snare");
        index().indexSpinner.setSelection(0);
        type(index().searchBox, "");
        assertShown("Goblin", "Ogre", "Bugbear");
    }

    private void addMonster(String name, String type, int challengeRating) {
        Monster monster = new Monster();
        monster.name = name;
        monster.type = type;
        monster.challengeRating = challengeRating;
        manager().insertNewMonsterIntoTable(monster);
        // The index must be told of the insert before it shows the new row.
        index().notifyDataSetChanged();
    }

    /** The names in the list on show, in order; the search filter runs on its own thread. */
    private void assertShown(String... names) {
        List<String> shown = new ArrayList<String>();
        // Up to 200 tries 10 ms apart. On timeout, assertEquals shows the expected list beside the
        // last one seen.
        for (int attempt = 0; attempt < 200; attempt++) {
            idle();
            Adapter adapter = index().listView.getAdapter();
            shown.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.add(((CampaignElement) adapter.getItem(i)).name);
            }
            if (shown.equals(Arrays.asList(names))) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(Arrays.asList(names), shown);
    }
}
