/*
 * Drives an encounter into the initiative tracker and checks each kind of roll line the tracker's
 * roller text receives. Each line is found with a regular expression, and its total is checked
 * against the range its dice and modifier allow. A DiceRoller made directly on the same text view
 * is then checked for advantage and disadvantage, which keep the higher or the lower of two d20s.
 * The clear button must then empty the text.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class DiceRollerTest extends AppTestBase {

    @Test
    public void attacksSavesChecksSkillsAndHitPointsRollIntoTheRollerAndClearEmptiesIt() {
        start();
        Monster ogre = new Monster();
        ogre.name = "Ogre";
        ogre.setAbilityScores(18, 8, 14, 5, 7, 7);
        ogre.hitDice.addDie(2, 10);
        Action club = new Action();
        club.name = "Club";
        club.displayType = Action.DISPLAY_DEFAULT;
        club.mainBonus = 5;
        club.dice.addDie(1, 8);
        club.damageBonus = 3;
        ogre.actions.add(club);
        manager().insertNewMonsterIntoTable(ogre);
        Encounter encounter = new Encounter();
        encounter.addMonster(ogre, 1);
        manager().insertNewEncounterIntoTable(encounter);

        activity.setInitiativeFragmentWithEncounter(encounter);
        DialogFragment roll = dialog("roll_initiative_dialog");
        // Rolling hit points is switched on before the encounter starts, so the tracker's health
        // shows the rolled value.
        click(view(roll.getDialog(), R.id.roll_hp_checkBox));
        assertTrue(((CheckBox) view(roll.getDialog(), R.id.roll_hp_checkBox)).isChecked());
        button(roll.getDialog(), POSITIVE);
        InitiativeFragment tracker = tracker();
        CreatureEntry entry = (CreatureEntry) tracker.initiativeLayout.getChildAt(0);
        // The range 6..24 follows from 2d10 + 4: 2 + 4 = 6 and 20 + 4 = 24.
        int hp = assertRoll("Ogre rolled \\(HP\\): (\\d+) \\(\\[\\d+\\]\\[\\d+\\]\\+4\\)", 6, 24);
        assertEquals(Integer.toString(hp), entry.health.getText().toString());

        click(entry.name);
        assertEquals(View.VISIBLE, entry.attackPreview.getVisibility());
        click(((EntryAttack) entry.attackPreview.getChildAt(0)).roll);
        assertEquals(View.VISIBLE, tracker.diceRollerSection.getVisibility());
        // A d20 + 5 to-hit roll gives 6..25.
        assertRoll("Ogre 1 rolled \\(Club\\): (\\d+) \\(\\[\\d+\\]\\+5\\) (\\d+) \\(\\[\\d+\\]\\+3\\)", 6, 25);
        // This is the same Club line as above, here capturing the damage total, d8 + 3, which
        // gives 4..11.
        assertRoll("Ogre 1 rolled \\(Club\\): \\d+ \\(\\[\\d+\\]\\+5\\) (\\d+) \\(\\[\\d+\\]\\+3\\)", 4, 11);

        click(entry.armor);
        choose("Roll Save...");
        choose("Strength");
        assertRoll("Ogre rolled \\(Str save\\): (-?\\d+) \\(\\[\\d+\\]\\+4\\)", 5, 24);
        click(entry.armor);
        choose("Roll Ability...");
        choose("Dexterity");
        // The ogre's -1 Dexterity modifier gives 0..19.
        assertRoll("Ogre rolled \\(Dexterity\\): (-?\\d+) \\(\\[\\d+\\]-1\\)", 0, 19);
        click(entry.armor);
        choose("Roll Skill...");
        choose("Athletics");
        assertRoll("Ogre rolled \\(Athletics\\): (-?\\d+) \\(\\[\\d+\\]\\+4\\)", 5, 24);

        DiceRoller roller = new DiceRoller(tracker.diceRollerText);
        roller.printActionRoll("Ogre 1", club, 1);
        // Advantage prints two d20s, so this pattern, unlike the one-die Club line above, matches
        // only the new line.
        assertKept("Ogre 1 rolled \\(Club\\): (\\d+) \\(\\[(\\d+)\\]\\[(\\d+)\\]\\+5\\) \\d+ \\(\\[\\d+\\]\\+3\\)", 5, 1);
        roller.printMonsterAbilityCheck(ogre, 0, 0, -1);
        // Disadvantage on the same Strength save keeps the lower die; the two-die pattern skips
        // the earlier one-die save line.
        assertKept("Ogre rolled \\(Str save\\): (\\d+) \\(\\[(\\d+)\\]\\[(\\d+)\\]\\+4\\)", 4, -1);

        click(tracker.clearRollerButton);
        assertEquals("", tracker.diceRollerText.getText().toString());
    }

    /** The roller holds a line of that form whose total is the higher (advantage 1) or lower (-1) d20 plus mod. */
    private void assertKept(String regex, int mod, int advantage) {
        // With (?m), ^ and $ match at each line of the roller text, so one whole line must match,
        // and find takes the first line that does.
        Matcher m = Pattern.compile("(?m)^" + regex + "$").matcher(tracker().diceRollerText.getText());
        assertTrue(tracker().diceRollerText.getText() + " lacks " + regex, m.find());
        int a = Integer.parseInt(m.group(2));
        int b = Integer.parseInt(m.group(3));
        // For example, dice 7 and 15 with mod 5 must show 20 with advantage and 12 with
        // disadvantage.
        assertEquals((advantage > 0 ? Math.max(a, b) : Math.min(a, b)) + mod, Integer.parseInt(m.group(1)));
    }

    /** The roller holds a line of that form whose first group lies in min..max. */
    private int assertRoll(String regex, int min, int max) {
        Matcher m = Pattern.compile("(?m)^" + regex + "$").matcher(tracker().diceRollerText.getText());
        assertTrue(tracker().diceRollerText.getText() + " lacks " + regex, m.find());
        int value = Integer.parseInt(m.group(1));
        assertTrue(value + " outside " + min + ".." + max, value >= min && value <= max);
        return value;
    }
}
