/*
 * Checks that a monster comes back intact through the database across a restart, through a
 * full-data JSON export and import, through the monster JSON export, and from an XML compendium;
 * it also checks the CR text and skill values. goblinBoss builds one richly filled monster.
 * assertSameStats compares two monsters by their rendered stats and by action, reaction and
 * legendary-action text, so a difference in any shown field fails.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class MonsterTest extends AppTestBase {

    /**
     * Builds a default-display action with one die of the given size and a fixed damage bonus of
     * 2.
     */
    private static Action action(String name, String details, int bonus, int dieSize) {
        Action action = new Action();
        action.name = name;
        action.details = details;
        action.mainBonus = bonus;
        action.displayType = Action.DISPLAY_DEFAULT;
        action.addDie(1, dieSize);
        action.damageBonus = 2;
        return action;
    }

    /**
     * Fills each list a monster owns (one special ability, two actions, one reaction, one
     * legendary action and one note) so a round trip touches every related table.
     */
    private static Monster goblinBoss() {
        Monster monster = new Monster();
        monster.name = "Goblin Boss";
        monster.size = "Small";
        monster.type = "humanoid";
        monster.subtype = "goblinoid";
        monster.alignment = "neutral evil";
        monster.armorClass = 17;
        monster.hitPoints = 21;
        monster.hitDice.addDie(6, 6);
        monster.speed = "30 ft.";
        monster.setAbilityScores(10, 14, 10, 10, 8, 10);
        monster.saveProficiency[1] = true;
        monster.skillProficiency[16] = true;
        monster.skillBonus[16] = 2;
        monster.senses = "darkvision 60 ft.";
        monster.languages = "Common, Goblin";
        monster.challengeRating = 1;
        Action escape = new Action();
        escape.name = "Nimble Escape";
        escape.details = "Disengage or Hide as a bonus action.";
        monster.specialAbilities.add(escape);
        monster.actions.add(action("Scimitar", "Melee", 4, 6));
        monster.actions.add(action("Javelin", "Ranged", 2, 6));
        monster.reactions.add(action("Redirect Attack", "Swap places", 0, 4));
        monster.legendaryActions.add(action("Shout", "Rally", 3, 8));
        monster.addNote();
        monster.notes.get(0).name = "Lair";
        return monster;
    }

    /**
     * Compares rendered text rather than each field, plus the name and details of the one special
     * ability.
     */
    private static void assertSameStats(Monster expected, Monster actual) {
        assertEquals(expected.name, actual.name);
        assertEquals(expected.getEncounterStatsText(), actual.getEncounterStatsText());
        assertEquals(expected.getActionsAsString(), actual.getActionsAsString());
        assertEquals(expected.getReactionsAsString(), actual.getReactionsAsString());
        assertEquals(expected.getLegendaryActionsAsString(), actual.getLegendaryActionsAsString());
        assertEquals(1, actual.specialAbilities.size());
        assertEquals(expected.specialAbilities.get(0).name, actual.specialAbilities.get(0).name);
        assertEquals(expected.specialAbilities.get(0).details, actual.specialAbilities.get(0).details);
    }

    @Test
    public void savedMonsterWithActionsAndNotesLoadsBack() {
        start();
        Monster saved = goblinBoss();
        manager().insertNewMonsterIntoTable(saved);

        restart();
        assertEquals(1, manager().monsterList.size());
        Monster loaded = manager().monsterList.get(0);
        assertSameStats(saved, loaded);
        assertEquals(saved.dataId, loaded.dataId);
        // Five action rows follow from 1 special ability + 2 actions + 1 reaction + 1 legendary
        // action, all stored as actions.
        assertEquals(5, manager().actionList.size());
        assertTrue(manager().actionList.contains(loaded.reactions.get(0)));
        Action scimitar = new Action();
        // Reading the first action's row straight from the database by its dataId and comparing
        // map forms proves the stored row matches what the monster loaded.
        scimitar.setActionWithMap(manager().database.getDataForAction(Integer.toString(loaded.actions.get(0).dataId)));
        assertEquals(loaded.actions.get(0).getActionAsHashMap(true), scimitar.getActionAsHashMap(true));
        assertEquals(1, loaded.notes.size());
        assertEquals("Lair", loaded.notes.get(0).name);
    }

    @Test
    public void fullExportImportsBack() {
        start();
        Monster saved = goblinBoss();
        manager().insertNewMonsterIntoTable(saved);
        // The export is taken before the monster is removed, so the import must recreate it,
        // keeping the same dataId and its actions.
        String export = manager().exportAllDataAsJSONObject().toString();
        manager().removeMonsterFromTable(saved);

        activity.importAllData(export);

        restart();
        assertEquals(1, manager().monsterList.size());
        Monster loaded = manager().monsterList.get(0);
        assertSameStats(saved, loaded);
        assertEquals(saved.dataId, loaded.dataId);
        assertEquals(5, manager().actionList.size());
        assertEquals(1, loaded.notes.size());
        assertEquals("Lair", loaded.notes.get(0).name);
    }

    @Test
    public void verboseExportImportsBack() throws Exception {
        start();
        manager().insertNewMonsterIntoTable(goblinBoss());

        menu(5);
        ExportMonsterDialog exportDialog = dialog("export_monster_dialog");
        String export = ((TextView) view(exportDialog.getDialog(), R.id.copy_textView)).getText().toString();
        // For this input the import is expected to return false and to add a copy beside the
        // original, giving two monsters whose stats match.
        assertFalse(manager().importMonstersAsJSON(export, activity));

        restart();
        assertEquals(2, manager().monsterList.size());
        assertSameStats(manager().monsterList.get(0), manager().monsterList.get(1));
    }

    @Test
    public void compendiumOfTwoMonstersImports() throws Exception {
        start();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><compendium version=\"5\">"
                + "<monster><name>Goblin</name><size>S</size>"
                + "<type>humanoid (goblinoid), monster manual</type><alignment>neutral evil</alignment>"
                + "<ac>15 (leather armor, shield)</ac><hp>7 (2d6)</hp><speed>30 ft.</speed>"
                + "<str>8</str><dex>14</dex><con>10</con><int>10</int><wis>8</wis><cha>8</cha>"
                + "<skill>Stealth +6</skill><passive>9</passive><languages>Common, Goblin</languages>"
                + "<cr>1/4</cr>"
                + "<trait><name>Nimble Escape</name><text>Disengage or Hide.</text></trait>"
                + "<action><name>Scimitar</name><text>Melee Weapon Attack.</text>"
                + "<attack>Scimitar|4|1d6+2</attack></action>"
                + "<action><name>Shortbow</name><text>Ranged Weapon Attack.</text>"
                + "<attack>Shortbow|4|1d6+1d4</attack></action></monster>"
                + "<monster><name>Adult Red Dragon</name><size>H</size><type>dragon</type>"
                + "<ac>19</ac><hp>256 (19d12+133)</hp><str>27</str><dex>10</dex><con>25</con>"
                + "<int>16</int><wis>13</wis><cha>21</cha><save>Dex +6, Con +13</save><cr>17</cr>"
                + "<immune>fire</immune>"
                + "<legendary><name>Tail Attack</name><text>The dragon makes a tail attack.</text></legendary>"
                + "</monster></compendium>";
        // The assertions expect S and H expanded to Small and Huge, CR 1/4 stored as -4, passive 9
        // turned into 'passive Perception 9', and each attack's bonus and dice merged into the
        // action text, as in '+4 1d6 + 2'.
        assertFalse(manager().importMonstersAsXML(xml, activity));

        restart();
        assertEquals(2, manager().monsterList.size());
        Monster goblin = manager().monsterList.get(0);
        assertEquals("Goblin", goblin.name);
        assertEquals("Small", goblin.size);
        assertEquals("humanoid", goblin.type);
        assertEquals("goblinoid", goblin.subtype);
        assertEquals(15, goblin.armorClass);
        assertEquals(7, goblin.hitPoints);
        assertEquals("2d6", goblin.hitDice.getDiceAsText());
        assertEquals(-4, goblin.challengeRating);
        assertEquals("Stealth +6", goblin.getSkillsText());
        assertEquals("passive Perception 9", goblin.senses);
        assertEquals("Nimble Escape: Disengage or Hide.", goblin.getSpecialAbilitiesAsString());
        assertEquals("Scimitar: +4 1d6 + 2; Melee Weapon Attack.\nShortbow: +4 1d6 + 1d4; Ranged Weapon Attack.",
                goblin.getActionsAsString());
        Monster dragon = manager().monsterList.get(1);
        assertEquals("Huge", dragon.size);
        assertEquals(17, dragon.challengeRating);
        assertEquals("Dex +6, Con +13", dragon.getSavesText());
        assertEquals("fire", dragon.damageImmunity);
        assertEquals("Tail Attack", dragon.legendaryActions.get(0).name);
    }

    @Test
    public void crTextOfFractionsAndSkillValues() {
        Monster monster = new Monster();
        monster.challengeRating = -2;
        assertEquals("1/2", monster.getCRText());
        monster.challengeRating = -4;
        assertEquals("1/4", monster.getCRText());
        monster.challengeRating = -8;
        assertEquals("1/8", monster.getCRText());
        monster.challengeRating = 3;
        assertEquals("3", monster.getCRText());

        monster.setAbilityScores(10, 15, 10, 10, 9, 10);
        monster.proficiencyBonus = 3;
        // Among these scores only Dex 15 gives +2, so skill 16 uses Dex. Proficiency 3 makes it 5,
        // and the extra bonus of 1 makes it 6.
        assertEquals(2, monster.getSkillValue(16));
        monster.skillProficiency[16] = true;
        assertEquals(5, monster.getSkillValue(16));
        monster.skillBonus[16] = 1;
        assertEquals(6, monster.getSkillValue(16));
        // Skill 11 gives -1, which only Wis 9 can yield: floor((9 - 10) / 2) = -1. The modifier
        // rounds down; plain integer division would give 0.
        assertEquals(-1, monster.getSkillValue(11));
    }
}
