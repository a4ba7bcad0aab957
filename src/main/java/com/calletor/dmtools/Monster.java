package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A creature stat block: size and type, armor class, hit points and hit dice, the six ability
 * scores with save proficiencies and bonuses, the eighteen skills, resistances, senses, languages,
 * challenge rating, and its special abilities, actions, reactions and legendary actions. Player,
 * NPC and Trap build on it. It holds notes and treasures as a CampaignTreasureHolder.
 */
public class Monster extends CampaignTreasureHolder {

    String size, type, subtype, alignment, speed;
    String damageVulnerability, damageResistance, damageImmunity, conditionImmunity;
    String senses, languages;
    int armorClass, hitPoints, initiativeModifier, proficiencyBonus;
    // Whole ratings are stored as themselves; 1/2, 1/4 and 1/8 as -2, -4 and -8 (ChallengeRating).
    int challengeRating;
    DiceArray hitDice;

    int[] abilityScores = new int[6];
    boolean[] saveProficiency = new boolean[6];
    int[] saveBonus = new int[6];
    boolean[] skillProficiency = new boolean[18];
    int[] skillBonus = new int[18];

    List<Action> specialAbilities;
    List<Action> actions;
    List<Action> reactions;
    List<Action> legendaryActions;

    /**
     * Action ids read from a full JSON export, held until establishLinks can look them up, and
     * null at all other times.
     */
    List<Integer> specialAbilityQueue = null;
    List<Integer> actionQueue = null;
    List<Integer> reactionQueue = null;
    List<Integer> legendaryActionQueue = null;

    static final String[] abilityNames = { "Strength", "Dexterity", "Constitution",
            "Intelligence", "Wisdom", "Charisma" };
    // Same order as AbilityBonusDialog's list, which indexes skillProficiency and skillBonus.
    static final String[] skillNames = { "Acrobatics", "Animal Handling", "Arcana",
            "Athletics", "Deception", "History", "Insight", "Intimidation",
            "Investigation", "Medicine", "Nature", "Perception",
            "Performance", "Persuasion", "Religion", "Sleight of Hand",
            "Stealth", "Survival" };
    // The ability (index into abilityScores) each skill in skillNames is based on.
    static final int[] skillAbility = { 1, 4, 3, 0, 5, 3, 4, 5, 3, 4, 3, 4, 5, 5, 3, 1, 1, 4 };

    public Monster() {
        super();
        campaignCode = 0;
        size = "";
        type = "";
        subtype = "";
        alignment = "";
        speed = "";
        damageVulnerability = "";
        damageResistance = "";
        damageImmunity = "";
        conditionImmunity = "";
        senses = "";
        languages = "";
        armorClass = 10;
        hitPoints = 1;
        initiativeModifier = 0;
        proficiencyBonus = 2;
        challengeRating = 0;
        hitDice = new DiceArray();
        for (int i = 0; i < 6; i++) {
            abilityScores[i] = 10;
        }
        specialAbilities = new ArrayList<Action>();
        actions = new ArrayList<Action>();
        reactions = new ArrayList<Action>();
        legendaryActions = new ArrayList<Action>();
    }

    /**
     * Deep copy, for the editors' working copy and for "Duplicate". The actions are new objects
     * with their ids (and their sub-actions' ids) set to -1, so they are stored as rows of their
     * own and never share a row with the source. Notes and treasures are shared, in new lists.
     */
    public Monster(Monster monster) {
        super();
        updateMonsterFromMonster(monster);
        specialAbilities = copyActionsAsNew(monster.specialAbilities);
        actions = copyActionsAsNew(monster.actions);
        reactions = copyActionsAsNew(monster.reactions);
        legendaryActions = copyActionsAsNew(monster.legendaryActions);
    }

    /**
     * Takes every value of the given monster. Unlike the copy constructor the action, treasure
     * and note objects are shared with it; only the lists are new.
     */
    public void updateMonsterFromMonster(Monster monster) {
        dataId = monster.dataId;
        name = monster.name;
        campaignCode = monster.campaignCode;
        size = monster.size;
        type = monster.type;
        subtype = monster.subtype;
        alignment = monster.alignment;
        speed = monster.speed;
        damageVulnerability = monster.damageVulnerability;
        damageResistance = monster.damageResistance;
        damageImmunity = monster.damageImmunity;
        conditionImmunity = monster.conditionImmunity;
        senses = monster.senses;
        languages = monster.languages;
        armorClass = monster.armorClass;
        hitPoints = monster.hitPoints;
        initiativeModifier = monster.initiativeModifier;
        proficiencyBonus = monster.proficiencyBonus;
        challengeRating = monster.challengeRating;
        hitDice = new DiceArray(monster.hitDice);
        abilityScores = monster.abilityScores.clone();
        saveProficiency = monster.saveProficiency.clone();
        saveBonus = monster.saveBonus.clone();
        skillProficiency = monster.skillProficiency.clone();
        skillBonus = monster.skillBonus.clone();
        specialAbilities = new ArrayList<Action>(monster.specialAbilities);
        actions = new ArrayList<Action>(monster.actions);
        reactions = new ArrayList<Action>(monster.reactions);
        legendaryActions = new ArrayList<Action>(monster.legendaryActions);
        treasures = new ArrayList<Treasure>(monster.treasures);
        notes = new ArrayList<Note>(monster.notes);
    }

    private static List<Action> copyActionsAsNew(List<Action> source) {
        List<Action> copies = new ArrayList<Action>();
        for (int i = 0; i < source.size(); i++) {
            Action copy = new Action(source.get(i));
            clearActionIds(copy);
            copies.add(copy);
        }
        return copies;
    }

    private static void clearActionIds(Action action) {
        action.dataId = -1;
        for (int i = 0; i < action.advancedActions.size(); i++) {
            clearActionIds(action.advancedActions.get(i));
        }
    }

    //////////////////// RULES ////////////////////

    public void setAbilityScores(int strength, int dexterity, int constitution, int intelligence, int wisdom, int charisma) {
        abilityScores[0] = strength;
        abilityScores[1] = dexterity;
        abilityScores[2] = constitution;
        abilityScores[3] = intelligence;
        abilityScores[4] = wisdom;
        abilityScores[5] = charisma;
    }

    /**
     * The ability modifier, e.g. 14 gives +2 and 9 gives -1 (the same formula as the editor's Dex
     * button).
     */
    public int getAbilityMod(int ability) {
        return abilityScores[ability] / 2 - 5;
    }

    /**
     * What is added to a d20 for a saving throw: the ability modifier, the proficiency bonus when
     * proficient, and the extra save bonus.
     */
    public int getSaveValue(int ability) {
        int value = getAbilityMod(ability) + saveBonus[ability];
        if (saveProficiency[ability]) {
            value += proficiencyBonus;
        }
        return value;
    }

    /**
     * What is added to a d20 for a skill check: the modifier of the skill's ability, the
     * proficiency bonus when proficient, and the extra skill bonus.
     */
    public int getSkillValue(int skill) {
        int value = getAbilityMod(skillAbility[skill]) + skillBonus[skill];
        if (skillProficiency[skill]) {
            value += proficiencyBonus;
        }
        return value;
    }

    /**
     * Special abilities, actions, reactions and legendary actions in one new list (sub-actions
     * are reached through their parents).
     */
    public List<Action> getAllActions() {
        List<Action> all = new ArrayList<Action>();
        all.addAll(specialAbilities);
        all.addAll(actions);
        all.addAll(reactions);
        all.addAll(legendaryActions);
        return all;
    }

    //////////////////// TEXT ////////////////////

    public String getCRText() {
        if (challengeRating == -2)
            return "1/2";
        if (challengeRating == -4)
            return "1/4";
        if (challengeRating == -8)
            return "1/8";
        return Integer.toString(challengeRating);
    }

    /**
     * e.g. "Dex +5, Wis +3": each save that is proficient or has a bonus, with its full value.
     */
    public String getSavesText() {
        String text = "";
        for (int i = 0; i < 6; i++) {
            if (saveProficiency[i] || saveBonus[i] != 0) {
                if (text.length() > 0)
                    text += ", ";
                int value = getSaveValue(i);
                text += abilityNames[i].substring(0, 3) + " " + (value >= 0 ? "+" : "") + Integer.toString(value);
            }
        }
        return text;
    }

    /**
     * e.g. "Perception +4, Stealth +6": each skill that is proficient or has a bonus, with its full
     * value.
     */
    public String getSkillsText() {
        String text = "";
        for (int i = 0; i < 18; i++) {
            if (skillProficiency[i] || skillBonus[i] != 0) {
                if (text.length() > 0)
                    text += ", ";
                int value = getSkillValue(i);
                text += skillNames[i] + " " + (value >= 0 ? "+" : "") + Integer.toString(value);
            }
        }
        return text;
    }

    public String getSpecialAbilitiesAsString() {
        return getActionListAsString(specialAbilities);
    }

    public String getActionsAsString() {
        return getActionListAsString(actions);
    }

    public String getReactionsAsString() {
        return getActionListAsString(reactions);
    }

    public String getLegendaryActionsAsString() {
        return getActionListAsString(legendaryActions);
    }

    private static String getActionListAsString(List<Action> list) {
        String text = "";
        for (int i = 0; i < list.size(); i++) {
            if (text.length() > 0)
                text += "\n";
            text += list.get(i).getActionAndSubactionsAsText();
        }
        return text;
    }

    /**
     * The stat block shown in the index: type line, armor class, hit points, then the lines of
     * getBodyEntryText after the type line, and the challenge rating with its XP.
     */
    public String getEncounterStatsText() {
        String text = getTypeLineText();
        text += "\nArmor Class " + Integer.toString(armorClass);
        text += "\nHit Points " + Integer.toString(hitPoints);
        if (hitDice.size() > 0)
            text += " (" + hitDice.getDiceAsText() + ")";
        text += getDetailText();
        text += "\nChallenge " + getCRText() + " (" + Integer.toString(ChallengeRating.experience(challengeRating)) + " XP)";
        return text;
    }

    /**
     * The stat block shown in the initiative tracker, whose entry shows health and armor class
     * apart: type line, speed, ability scores, saves, skills, resistances, senses and languages.
     */
    public String getBodyEntryText() {
        return getTypeLineText() + getDetailText();
    }

    // e.g. "Medium humanoid (goblinoid), neutral evil"
    private String getTypeLineText() {
        String text = size;
        if (type.length() > 0)
            text += (text.length() > 0 ? " " : "") + type;
        if (subtype.length() > 0)
            text += (text.length() > 0 ? " " : "") + "(" + subtype + ")";
        if (alignment.length() > 0)
            text += (text.length() > 0 ? ", " : "") + alignment;
        return text;
    }

    // Each line starts with a line break; empty entries are left out.
    private String getDetailText() {
        String text = "";
        if (speed.length() > 0)
            text += "\nSpeed " + speed;
        text += "\n";
        for (int i = 0; i < 6; i++) {
            int mod = getAbilityMod(i);
            if (i == 3)
                text += "\n";
            else if (i > 0)
                text += "  ";
            text += abilityNames[i].substring(0, 3).toUpperCase() + " " + Integer.toString(abilityScores[i])
                    + " (" + (mod >= 0 ? "+" : "") + Integer.toString(mod) + ")";
        }
        String saves = getSavesText();
        if (saves.length() > 0)
            text += "\nSaving Throws " + saves;
        String skills = getSkillsText();
        if (skills.length() > 0)
            text += "\nSkills " + skills;
        if (damageVulnerability.length() > 0)
            text += "\nDamage Vulnerabilities " + damageVulnerability;
        if (damageResistance.length() > 0)
            text += "\nDamage Resistances " + damageResistance;
        if (damageImmunity.length() > 0)
            text += "\nDamage Immunities " + damageImmunity;
        if (conditionImmunity.length() > 0)
            text += "\nCondition Immunities " + conditionImmunity;
        if (senses.length() > 0)
            text += "\nSenses " + senses;
        if (languages.length() > 0)
            text += "\nLanguages " + languages;
        return text;
    }

    /**
     * Codes 0 to 15: name, size, type, subtype, alignment, armor class, hit points, speed, damage
     * vulnerabilities, damage resistances, damage immunities, condition immunities, senses,
     * languages, challenge rating, proficiency bonus. Player answers 16 to 18; any other code
     * gives "".
     */
    public String getInfoTextByCode(int infoCode) {
        switch (infoCode) {
            case 0: return name;
            case 1: return size;
            case 2: return type;
            case 3: return subtype;
            case 4: return alignment;
            case 5: return Integer.toString(armorClass);
            case 6: return Integer.toString(hitPoints);
            case 7: return speed;
            case 8: return damageVulnerability;
            case 9: return damageResistance;
            case 10: return damageImmunity;
            case 11: return conditionImmunity;
            case 12: return senses;
            case 13: return languages;
            case 14: return getCRText();
            case 15: return Integer.toString(proficiencyBonus);
            default: return "";
        }
    }

    /**
     * The input is matched against lowercased text, so the caller passes it in lowercase (the
     * index and select dialogs lowercase the query).
     */
    public boolean containsText(String input) {
        return name.toLowerCase().contains(input)
                || size.toLowerCase().contains(input)
                || type.toLowerCase().contains(input)
                || subtype.toLowerCase().contains(input)
                || alignment.toLowerCase().contains(input);
    }

    /**
     * As Trap.compare: the other monster's value against this one's, so a positive result ranks
     * the other higher; code 14 ranks by challenge rating with 0 below 1/8, any other code compares
     * getInfoTextByCode text. reverseDirection flips the sign.
     */
    public int compare(Monster monster, int infoCode, boolean reverseDirection) {
        int direction = 1;
        if (reverseDirection) {
            direction = -1;
        }

        if (infoCode != 14) {
            return direction * (monster.getInfoTextByCode(infoCode).compareTo(getInfoTextByCode(infoCode)));
        }
        else {
            int myCR = challengeRating;
            if (myCR == 0)
                myCR = -10;
            int otherCR = monster.challengeRating;
            if (otherCR == 0)
                otherCR = -10;
            return direction * (otherCR - myCR);
        }
    }

    //////////////////// NOTES ////////////////////

    public void addNote() {
        addNote(new Note(), 1);
    }

    @Override
    public int getCampaignObjectCode() {
        return 1;
    }

    //////////////////// STORAGE ////////////////////

    /**
     * One entry per monsterlist column of DBTools.onCreate (78 with dataId, which is written only
     * for an update). Lists of ids are count-first with "\u22a0" as CampaignObject writes them;
     * the actions column holds the actions list followed by the reactions list, e.g. "2⊠5⊠9⊠1⊠12"
     * for actions 5 and 9 and reaction 12, since the table has no reactions column.
     */
    public HashMap<String, String> getMonsterAsHashMap(boolean forUpdate) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        if (forUpdate)
            dataMap.put("dataId", Integer.toString(dataId));
        dataMap.put("name", name);
        dataMap.put("size", size);
        dataMap.put("type", type);
        dataMap.put("subtype", subtype);
        dataMap.put("alignment", alignment);
        dataMap.put("initiativeModifier", Integer.toString(initiativeModifier));
        dataMap.put("armorClass", Integer.toString(armorClass));
        dataMap.put("hitPoints", Integer.toString(hitPoints));
        dataMap.put("hitDice", hitDice.print("\u22a0"));
        dataMap.put("speed", speed);
        // Column suffixes run from 1, as DBTools names them.
        for (int i = 0; i < 6; i++) {
            dataMap.put("abilityScores" + Integer.toString(i + 1), Integer.toString(abilityScores[i]));
            dataMap.put("saveProficiency" + Integer.toString(i + 1), (saveProficiency[i] ? "1" : "0"));
            dataMap.put("saveBonus" + Integer.toString(i + 1), Integer.toString(saveBonus[i]));
        }
        for (int i = 0; i < 18; i++) {
            dataMap.put("skillProficiency" + Integer.toString(i + 1), (skillProficiency[i] ? "1" : "0"));
            dataMap.put("skillBonus" + Integer.toString(i + 1), Integer.toString(skillBonus[i]));
        }
        dataMap.put("damageVulnerability", damageVulnerability);
        dataMap.put("damageResistance", damageResistance);
        dataMap.put("damageImmunity", damageImmunity);
        dataMap.put("conditionImmunity", conditionImmunity);
        dataMap.put("senses", senses);
        dataMap.put("languages", languages);
        dataMap.put("challengeRating", Integer.toString(challengeRating));
        dataMap.put("proficiencyBonus", Integer.toString(proficiencyBonus));
        dataMap.put("specialAbilities", getActionCodesAsString(specialAbilities, "\u22a0"));
        dataMap.put("actions", getActionCodesAsString(actions, "\u22a0") + "\u22a0" + getActionCodesAsString(reactions, "\u22a0"));
        dataMap.put("legendaryActions", getActionCodesAsString(legendaryActions, "\u22a0"));
        dataMap.put("treasures", getTreasureCodesAsString("\u22a0"));
        dataMap.put("notes", getNoteCodesAsString("\u22a0"));
        return dataMap;
    }

    /**
     * Reads a full monsterlist row (78 entries, as getMonsterAsHashMap(true) writes it); any other
     * size leaves the monster unchanged. Action, treasure and note ids are resolved against the
     * loaded lists; unknown ids are skipped.
     */
    public void setMonsterWithMap(HashMap<String, String> data, List<Action> actionList, List<Treasure> treasureList, List<Note> noteList) {
        if (data.size() == 78) {
            dataId = safeParseInt(data.get("dataId"));
            name = data.get("name");
            size = data.get("size");
            type = data.get("type");
            subtype = data.get("subtype");
            alignment = data.get("alignment");
            initiativeModifier = safeParseInt(data.get("initiativeModifier"));
            armorClass = safeParseInt(data.get("armorClass"));
            hitPoints = safeParseInt(data.get("hitPoints"));
            // Count first, then number and size of each die, as DiceArray.print writes it.
            hitDice = new DiceArray();
            String[] diceList = data.get("hitDice").split("\u22a0");
            int diceCount = safeParseInt(diceList[0]);
            if (diceList.length == diceCount * 2 + 1) {
                for (int i = 0; i < diceCount; i++) {
                    hitDice.addDie(safeParseInt(diceList[i * 2 + 1]), safeParseInt(diceList[i * 2 + 2]));
                }
            }
            speed = data.get("speed");
            for (int i = 0; i < 6; i++) {
                abilityScores[i] = safeParseInt(data.get("abilityScores" + Integer.toString(i + 1)));
                saveProficiency[i] = "1".equals(data.get("saveProficiency" + Integer.toString(i + 1)));
                saveBonus[i] = safeParseInt(data.get("saveBonus" + Integer.toString(i + 1)));
            }
            for (int i = 0; i < 18; i++) {
                skillProficiency[i] = "1".equals(data.get("skillProficiency" + Integer.toString(i + 1)));
                skillBonus[i] = safeParseInt(data.get("skillBonus" + Integer.toString(i + 1)));
            }
            damageVulnerability = data.get("damageVulnerability");
            damageResistance = data.get("damageResistance");
            damageImmunity = data.get("damageImmunity");
            conditionImmunity = data.get("conditionImmunity");
            senses = data.get("senses");
            languages = data.get("languages");
            challengeRating = safeParseInt(data.get("challengeRating"));
            proficiencyBonus = safeParseInt(data.get("proficiencyBonus"));
            specialAbilities = getActionsWithCodesString(data.get("specialAbilities"), "\u22a0", 0, actionList);
            actions = getActionsWithCodesString(data.get("actions"), "\u22a0", 0, actionList);
            reactions = getActionsWithCodesString(data.get("actions"), "\u22a0", 1, actionList);
            legendaryActions = getActionsWithCodesString(data.get("legendaryActions"), "\u22a0", 0, actionList);
            treasures = new ArrayList<Treasure>();
            setTreasureWithString(data.get("treasures"), "\u22a0", treasureList);
            setNotesWithCodesString(data.get("notes"), "\u22a0", noteList);
        }
    }

    // Count first, then the ids, e.g. "2⊠5⊠9"
    private static String getActionCodesAsString(List<Action> list, String deliminator) {
        String print = Integer.toString(list.size());
        for (int i = 0; i < list.size(); i++) {
            print += deliminator + Integer.toString(list.get(i).dataId);
        }
        return print;
    }

    /**
     * Reads the count-first list at position segment of codes (0 for the first; the actions column
     * holds two) and returns the actions of actionList with those ids, in order. A list whose count
     * runs past the end of the string gives no actions.
     */
    private static List<Action> getActionsWithCodesString(String codes, String deliminator, int segment, List<Action> actionList) {
        List<Action> list = new ArrayList<Action>();
        if (codes.length() > 0) {
            String[] codeList = codes.split(deliminator);
            int start = 0;
            for (int s = 0; s < segment && start < codeList.length; s++) {
                start += safeParseInt(codeList[start]) + 1;
            }
            if (start < codeList.length) {
                int count = safeParseInt(codeList[start]);
                if (start + count < codeList.length) {
                    for (int i = 0; i < count; i++) {
                        int id = safeParseInt(codeList[start + 1 + i]);
                        for (int j = 0; j < actionList.size(); j++) {
                            if (actionList.get(j).dataId == id) {
                                list.add(actionList.get(j));
                                j = actionList.size();
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Resolves queued note and treasure ids (through the parent) and queued action ids once the
     * DataManager holds every action; unknown ids are skipped and the queues cleared.
     */
    @Override
    public void establishLinks(DataManager dataManager) {
        super.establishLinks(dataManager);
        if (specialAbilityQueue != null) {
            specialAbilities.addAll(getActionsFromQueue(specialAbilityQueue, dataManager));
            specialAbilityQueue = null;
        }
        if (actionQueue != null) {
            actions.addAll(getActionsFromQueue(actionQueue, dataManager));
            actionQueue = null;
        }
        if (reactionQueue != null) {
            reactions.addAll(getActionsFromQueue(reactionQueue, dataManager));
            reactionQueue = null;
        }
        if (legendaryActionQueue != null) {
            legendaryActions.addAll(getActionsFromQueue(legendaryActionQueue, dataManager));
            legendaryActionQueue = null;
        }
    }

    private static List<Action> getActionsFromQueue(List<Integer> queue, DataManager dataManager) {
        List<Action> list = new ArrayList<Action>();
        for (int i = 0; i < queue.size(); i++) {
            Action action = dataManager.getActionById(queue.get(i).intValue());
            if (action != null)
                list.add(action);
        }
        return list;
    }

    //////////////////// JSON (FULL EXPORT) ////////////////////

    /**
     * Every value as a string under its column name, the id under "monsterId", the five arrays and
     * the hit dice as JSON arrays, and the action, treasure and note lists as arrays of ids (left
     * out when empty). Returns null if any put fails.
     */
    public JSONObject getMonsterAsJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("monsterId", Integer.toString(dataId));
            jsonObject.put("name", name);
            jsonObject.put("size", size);
            jsonObject.put("type", type);
            jsonObject.put("subtype", subtype);
            jsonObject.put("alignment", alignment);
            jsonObject.put("initiativeModifier", Integer.toString(initiativeModifier));
            jsonObject.put("armorClass", Integer.toString(armorClass));
            jsonObject.put("hitPoints", Integer.toString(hitPoints));
            jsonObject.put("hitDice", hitDice.getDiceArrayAsJSONArray());
            jsonObject.put("speed", speed);
            JSONArray scoreArray = new JSONArray();
            JSONArray saveProficiencyArray = new JSONArray();
            JSONArray saveBonusArray = new JSONArray();
            for (int i = 0; i < 6; i++) {
                scoreArray.put(Integer.toString(abilityScores[i]));
                saveProficiencyArray.put(Boolean.toString(saveProficiency[i]));
                saveBonusArray.put(Integer.toString(saveBonus[i]));
            }
            jsonObject.put("abilityScores", scoreArray);
            jsonObject.put("saveProficiency", saveProficiencyArray);
            jsonObject.put("saveBonus", saveBonusArray);
            JSONArray skillProficiencyArray = new JSONArray();
            JSONArray skillBonusArray = new JSONArray();
            for (int i = 0; i < 18; i++) {
                skillProficiencyArray.put(Boolean.toString(skillProficiency[i]));
                skillBonusArray.put(Integer.toString(skillBonus[i]));
            }
            jsonObject.put("skillProficiency", skillProficiencyArray);
            jsonObject.put("skillBonus", skillBonusArray);
            jsonObject.put("damageVulnerability", damageVulnerability);
            jsonObject.put("damageResistance", damageResistance);
            jsonObject.put("damageImmunity", damageImmunity);
            jsonObject.put("conditionImmunity", conditionImmunity);
            jsonObject.put("senses", senses);
            jsonObject.put("languages", languages);
            jsonObject.put("challengeRating", Integer.toString(challengeRating));
            jsonObject.put("proficiencyBonus", Integer.toString(proficiencyBonus));
            putActionIds(jsonObject, "specialAbilities", specialAbilities);
            putActionIds(jsonObject, "actions", actions);
            putActionIds(jsonObject, "reactions", reactions);
            putActionIds(jsonObject, "legendaryActions", legendaryActions);
            if (treasures.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < treasures.size(); i++)
                    array.put(Integer.toString(treasures.get(i).dataId));
                jsonObject.put("treasures", array);
            }
            if (notes.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < notes.size(); i++)
                    array.put(Integer.toString(notes.get(i).dataId));
                jsonObject.put("notes", array);
            }
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    private static void putActionIds(JSONObject jsonObject, String key, List<Action> list) throws JSONException {
        if (list.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++)
                array.put(Integer.toString(list.get(i).dataId));
            jsonObject.put(key, array);
        }
    }

    /**
     * Reads what getMonsterAsJSONObject writes, except the id. Action, treasure and note ids are
     * queued for establishLinks. Returns false when a value is missing or not a number.
     */
    public boolean setMonsterValuesFromJSONObject(JSONObject jsonObject) {
        boolean success = false;
        if (jsonObject == null)
            return success;
        try {
            name = jsonObject.getString("name");
            size = jsonObject.getString("size");
            type = jsonObject.getString("type");
            subtype = jsonObject.getString("subtype");
            alignment = jsonObject.getString("alignment");
            initiativeModifier = Integer.parseInt(jsonObject.getString("initiativeModifier"));
            armorClass = Integer.parseInt(jsonObject.getString("armorClass"));
            hitPoints = Integer.parseInt(jsonObject.getString("hitPoints"));
            hitDice = new DiceArray();
            JSONArray diceArray = jsonObject.optJSONArray("hitDice");
            if (diceArray != null) {
                for (int i = 0; i < diceArray.length(); i++) {
                    JSONObject dieObject = diceArray.getJSONObject(i);
                    hitDice.addDie(Integer.parseInt(dieObject.getString("number")), Integer.parseInt(dieObject.getString("size")));
                }
            }
            speed = jsonObject.getString("speed");
            JSONArray scoreArray = jsonObject.getJSONArray("abilityScores");
            JSONArray saveProficiencyArray = jsonObject.getJSONArray("saveProficiency");
            JSONArray saveBonusArray = jsonObject.getJSONArray("saveBonus");
            for (int i = 0; i < 6; i++) {
                abilityScores[i] = Integer.parseInt(scoreArray.getString(i));
                saveProficiency[i] = saveProficiencyArray.getString(i).equalsIgnoreCase("true");
                saveBonus[i] = Integer.parseInt(saveBonusArray.getString(i));
            }
            JSONArray skillProficiencyArray = jsonObject.getJSONArray("skillProficiency");
            JSONArray skillBonusArray = jsonObject.getJSONArray("skillBonus");
            for (int i = 0; i < 18; i++) {
                skillProficiency[i] = skillProficiencyArray.getString(i).equalsIgnoreCase("true");
                skillBonus[i] = Integer.parseInt(skillBonusArray.getString(i));
            }
            damageVulnerability = jsonObject.getString("damageVulnerability");
            damageResistance = jsonObject.getString("damageResistance");
            damageImmunity = jsonObject.getString("damageImmunity");
            conditionImmunity = jsonObject.getString("conditionImmunity");
            senses = jsonObject.getString("senses");
            languages = jsonObject.getString("languages");
            challengeRating = Integer.parseInt(jsonObject.getString("challengeRating"));
            proficiencyBonus = Integer.parseInt(jsonObject.getString("proficiencyBonus"));
            specialAbilityQueue = getIdQueue(jsonObject.optJSONArray("specialAbilities"));
            actionQueue = getIdQueue(jsonObject.optJSONArray("actions"));
            reactionQueue = getIdQueue(jsonObject.optJSONArray("reactions"));
            legendaryActionQueue = getIdQueue(jsonObject.optJSONArray("legendaryActions"));
            treasureQueue = getIdQueue(jsonObject.optJSONArray("treasures"));
            noteQueue = getIdQueue(jsonObject.optJSONArray("notes"));
            success = true;
        } catch (Exception e) {}
        return success;
    }

    // null for a missing or empty array; ids that do not parse are skipped
    private static List<Integer> getIdQueue(JSONArray array) {
        List<Integer> queue = null;
        if (array != null && array.length() > 0) {
            queue = new ArrayList<Integer>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    queue.add(Integer.parseInt(array.getString(i)));
                } catch (Exception e) {}
            }
        }
        return queue;
    }

    /**
     * Returns null for a null or empty object, a missing or non-numeric monsterId, or values that
     * fail to load.
     */
    public static Monster createMonsterFromJSONObject(JSONObject jsonObject) {
        Monster newMonster = null;
        if (jsonObject != null && jsonObject.length() != 0) {
            newMonster = new Monster();
            try {
                newMonster.dataId = Integer.parseInt(jsonObject.getString("monsterId"));
                if (!newMonster.setMonsterValuesFromJSONObject(jsonObject))
                    newMonster = null;
            } catch (Exception e) {
                newMonster = null;
            }
        }
        return newMonster;
    }

    //////////////////// JSON (5E SRD MONSTER FORM) ////////////////////

    /**
     * The monster in the public 5e SRD monster JSON form: name, size, type, subtype, alignment,
     * armor_class, hit_points, hit_dice, speed, strength to charisma, a key such as "dexterity_save"
     * for each listed save and such as "sleight_of_hand" for each listed skill (full values),
     * damage_vulnerabilities, damage_resistances, damage_immunities, condition_immunities, senses,
     * languages, challenge_rating (0.5, 0.25, 0.125 for fractions), proficiency_bonus, and the
     * special_abilities, actions, reactions and legendary_actions arrays (Action.getActionAsJSON).
     */
    public JSONObject getMonsterAsVerboseJSON() {
        JSONObject monsterObject = new JSONObject();
        try {
            monsterObject.put("name", name);
            monsterObject.put("size", size);
            monsterObject.put("type", type);
            monsterObject.put("subtype", subtype);
            monsterObject.put("alignment", alignment);
            monsterObject.put("armor_class", armorClass);
            monsterObject.put("hit_points", hitPoints);
            monsterObject.put("hit_dice", hitDice.getDiceAsText());
            monsterObject.put("speed", speed);
            for (int i = 0; i < 6; i++) {
                monsterObject.put(abilityNames[i].toLowerCase(), abilityScores[i]);
            }
            for (int i = 0; i < 6; i++) {
                if (saveProficiency[i] || saveBonus[i] != 0)
                    monsterObject.put(abilityNames[i].toLowerCase() + "_save", getSaveValue(i));
            }
            for (int i = 0; i < 18; i++) {
                if (skillProficiency[i] || skillBonus[i] != 0)
                    monsterObject.put(skillNames[i].toLowerCase().replace(" ", "_"), getSkillValue(i));
            }
            monsterObject.put("damage_vulnerabilities", damageVulnerability);
            monsterObject.put("damage_resistances", damageResistance);
            monsterObject.put("damage_immunities", damageImmunity);
            monsterObject.put("condition_immunities", conditionImmunity);
            monsterObject.put("senses", senses);
            monsterObject.put("languages", languages);
            if (challengeRating < 0)
                monsterObject.put("challenge_rating", -1.0 / challengeRating);
            else
                monsterObject.put("challenge_rating", challengeRating);
            monsterObject.put("proficiency_bonus", proficiencyBonus);
            putActionsAsJSON(monsterObject, "special_abilities", specialAbilities);
            putActionsAsJSON(monsterObject, "actions", actions);
            putActionsAsJSON(monsterObject, "reactions", reactions);
            putActionsAsJSON(monsterObject, "legendary_actions", legendaryActions);
        } catch (JSONException e) {}
        return monsterObject;
    }

    private static void putActionsAsJSON(JSONObject monsterObject, String key, List<Action> list) throws JSONException {
        if (list.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++)
                array.put(list.get(i).getActionAsJSON());
            monsterObject.put(key, array);
        }
    }

    /**
     * Reads one monster in the form getMonsterAsVerboseJSON writes (the public 5e SRD monster
     * JSON). Only "name" is required. A listed save or skill is taken as proficient, with any
     * difference from the ability modifier plus proficiency bonus kept as its bonus; without
     * proficiency_bonus the bonus follows the challenge rating. Returns true when there was an
     * issue (no name, or a value of the wrong kind).
     */
    public boolean importMonsterAsJSONObject(JSONObject monsterObject) {
        boolean issue = false;
        try {
            name = monsterObject.getString("name");
            size = monsterObject.optString("size", size);
            type = monsterObject.optString("type", type);
            subtype = monsterObject.optString("subtype", subtype);
            alignment = monsterObject.optString("alignment", alignment);
            armorClass = monsterObject.optInt("armor_class", armorClass);
            hitPoints = monsterObject.optInt("hit_points", hitPoints);
            if (monsterObject.has("hit_dice"))
                hitDice = getDiceFromText(monsterObject.getString("hit_dice"));
            speed = monsterObject.optString("speed", speed);
            for (int i = 0; i < 6; i++) {
                abilityScores[i] = monsterObject.optInt(abilityNames[i].toLowerCase(), abilityScores[i]);
            }
            initiativeModifier = getAbilityMod(1);
            damageVulnerability = monsterObject.optString("damage_vulnerabilities", damageVulnerability);
            damageResistance = monsterObject.optString("damage_resistances", damageResistance);
            damageImmunity = monsterObject.optString("damage_immunities", damageImmunity);
            conditionImmunity = monsterObject.optString("condition_immunities", conditionImmunity);
            senses = monsterObject.optString("senses", senses);
            languages = monsterObject.optString("languages", languages);
            if (monsterObject.has("challenge_rating")) {
                Object cr = monsterObject.get("challenge_rating");
                if (cr instanceof Number)
                    challengeRating = ChallengeRating.floatToCRCode(((Number) cr).floatValue());
                else
                    challengeRating = ChallengeRating.stringToCRCode(cr.toString());
            }
            proficiencyBonus = monsterObject.optInt("proficiency_bonus", getProficiencyBonusForCR(challengeRating));
            for (int i = 0; i < 6; i++) {
                String key = abilityNames[i].toLowerCase() + "_save";
                if (!monsterObject.isNull(key)) {
                    saveProficiency[i] = true;
                    saveBonus[i] = monsterObject.optInt(key) - getAbilityMod(i) - proficiencyBonus;
                }
            }
            for (int i = 0; i < 18; i++) {
                String key = skillNames[i].toLowerCase().replace(" ", "_");
                if (!monsterObject.isNull(key)) {
                    skillProficiency[i] = true;
                    skillBonus[i] = monsterObject.optInt(key) - getAbilityMod(skillAbility[i]) - proficiencyBonus;
                }
            }
            specialAbilities.addAll(getActionsFromJSON(monsterObject.optJSONArray("special_abilities")));
            actions.addAll(getActionsFromJSON(monsterObject.optJSONArray("actions")));
            reactions.addAll(getActionsFromJSON(monsterObject.optJSONArray("reactions")));
            legendaryActions.addAll(getActionsFromJSON(monsterObject.optJSONArray("legendary_actions")));
        } catch (Exception e) {
            issue = true;
        }
        return issue;
    }

    private static List<Action> getActionsFromJSON(JSONArray array) throws JSONException {
        List<Action> list = new ArrayList<Action>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Action action = new Action();
                action.setActionWithJSON(array.getJSONObject(i));
                list.add(action);
            }
        }
        return list;
    }

    // The 5e proficiency bonus for a challenge rating: +2 up to CR 4 (and for fractions), +3 from
    // CR 5, +4 from CR 9 and so on.
    private static int getProficiencyBonusForCR(int cr) {
        return (Math.max(cr, 1) - 1) / 4 + 2;
    }

    // Every "NdS" in the text, e.g. "18d10 + 36" gives 18d10 and "2d10 + 1d8" gives two groups
    private static DiceArray getDiceFromText(String text) {
        DiceArray dice = new DiceArray();
        Matcher matcher = Pattern.compile("(\\d+)\\s*d\\s*(\\d+)").matcher(text);
        while (matcher.find()) {
            dice.addDie(safeParseInt(matcher.group(1)), safeParseInt(matcher.group(2)));
        }
        return dice;
    }

    //////////////////// XML (COMPENDIUM) ////////////////////

    /**
     * Reads one monster element of a compendium XML document, as XML.toJSONObject gives it: name,
     * size (T, S, M, L, H or G), type (e.g. "humanoid (goblinoid), monster manual"), alignment,
     * ac and hp (e.g. "135 (18d10+36)"), speed, str to cha, save and skill (e.g. "Con +6, History
     * +12", taken as proficient as in the JSON import), resist, vulnerable, immune,
     * conditionImmune, senses, passive (added to senses as passive Perception), languages, cr,
     * and trait, action, legendary and reaction elements (Action.setActionFromXMLObject). Returns
     * true when there was an issue.
     */
    public boolean importMonsterAsXMLObject(JSONObject xmlObject) {
        boolean issue = false;
        try {
            name = getXMLText(xmlObject, "name");
            String[] sizeNames = { "Tiny", "Small", "Medium", "Large", "Huge", "Gargantuan" };
            size = getXMLText(xmlObject, "size");
            for (int i = 0; i < sizeNames.length; i++) {
                if (size.equalsIgnoreCase(sizeNames[i].substring(0, 1)))
                    size = sizeNames[i];
            }
            // The text after a comma names the source book.
            String typeText = getXMLText(xmlObject, "type");
            if (typeText.contains(","))
                typeText = typeText.substring(0, typeText.indexOf(","));
            if (typeText.contains("(") && typeText.contains(")")) {
                subtype = typeText.substring(typeText.indexOf("(") + 1, typeText.indexOf(")")).trim();
                typeText = typeText.substring(0, typeText.indexOf("("));
            }
            type = typeText.trim();
            alignment = getXMLText(xmlObject, "alignment");
            armorClass = safeParseInt(getXMLText(xmlObject, "ac").split(" ")[0]);
            String hpText = getXMLText(xmlObject, "hp");
            hitPoints = safeParseInt(hpText.split(" ")[0]);
            if (hpText.contains("("))
                hitDice = getDiceFromText(hpText.substring(hpText.indexOf("(")));
            speed = getXMLText(xmlObject, "speed");
            String[] scoreKeys = { "str", "dex", "con", "int", "wis", "cha" };
            for (int i = 0; i < 6; i++) {
                abilityScores[i] = safeParseInt(getXMLText(xmlObject, scoreKeys[i]));
            }
            initiativeModifier = getAbilityMod(1);
            damageResistance = getXMLText(xmlObject, "resist");
            damageVulnerability = getXMLText(xmlObject, "vulnerable");
            damageImmunity = getXMLText(xmlObject, "immune");
            conditionImmunity = getXMLText(xmlObject, "conditionImmune");
            senses = getXMLText(xmlObject, "senses");
            String passive = getXMLText(xmlObject, "passive");
            if (passive.length() > 0)
                senses += (senses.length() > 0 ? ", " : "") + "passive Perception " + passive;
            languages = getXMLText(xmlObject, "languages");
            challengeRating = ChallengeRating.stringToCRCode(getXMLText(xmlObject, "cr"));
            proficiencyBonus = getProficiencyBonusForCR(challengeRating);

            // Each entry is a name followed by its value, e.g. "Con +6"
            String[] saveList = getXMLText(xmlObject, "save").split(",");
            for (int j = 0; j < saveList.length; j++) {
                String entry = saveList[j].trim();
                if (entry.contains(" ")) {
                    String entryName = entry.substring(0, entry.lastIndexOf(" ")).trim();
                    int value = safeParseInt(entry.substring(entry.lastIndexOf(" ") + 1));
                    for (int i = 0; i < 6; i++) {
                        if (entryName.equalsIgnoreCase(abilityNames[i].substring(0, 3)) || entryName.equalsIgnoreCase(abilityNames[i])) {
                            saveProficiency[i] = true;
                            saveBonus[i] = value - getAbilityMod(i) - proficiencyBonus;
                        }
                    }
                }
            }
            String[] skillList = getXMLText(xmlObject, "skill").split(",");
            for (int j = 0; j < skillList.length; j++) {
                String entry = skillList[j].trim();
                if (entry.contains(" ")) {
                    String entryName = entry.substring(0, entry.lastIndexOf(" ")).trim();
                    int value = safeParseInt(entry.substring(entry.lastIndexOf(" ") + 1));
                    for (int i = 0; i < 18; i++) {
                        if (entryName.equalsIgnoreCase(skillNames[i])) {
                            skillProficiency[i] = true;
                            skillBonus[i] = value - getAbilityMod(skillAbility[i]) - proficiencyBonus;
                        }
                    }
                }
            }

            specialAbilities.addAll(getActionsFromXML(xmlObject.opt("trait")));
            actions.addAll(getActionsFromXML(xmlObject.opt("action")));
            legendaryActions.addAll(getActionsFromXML(xmlObject.opt("legendary")));
            reactions.addAll(getActionsFromXML(xmlObject.opt("reaction")));
        } catch (Exception e) {
            issue = true;
        }
        return issue;
    }

    // The element's text, "" when it is missing; XML.toJSONObject turns numbers into Integer or
    // Double, so the value is read back as text.
    private static String getXMLText(JSONObject xmlObject, String key) {
        Object value = xmlObject.opt(key);
        if (value == null)
            return "";
        return value.toString().trim();
    }

    // One element gives a JSONObject and repeated elements a JSONArray
    private static List<Action> getActionsFromXML(Object element) throws JSONException {
        List<Action> list = new ArrayList<Action>();
        if (element instanceof JSONObject) {
            Action action = new Action();
            action.setActionFromXMLObject((JSONObject) element);
            list.add(action);
        }
        else if (element instanceof JSONArray) {
            JSONArray array = (JSONArray) element;
            for (int i = 0; i < array.length(); i++) {
                Action action = new Action();
                action.setActionFromXMLObject(array.getJSONObject(i));
                list.add(action);
            }
        }
        return list;
    }
}
