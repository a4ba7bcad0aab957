/*
 * Extends the monster record with class text, level, experience and an enabled flag. It converts a
 * player to and from string maps, JSON objects and an imported delimited map. Each converter
 * handles the player fields itself and passes the rest to the matching Monster method. Experience
 * sets the level through a fixed threshold table, while the import derives the level from
 * multiclass records instead.
 */
package com.calletor.dmtools;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Player extends Monster {
	
	String classInfo;
	int level;
	int experience;
	
	boolean enabled;
	
	public Player(){
		classInfo = "";
		level = 1;
		experience = 0;
		enabled = true;
	}

	public Player(Player player){
		super(player);
		classInfo = player.classInfo;
		level = player.level;
		experience = player.experience;
		
		enabled = player.enabled;
	}
	
	public void updatePlayerWithPlayer(Player player){
		updateMonsterFromMonster(player);
		classInfo = player.classInfo;
		level = player.level;
		experience = player.experience;
		
		enabled = player.enabled;
	}
	
	public Player(String nameString, String inputInfo, int inputLevel, int inputExp){
		//initialize ivars
		name = nameString;
		classInfo = inputInfo;
		level = inputLevel;
		experience = inputExp;
		
		enabled = true;
	}
	
	/**
	 * Type 1 orders by class text and type 2 by level, with p's value taken first. For example, p
	 * at level 5 against this player at level 3 gives 2, or -2 when reversed. Any other type falls
	 * back to the parent comparison with type 0.
	 */
	public int compare(Player p, int type, boolean reverse){
		int reverseMult = 1;
		if (reverse)
			reverseMult = -1;
		if (type == 1)
			return p.classInfo.compareTo(classInfo)*reverseMult;
		if (type == 2)
			return (p.level-level)*reverseMult;
		return super.compare(p, 0, reverse);
	}
	
	@Override
	public boolean containsText(String input){
		// The class text is lowercased but the input is not, so callers pass lowercase input. The
		// level is matched as digits, so "1" also hits level 12.
		if (classInfo.toLowerCase().contains(input))
			return true;
		if (Integer.toString(level).contains(input))
			return true;
		return super.containsText(input);
	}
	
	public HashMap<String,String> getPlayerAsHashMap(boolean forUpdate){
		HashMap<String,String> dataMap = getMonsterAsHashMap(forUpdate);
		dataMap.put("classInfo", classInfo);
		dataMap.put("level", Integer.toString(level));
		dataMap.put("experience", Integer.toString(experience));
		
		// Stored as "1" or "0", the form that setPlayerWithMap reads back.
		dataMap.put("enabled", (enabled ? "1" : "0"));
		
		dataMap.put("campaignCode", Integer.toString(campaignCode));
		
		return dataMap;
	}
	
	public JSONObject getPlayerAsJSONObject(){
		JSONObject mJSONObject = getMonsterAsJSONObject();
		if (mJSONObject != null){
			try {
				// The parent writes its id under monsterId. It is moved to playerId, which is
				// where createPlayerFromJSONObject looks for it.
				String monsterID = mJSONObject.getString("monsterId");
				mJSONObject.remove("monsterId");
				mJSONObject.put("playerId", monsterID);
				mJSONObject.put("classInfo", classInfo);
				mJSONObject.put("level", Integer.toString(level));
				mJSONObject.put("experience", Integer.toString(experience));
				
				// The key is written only when the player is enabled, and the reader treats a
				// missing key as false.
				if (enabled)
					mJSONObject.put("enabled", "true");
				
				mJSONObject.put("campaignCode", Integer.toString(campaignCode));
			} catch (JSONException e) {
				mJSONObject = null;
			}
		}
		return mJSONObject;
	}
	
	public boolean setPlayerValuesFromJSONObject(JSONObject mJSONObject){
		boolean successfullyCreated = false;
		if (mJSONObject == null)
			return successfullyCreated;
		try {
			if (setMonsterValuesFromJSONObject(mJSONObject)){
				classInfo = mJSONObject.getString("classInfo");
				level = Integer.parseInt(mJSONObject.getString("level"));
				experience = Integer.parseInt(mJSONObject.getString("experience"));
				// opt gives null for a missing key, which fails the instanceof test and yields
				// false.
				Object jsonEnabled = mJSONObject.opt("enabled");
				enabled =  ((jsonEnabled instanceof String)&&((String)jsonEnabled).equalsIgnoreCase("true"));
				campaignCode = Integer.parseInt(mJSONObject.getString("campaignCode"));
				successfullyCreated = true;
			}
		} catch (Exception e) {}
		return successfullyCreated;
	}

	
	public static Player createPlayerFromJSONObject(JSONObject mJSONObject){
		Player newPlayer = null;
		if (mJSONObject != null){
			// An empty object yields null before any parsing. The id must be present and numeric,
			// or the player is discarded.
			if (mJSONObject.length() != 0){
				newPlayer = new Player();
				try {
					newPlayer.dataId = Integer.parseInt(mJSONObject.getString("playerId"));
					if (!newPlayer.setPlayerValuesFromJSONObject(mJSONObject))
						newPlayer = null;
				} catch (Exception e) {
					newPlayer = null;
				}
			}
		}
		return newPlayer;
	}
	
	public void setPlayerWithMap(HashMap<String,String> data, List<Action> actions, List<Treasure> treasure, List<Note> notes){
		// Only a map of exactly 83 entries is applied, and any other size leaves the player
		// untouched. The player keys are removed from the caller's own map before the rest is
		// passed to the parent.
		if (data.size() == 83){
			classInfo = data.get("classInfo");
			level = safeParseInt(data.get("level"));
			experience = safeParseInt(data.get("experience"));
			
			if (data.get("enabled") == null)
				enabled = true;
			else
				enabled = (data.get("enabled").equals("1"));
			campaignCode = safeParseInt(data.get("campaignCode"));
			
			data.remove("classInfo");
			data.remove("level");
			data.remove("experience");
			data.remove("enabled");
			data.remove("campaignCode");
			
			setMonsterWithMap(data, actions, treasure, notes);
		}
	}
	
	@Override
	public void addNote(){
		Note note = new Note();
		super.addNote(note,4);
	}
	
	@Override
	public int getCampaignObjectCode(){
		return 4;
	}
	
	public static int calculateLevelFromXP(int inputXP){
		int calculatedLevel = 1;
		// Threshold i is the least experience needed for level i+1. For example, 1000 XP passes 0,
		// 300 and 900, fails at 2700, and stops the loop at level 3. Negative XP stays at level 1,
		// and 355000 or more gives level 20.
		int[] levelRanges = {0,300,900,2700,6500,14000,23000,34000,48000,64000,85000,100000,120000,140000,165000,195000,225000,265000,305000,355000};
		for (int i = 0; i < 20; i++){
			if (inputXP >= levelRanges[i])
				calculatedLevel = i+1;
			else
				i = 20;
		}
		return calculatedLevel;
	}
	
	public boolean increaseExperience(int inputXP){
		experience += inputXP;
		int oldLevel = level;
		level = calculateLevelFromXP(experience);
		// True only when the level rose. Negative input can lower the level and returns false.
		return (level > oldLevel);
	}
	
	@Override
	public String getInfoTextByCode(int infoCode){
		if (infoCode == 16)
			return classInfo;
		if (infoCode == 17)
			return Integer.toString(level);
		if (infoCode == 18)
			return Integer.toString(experience);
		return super.getInfoTextByCode(infoCode);
	}
	
	public void setPlayerWithXMLHashMap(HashMap<String,String> xmlMap){
		
		String hugeNoteString = xmlMap.get("noteList");
		String noteDelimString = "\u22A0";
		
		List<String> noteInfoList = new ArrayList<String>(Arrays.asList(hugeNoteString.split(noteDelimString)));
		// Only a 23-part note list is read. With any other count, the name, class text,
		// experience, alignment and languages keep their values.
		if (noteInfoList.size() == 23){
			classInfo = noteInfoList.get(16);
			experience = safeParseInt(noteInfoList.get(22));
			name = noteInfoList.get(15);
			alignment = noteInfoList.get(10);
			languages = noteInfoList.get(4);
		}
		
		proficiencyBonus = safeParseInt(xmlMap.get("proficiencyBonus"));

		hitPoints = safeParseInt(xmlMap.get("maxHealth"));
		
		String hitDieString = xmlMap.get("hitDiceList");
		hitDice = new DiceArray();
		// Part 0 holds the die count, and die i uses parts 1+3i and 2+3i. With a count of 2, seven
		// parts are needed before both dice are added.
		List<String> hitDieInfoList = new ArrayList<String>(Arrays.asList(hitDieString.split(noteDelimString)));
		if (hitDieInfoList.size() > 0){
			int hitDiceCount = safeParseInt(hitDieInfoList.get(0));
			for (int i = 0; i < hitDiceCount; i += 1){
				if (hitDieInfoList.size() >= 4 + (i*3)){
					hitDice.addDie(safeParseInt(hitDieInfoList.get(1 + (i*3))), safeParseInt(hitDieInfoList.get(2 + (i*3))));
				}
			}
		}
		
		int baseSpeed = safeParseInt(xmlMap.get("baseSpeed"));
		int speedModification = safeParseInt(xmlMap.get("speedMiscMod"));
		
		String speedMode = xmlMap.get("movementMode");
		// Any mode other than "Speed" leads the new speed text, e.g. "Fly 30 ft.".
		if (!speedMode.equals("Speed")){
			speed = (speedMode + " ");
		} else {
			speed = "";
		}
		
		// For example, a base of 30 plus a modification of 10 gives "40 ft.".
		speed += Integer.toString(baseSpeed + speedModification) + " ft.";
		
		String abilityScoreInfoString = xmlMap.get("abilityScores");
		String listDelimString = "\u22A0";
		List<String> abilityScoreInfoList = new ArrayList<String>(Arrays.asList(abilityScoreInfoString.split(listDelimString)));
		// Parts 0 to 5 are scores, 6 to 11 are save proficiency flags, 12 to 17 are save bonuses
		// and 18 is the source number. Any other count leaves all of them unchanged.
		if (abilityScoreInfoList.size() == 19){
			for (int i = 0; i < 6; i += 1){
				abilityScores[i] = safeParseInt(abilityScoreInfoList.get(i));
				saveProficiency[i] = Boolean.parseBoolean(abilityScoreInfoList.get(i+6));
				saveBonus[i] = safeParseInt(abilityScoreInfoList.get(i+12));
			}
			int auraSourceNumber = safeParseInt(abilityScoreInfoList.get(18));
			// A source number from 1 to 6 adds that ability's modifier to every save bonus.
			if (auraSourceNumber > 0){
				for (int i = 0; i < 6; i += 1){
					saveBonus[i] += getAbilityMod(auraSourceNumber - 1);
				}
			}
		}
		
		String skillInfoString = xmlMap.get("skillInfo");
		String skillDelimString = "\u22A0";
		List<String> skillInfoList = new ArrayList<String>(Arrays.asList(skillInfoString.split(skillDelimString)));
		// Input skill i is stored in slot calculatedSkillMap[i], so input skill 0 lands in slot 3.
		int[] calculatedSkillMap = new int[] {3,0,15,16,2,5,8,10,14,1,6,9,11,17,4,7,12,13};
		
		// The 95 parts form five groups of 19: proficiency, base bonus, full-bonus flag,
		// half-bonus flag and round-up flag. In each group the first 18 entries are skills and the
		// 19th is initiative.
		if (skillInfoList.size() == 95){
			for (int i = 0; i < 18; i += 1){
				skillProficiency[calculatedSkillMap[i]] = Boolean.parseBoolean(skillInfoList.get(i));
				int thisSkillBonus = safeParseInt(skillInfoList.get(i+19));
				if (Boolean.parseBoolean(skillInfoList.get(i+38))){
					thisSkillBonus += proficiencyBonus;
				} else if (Boolean.parseBoolean(skillInfoList.get(i+57))){
					int halfProficiency = proficiencyBonus;
					// round the half bonus up
					if (Boolean.parseBoolean(skillInfoList.get(i+76))){
						halfProficiency += 1;
					}
					// With a proficiency bonus of 3, the half bonus adds 1, or 2 when rounded up.
					thisSkillBonus += (halfProficiency/2);
				}
				skillBonus[calculatedSkillMap[i]] = thisSkillBonus;
			}
			
			// Initiative starts from the modifier of ability index 1. It then adds proficiency,
			// its own bonus column and the improvedInitiative value.
			initiativeModifier = getAbilityMod(1);
			Log.i("Init Bonus",""+initiativeModifier);
			Log.i("Prof Bonus",""+proficiencyBonus);
			
			if (Boolean.parseBoolean(skillInfoList.get(18))){
				initiativeModifier += proficiencyBonus;
			}
			int thisSkillBonus = safeParseInt(skillInfoList.get(37));
			if (Boolean.parseBoolean(skillInfoList.get(56))){
				thisSkillBonus += proficiencyBonus;
			} else if (Boolean.parseBoolean(skillInfoList.get(75))){
				int halfProficiency = proficiencyBonus;
				if (Boolean.parseBoolean(skillInfoList.get(94))){
					halfProficiency += 1;
				}
				thisSkillBonus += (halfProficiency/2);
			}
			
			initiativeModifier += thisSkillBonus;
			initiativeModifier += safeParseInt(xmlMap.get("improvedInitiative"));
		}
		
		int maxDexBonus = safeParseInt(xmlMap.get("maxDex"));
		int armorBonus = safeParseInt(xmlMap.get("armorBonus"));
		int shieldBonus = safeParseInt(xmlMap.get("shieldBonus"));
		int miscArmorClass = safeParseInt(xmlMap.get("miscArmorBonus"));
		int unarmoredDefense = safeParseInt(xmlMap.get("unarmoredDefense"));
		
		int effectiveDexBonus;
		
		// A maximum of zero removes the ability bonus entirely. Otherwise the bonus is capped, so
		// a modifier of 3 with a maximum of 2 adds 2.
		if (maxDexBonus == 0){
			effectiveDexBonus = 0;
		} else {
			if (getAbilityMod(1) > maxDexBonus)
				effectiveDexBonus = maxDexBonus;
			else
				effectiveDexBonus = getAbilityMod(1);
		}
		int abilityModForUnarmoredDefense = 0;
		// Values 1 to 6 select ability index value minus 1, and any other value adds nothing.
		if (unarmoredDefense > 0 && unarmoredDefense < 7)
			abilityModForUnarmoredDefense = getAbilityMod(unarmoredDefense - 1);
		
		armorClass = armorBonus + shieldBonus + effectiveDexBonus + miscArmorClass + abilityModForUnarmoredDefense;
		
		String multiclassString = xmlMap.get("multiclassFeatures");
		
		// Each record has five fixed fields: the class level first, and counts at offsets 3 and 4
		// giving how many extra fields follow. parseInt here throws on non-numeric text.
		List<String> multiclassInfoList = Arrays.asList(multiclassString.split("\\s*,\\s*"));
		int currentIndex = 0;
		int calculatedTotalLevel = 0;
		while (multiclassInfoList.size()-currentIndex >= 5){
			int classLevel = Integer.parseInt(multiclassInfoList.get(currentIndex));
			int sizeA = Integer.parseInt(multiclassInfoList.get(3+currentIndex));
			int sizeB = Integer.parseInt(multiclassInfoList.get(4+currentIndex));
			currentIndex += 5 + sizeA + sizeB;
			// Only positive class levels count. With no complete record, the level becomes 0.
			if (classLevel > 0){
				calculatedTotalLevel += classLevel;
			}
		}
		
		level = calculatedTotalLevel;
	}
}
