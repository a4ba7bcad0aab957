/*
 * Drives the end of an encounter through the UI and checks the experience that is awarded. Each
 * test stores players and an encounter through the data manager and rolls initiative for it on the
 * tracker. It then ends the encounter from the tracker's menu and works the experience dialog. The
 * helpers must run in that order: rollInitiative before endEncounter, and confirmLevelUp only
 * after apply, when someone has gained a level. restart reloads the app, so the checks that follow
 * it show what was stored rather than only what was held in memory.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EncounterExperienceTest extends AppTestBase {

    @Test
    public void endEncounterAwardsXPAndLevelsUpAndKeepsTheSettings() {
        start();
        Player ann = player("Ann", 250, true);
        player("Bo", 0, true);
        // Two players plus two ogres give the four tracker rows checked next.
        rollInitiative(encounter(monster("Ogre", 2, 20), 2));
        assertEquals(4, tracker().initiativeLayout.getChildCount());

        ApplyEncounterExperienceDialog xp = endEncounter();
        // 900 is the encounter's total; split over the 2 enabled players it gives 450 each.
        assertEquals("900", xp.experience.getText().toString());
        assertEquals("2", xp.playerCount.getText().toString());
        assertEquals("450", xp.finalExperience.getText().toString());
        // Checking the active-only box is kept as a setting, which is read back after the restart.
        click(xp.active);
        click(xp.apply);
        confirmLevelUp();
        assertEquals(0, tracker().initiativeLayout.getChildCount());

        // Restarting reloads from storage, so the values below prove they were saved.
        restart();
        assertTrue(manager().settingAwardXPToActiveOnly);
        assertFalse(manager().settingNoXP);
        Player saved = find(ann.dataId);
        // 250 + 450 = 700, which the test expects to be level 2.
        assertEquals(700, saved.experience);
        assertEquals(2, saved.level);
    }

    @Test
    public void offersToEndTheEncounterOnlyOnceEveryOpponentIsDead() {
        start();
        player("Ann", 0, true);
        rollInitiative(encounter(monster("Ogre", 2, 20), 2));
        List<InitiativeCreature> ogres = new ArrayList<InitiativeCreature>();
        // Only the creatures with identifier 1 are collected, which the test takes to be the two
        // ogres; the player's row is left out.
        for (InitiativeCreature c : tracker().initiativeData.creatureList) {
            if (c.identifier == 1) ogres.add(c);
        }

        kill(ogres.get(0));
        // With one ogre still alive, no end-encounter offer appears.
        assertNull(dialog("end_encounter_dialog"));
        kill(ogres.get(1));
        assertNotNull(dialog("end_encounter_dialog"));
    }

    @Test
    public void sharesXPAmongThePlayersAndGivesItToEnabledPlayersOnlyWhenThatBoxIsChecked() {
        start();
        Player ann = player("Ann", 0, true);
        Player bo = player("Bo", 0, true);
        Player cy = player("Cy", 0, false);
        Encounter ambush = encounter(monster("Ogre", 2, 20), 2);

        rollInitiative(ambush);
        ApplyEncounterExperienceDialog xp = endEncounter();
        // The count defaults to the 2 enabled players; Cy is disabled and not counted.
        assertEquals("2", xp.playerCount.getText().toString());
        assertEquals("450", xp.perPlayer.getText().toString());
        // Raising the count to 3 recomputes the share: 900 / 3 = 300, and the final amount follows
        // it.
        type(xp.playerCount, "3");
        assertEquals("300", xp.perPlayer.getText().toString());
        assertEquals("300", xp.finalExperience.getText().toString());
        // With the active-only box unchecked, apply gives the share to all three players, the
        // disabled Cy included.
        assertFalse(xp.active.isChecked());
        click(xp.apply);
        confirmLevelUp();
        assertEquals(300, ann.experience);
        assertEquals(300, bo.experience);
        assertEquals(300, cy.experience);

        // Rolling the same stored encounter again starts a fresh fight; the count is back at 2, so
        // each share is 450.
        rollInitiative(ambush);
        xp = endEncounter();
        // Active-only now: Ann and Bo go from 300 to 750, while Cy stays at 300.
        click(xp.active);
        click(xp.apply);
        assertEquals(750, ann.experience);
        assertEquals(750, bo.experience);
        assertEquals(300, cy.experience);

        rollInitiative(ambush);
        xp = endEncounter();
        // No XP leaves every total unchanged and is itself stored as a setting.
        click(xp.noXP);
        click(xp.apply);
        assertEquals(750, ann.experience);
        assertEquals(300, cy.experience);
        assertTrue(manager().settingNoXP);
    }

    @Test
    public void aLevelIsGainedAtTheXPThreshold() {
        start();
        Player ann = player("Ann", 850, true);
        Player bo = player("Bo", 849, true);
        // A single ogre is enough, because the award is typed over below.
        rollInitiative(encounter(monster("Ogre", 2, 20), 1));

        ApplyEncounterExperienceDialog xp = endEncounter();
        // Typing over the final amount sets what each player gets. Ann goes 850 + 50 = 900 and
        // reaches level 3; Bo goes 849 + 50 = 899 and stays at level 2, so only Ann is named in
        // the level-up message.
        type(xp.finalExperience, "50");
        click(xp.apply);
        Dialog levelUp = ShadowDialog.getLatestDialog();
        assertEquals("Ann has reached level 3",
                ((TextView) levelUp.findViewById(android.R.id.message)).getText().toString());
        assertEquals(3, ann.level);
        assertEquals(899, bo.experience);
        assertEquals(2, bo.level);
    }

    /**
     * Looks up a reloaded player by the id it was stored with; returns null when none matches.
     */
    private Player find(int id) {
        for (Player p : manager().campaignPlayerList) {
            if (p.dataId == id) return p;
        }
        return null;
    }

    private Player player(String name, int xp, boolean enabled) {
        // The level is derived from the starting XP, so each player begins consistent with it.
        Player p = new Player(name, "Fighter", Player.calculateLevelFromXP(xp), xp);
        p.enabled = enabled;
        manager().insertNewPlayerIntoTable(p);
        return p;
    }

    private Encounter encounter(Monster m, int count) {
        Encounter e = new Encounter();
        e.name = "Ambush";
        e.addMonster(m, count);
        manager().insertNewEncounterIntoTable(e);
        return e;
    }

    /**
     * Opens the tracker on the encounter and accepts the roll-initiative dialog as it stands.
     */
    private void rollInitiative(Encounter e) {
        activity.setInitiativeFragmentWithEncounter(e);
        DialogFragment roll = dialog("roll_initiative_dialog");
        button(roll.getDialog(), POSITIVE);
    }

    /**
     * Reaches the experience dialog through the tracker's menu and the end-encounter confirmation;
     * initiative must already have been rolled.
     */
    private ApplyEncounterExperienceDialog endEncounter() {
        click(tracker().delayButton);
        choose("End Encounter");
        SimpleTextDialog end = dialog("end_encounter_dialog");
        click(end.apply);
        return dialog("apply_experience_dialog");
    }

    private void confirmLevelUp() {
        // The latest dialog must be the level-up notice and still showing, or the assertion fails
        // before it is answered.
        Dialog levelUp = ShadowDialog.getLatestDialog();
        assertTrue(levelUp.isShowing());
        button(levelUp, POSITIVE);
    }

    private void kill(InitiativeCreature creature) {
        click(creature.entry.health);
        ModifyHealthDialog health = dialog("fragment_edit_name");
        // Entering the creature's whole current health with the dialog's preset choice brings it
        // to zero, which makes the mark-dead dialog appear; confirming it marks the creature dead.
        type(health.hp_change_text, Integer.toString(creature.currentHealth));
        button(health.getDialog(), POSITIVE);
        SimpleTextDialog dead = dialog("mark_dead_dialog");
        click(dead.apply);
    }
}
