/*
 * Keeps every campaign object in memory in one list per kind, mirrors those lists into a DBTools
 * store addressed by an integer table code per kind, and keeps the cross-references between
 * objects in step. Loading reads all rows, sorts them by code and builds objects in dependency
 * order, so each kind can resolve ids against lists that are already filled. Inserting writes any
 * unsaved children first, stores the database id in dataId, appends to the list and then updates
 * note links; removal strips the object from its containers before deleting its row. The selected
 * campaign, held as a dataId in currentCampaign, filters players, adventures and regions into
 * subset lists that must be rebuilt whenever that code or the master lists change. JSON export,
 * JSON and XML import, merging or replacing with another DataManager, basic-version caps,
 * confirmation dialogs and saving two settings complete the class.
 */
package com.calletor.dmtools;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class DataManager {	
	// Settings
	boolean settingNoXP = false;
	/**
	 * Both XP flags are written to shared preferences by saveSettings; nothing in this class reads
	 * them back or acts on them.
	 */
	boolean settingAwardXPToActiveOnly = false;
	/**
	 * Holds a campaign's dataId, not a position in campaignList; it starts at 0 and is only
	 * checked against the list in setCurrentCampaign and getCurrentCampaign.
	 */
	int currentCampaign = 0;
	String downloadURL = "";
	/**
	 * When true, every max* check returns false and showAtMaxDialog returns at once, so the caps
	 * below have no effect.
	 */
	boolean AD_FREE_VERSION = false;
	
	// Limits on basic version
	final int MAX_MONSTERS = 5;
	/**
	 * Each cap is compared by the matching max* method with the size of the whole master list
	 * across all campaigns, not with the current campaign's subset.
	 */
	final int MAX_ENCOUNTERS = 5;
	final int MAX_ADVENTURES = 2;
	final int MAX_PLAYERS = 7;
	final int MAX_TRAPS = 5;
	final int MAX_NPCS = 3;
	final int MAX_LOCATIONS = 2;
	final int MAX_REGIONS = 2;
	final int MAX_ITEMS = 5;
	final int MAX_TREASURE = 5;
	
	// Database
	DBTools database;
	
	// Data Lists
	List<Note> noteList = new ArrayList<Note>();
	/**
	 * The master lists hold every object of a kind whatever its campaign. loadAllDataFromTables
	 * and a full reset in combineDataFromDataManager replace them with other list objects, so any
	 * code keeping a reference to an old list will not see later changes.
	 */
	List<Action> actionList = new ArrayList<Action>();
	List<Monster> monsterList = new ArrayList<Monster>();
	List<Encounter> encounterList = new ArrayList<Encounter>();
	List<Adventure> adventureList = new ArrayList<Adventure>();
	List<Player> playerList = new ArrayList<Player>();
	List<Trap> trapList = new ArrayList<Trap>();
	List<NPC> npcList = new ArrayList<NPC>();
	List<Location> locationList = new ArrayList<Location>();
	List<Region> regionList = new ArrayList<Region>();
	List<ItemObject> itemList = new ArrayList<ItemObject>();
	List<Treasure> treasureList = new ArrayList<Treasure>();
	List<Campaign> campaignList = new ArrayList<Campaign>();
	/**
	 * These three lists hold the same objects as playerList, adventureList and regionList whose
	 * campaignCode equals currentCampaign. buildCampaignLists refills them, and the insert and
	 * remove methods for players, adventures and regions keep them in step between rebuilds.
	 */
	List<Player> campaignPlayerList = new ArrayList<Player>();
	List<Adventure> campaignAdventureList = new ArrayList<Adventure>();
	List<Region> campaignRegionList = new ArrayList<Region>();
	
	//////////////////// MANAGE CAMPAIGNS ////////////////////
	
	public void setCurrentCampaign(int campaignCode) {
		// Three cases: a known code becomes current and the subsets are rebuilt; an unknown code
		// with no campaigns at all creates one; an unknown code while the current one has also
		// vanished falls back to the first campaign. Example: campaigns 3 and 7 with current 7, a
		// call with 9 changes nothing and does not rebuild; if current had been a deleted 5, the
		// same call switches to 3.
		int index = getCampaignPositionInList(campaignCode);
		if(index >= 0) {
			currentCampaign = campaignCode;
			buildCampaignLists();
		} else if(campaignList.size() == 0) {
			// Needs database to be set, since creating a campaign inserts its row to obtain the
			// id.
			createNewCampaign();
		} else if(getCampaignPositionInList(currentCampaign) < 0) {
			currentCampaign = campaignList.get(0).dataId;
			buildCampaignLists();
		}
	}
	
	/**
	 * The new campaign's id comes from insertNewCampaignIntoTable, which needs database; the
	 * subsets are cleared rather than rebuilt, leaving them empty for the new campaign.
	 */
	public void createNewCampaign() {
		Campaign newCampaign = new Campaign();
		insertNewCampaignIntoTable(newCampaign);
		currentCampaign = newCampaign.dataId;
		clearCampaignLists();
	}
	
	public void updateCampaignTableEntry(Campaign campaign) {
		// Code 12 is the table code this class uses for campaigns throughout. The update paths
		// pass true to the map builders while inserts of new objects pass false.
		database.updateDataByCode(12, campaign.getCampaignAsHashMap(true));
	}
	
	public void updateCurrentCampaignTableEntry() {
		// Expects currentCampaign to match a listed campaign; getCurrentCampaign returns null
		// otherwise, and the map call is then made on null.
		updateCampaignTableEntry(getCurrentCampaign());
	}
	
	public void setCurrentCampaignAtPosition(int position) {
		// Out-of-range positions, including any position on an empty list, are ignored.
		if(position < 0 || position >= campaignList.size()) return;
		setCurrentCampaign(campaignList.get(position).dataId);
	}
	
	public void deleteCampaign(int campaignCode) {
		// Looks up the position by dataId so deletion can share the position-based path; an
		// unknown code does nothing.
		int index = getCampaignPositionInList(campaignCode);
		if(index >= 0) {
			deleteCampaignAtPosition(index);
		}
	}
	
	public void deleteCampaignAtPosition(int position) {
		if(position < 0 || position >= campaignList.size()) return;
		
		// The code is read before the list entry is removed, since both the cleanup below and the
		// campaign switch need it.
		int campaignCode = campaignList.get(position).dataId;
		campaignList.remove(position);
		
		// Delete objects with campaign code
		for(int i = playerList.size()-1; i >= 0; i--) {
			if(playerList.get(i).campaignCode == campaignCode) {
				playerList.remove(i);
			}
		}
		for(int i = adventureList.size()-1; i >= 0; i--) {
			if(adventureList.get(i).campaignCode == campaignCode) {
				adventureList.remove(i);
			}
		}
		for(int i = regionList.size()-1; i >= 0; i--) {
			if(regionList.get(i).campaignCode == campaignCode) {
				regionList.remove(i);
			}
		}
		
		// Update table
		database.deleteCampaign(Integer.toString(campaignCode));
		
		// Change to another campaign
		if(campaignCode == currentCampaign) {
			int newCampaignCode = 0;
			if(campaignList.size() > 0) { 
				newCampaignCode = campaignList.get(0).dataId;
			}
			setCurrentCampaign(newCampaignCode);
		}
	}
	
	public Campaign getCurrentCampaign() {
		// Returns null when currentCampaign matches no listed campaign, for example before any
		// campaign was loaded.
		int index = getCampaignPositionInList(currentCampaign);
		if(index >= 0) {
			return campaignList.get(index);
		} else {
			return null;
		}
	}
	
	public String getCurrentCampaignName() {
		// This local variable hides the field of the same name and holds the Campaign object
		// rather than its code; an empty string is returned when there is none.
		Campaign currentCampaign = getCurrentCampaign();
		if(currentCampaign != null) {
			return currentCampaign.name;
		} else {
			return "";
		}
	}
	
	public int getCampaignPositionInList(int campaignCode) {
		// Linear search returning the first match, or -1 when the code is absent or the list is
		// empty.
		int index = -1;
		for(int i = 0; i < campaignList.size(); i++) {
			if(campaignList.get(i).dataId == campaignCode) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	//////////////////// FILTERED DATA LISTS ////////////////////
	
	public List<Player> getPlayersForCurrentCampaign() {
		// Builds a new list on each call from playerList, unlike campaignPlayerList, so adding to
		// or removing from the result leaves stored lists unchanged while the elements are shared.
		List<Player> pList = new ArrayList<Player>();
		for(int i = 0; i < playerList.size(); i++) {
			if(playerList.get(i).campaignCode == currentCampaign) {
				pList.add(playerList.get(i));
			}
		}
		return pList;
	}
	
	public List<Adventure> getAdventuresForCurrentCampaign() {
		// Same filtering as for players, over adventureList.
		List<Adventure> aList = new ArrayList<Adventure>();
		for(int i = 0; i < adventureList.size(); i++) {
			if(adventureList.get(i).campaignCode == currentCampaign) {
				aList.add(adventureList.get(i));
			}
		}
		return aList;
	}
	
	public List<Region> getRegionsForCurrentCampaign() {
		// Same filtering as for players, over regionList.
		List<Region> rList = new ArrayList<Region>();
		for(int i = 0; i < regionList.size(); i++) {
			if(regionList.get(i).campaignCode == currentCampaign) {
				rList.add(regionList.get(i));
			}
		}
		return rList;
	}
	
	public void clearCampaignLists() {
		// Empties the three subsets without touching the master lists.
		campaignPlayerList.clear();
		campaignAdventureList.clear();
		campaignRegionList.clear();
	}
	
	public void buildCampaignLists() {
		// Must be called after currentCampaign or the master lists change, otherwise the subsets
		// keep stale objects. Each subset keeps the master list's order.
		clearCampaignLists();
		
		for(int i = 0; i < playerList.size(); i++) {
			if(playerList.get(i).campaignCode == currentCampaign) {
				campaignPlayerList.add(playerList.get(i));
			}
		}
		for(int i = 0; i < adventureList.size(); i++) {
			if(adventureList.get(i).campaignCode == currentCampaign) {
				campaignAdventureList.add(adventureList.get(i));
			}
		}
		for(int i = 0; i < regionList.size(); i++) {
			if(regionList.get(i).campaignCode == currentCampaign) {
				campaignRegionList.add(regionList.get(i));
			}
		}
	}
	
	//////////////////// SAVE DATA ////////////////////
	
	public void checkForDataWithoutIds() {
		// Backup safety
		if(database == null) return;
		
		// A negative dataId marks an object that has no row yet. Each insert method also inserts
		// unsaved children and appends the object only if it is not already listed, so running
		// this twice adds nothing new. Adventures, players and regions inserted here get
		// campaignCode set to currentCampaign.
		for(int i = 0; i < noteList.size(); i++) {
			if(noteList.get(i).dataId < 0) insertNewNoteIntoTable(noteList.get(i));
		}
		for(int i = 0; i < actionList.size(); i++) {
			if(actionList.get(i).dataId < 0) insertNewActionIntoTable(actionList.get(i));
		}
		for(int i = 0; i < monsterList.size(); i++) {
			if(monsterList.get(i).dataId < 0) insertNewMonsterIntoTable(monsterList.get(i));
		}
		for(int i = 0; i < encounterList.size(); i++) {
			if(encounterList.get(i).dataId < 0) insertNewEncounterIntoTable(encounterList.get(i));
		}
		for(int i = 0; i < adventureList.size(); i++) {
			if(adventureList.get(i).dataId < 0) insertNewAdventureIntoTable(adventureList.get(i));
		}
		for(int i = 0; i < playerList.size(); i++) {
			if(playerList.get(i).dataId < 0) insertNewPlayerIntoTable(playerList.get(i));
		}
		for(int i = 0; i < trapList.size(); i++) {
			if(trapList.get(i).dataId < 0) insertNewTrapIntoTable(trapList.get(i));
		}
		for(int i = 0; i < npcList.size(); i++) {
			if(npcList.get(i).dataId < 0) insertNewNPCIntoTable(npcList.get(i));
		}
		for(int i = 0; i < locationList.size(); i++) {
			if(locationList.get(i).dataId < 0) insertNewLocationIntoTable(locationList.get(i));
		}
		for(int i = 0; i < regionList.size(); i++) {
			if(regionList.get(i).dataId < 0) insertNewRegionIntoTable(regionList.get(i));
		}
		for(int i = 0; i < itemList.size(); i++) {
			if(itemList.get(i).dataId < 0) insertNewItemIntoTable(itemList.get(i));
		}
		for(int i = 0; i < treasureList.size(); i++) {
			if(treasureList.get(i).dataId < 0) insertNewTreasureIntoTable(treasureList.get(i));
		}
	}
	
	public void updateDataTables() {
		// Ids are assigned first so every update below targets an existing row. Each kind uses the
		// same table code here as in its insert and load paths, for example 5 for notes and 0 for
		// actions.
		if(database == null) return;
		
		checkForDataWithoutIds();
		
		for(int i = 0; i < noteList.size(); i++) {
			database.updateDataByCode(5, noteList.get(i).getNoteAsHashMap(true));
		}
		for(int i = 0; i < actionList.size(); i++) {
			database.updateDataByCode(0, actionList.get(i).getActionAsHashMap(true));
		}
		for(int i = 0; i < itemList.size(); i++) {
			database.updateDataByCode(10, itemList.get(i).getItemAsHashMap(true));
		}
		for(int i = 0; i < treasureList.size(); i++) {
			database.updateDataByCode(11, treasureList.get(i).getTreasureAsHashMap(true));
		}
		for(int i = 0; i < monsterList.size(); i++) {
			database.updateDataByCode(1, monsterList.get(i).getMonsterAsHashMap(true));
		}
		for(int i = 0; i < playerList.size(); i++) {
			database.updateDataByCode(4, playerList.get(i).getPlayerAsHashMap(true));
		}
		for(int i = 0; i < trapList.size(); i++) {
			database.updateDataByCode(6, trapList.get(i).getTrapAsHashMap(true));
		}
		for(int i = 0; i < npcList.size(); i++) {
			database.updateDataByCode(7, npcList.get(i).getNPCAsHashMap(true));
		}
		for(int i = 0; i < encounterList.size(); i++) {
			database.updateDataByCode(2, encounterList.get(i).getEncounterAsHashMap(true));
		}
		for(int i = 0; i < locationList.size(); i++) {
			database.updateDataByCode(8, locationList.get(i).getLocationAsHashMap(true));
		}
		for(int i = 0; i < adventureList.size(); i++) {
			database.updateDataByCode(3, adventureList.get(i).getAdventureAsHashMap(true));
		}
		for(int i = 0; i < regionList.size(); i++) {
			database.updateDataByCode(9, regionList.get(i).getRegionAsHashMap(true));
		}
		for(int i = 0; i < campaignList.size(); i++) {
			database.updateDataByCode(12, campaignList.get(i).getCampaignAsHashMap(true));
		}
	}
	
	/**
	 * These single-row updates do not check database for null, unlike the bulk methods above.
	 */
	public void updateNoteTableEntry(Note note) {
		database.updateDataByCode(5, note.getNoteAsHashMap(true));
	}
	
	public void updateActionTableEntry(Action action) {
		database.updateDataByCode(0, action.getActionAsHashMap(true));
	}
	
	public void updateMonsterTableEntry(Monster monster) {
		database.updateDataByCode(1, monster.getMonsterAsHashMap(true));
	}
	
	public void updateEncounterTableEntry(Encounter encounter) {
		database.updateDataByCode(2, encounter.getEncounterAsHashMap(true));
	}
	
	public void updateAdventureTableEntry(Adventure adventure) {
		database.updateDataByCode(3, adventure.getAdventureAsHashMap(true));
	}
	
	public void updatePlayerTableEntry(Player player) {
		database.updateDataByCode(4, player.getPlayerAsHashMap(true));
	}
	
	public void updateTrapTableEntry(Trap trap) {
		database.updateDataByCode(6, trap.getTrapAsHashMap(true));
	}
	
	public void updateNPCTableEntry(NPC npc) {
		database.updateDataByCode(7, npc.getNPCAsHashMap(true));
	}
	
	public void updateLocationTableEntry(Location location) {
		database.updateDataByCode(8, location.getLocationAsHashMap(true));
	}
	
	public void updateRegionTableEntry(Region region) {
		database.updateDataByCode(9, region.getRegionAsHashMap(true));
	}
	
	public void updateItemTableEntry(ItemObject item) {
		database.updateDataByCode(10, item.getItemAsHashMap(true));
	}
	
	public void updateTreasureTableEntry(Treasure treasure) {
		database.updateDataByCode(11, treasure.getTreasureAsHashMap(true));
	}
	
	///////////////////// LOAD DATA ////////////////////
	
	public void loadAllDataFromTables() {
		// With no database the current lists stay as they are. The campaign subsets are not
		// rebuilt here, so they keep the previous objects until buildCampaignLists or
		// setCurrentCampaign runs.
		if(database == null) return;
		
		// Each pair carries a table code in first and one row as a column-to-value map in second.
		List<Pair<Integer, HashMap<String, String>>> loadMaps = database.getAllTableValues();
		
		actionList = new ArrayList<Action>();
		monsterList = new ArrayList<Monster>();
		encounterList = new ArrayList<Encounter>();
		adventureList = new ArrayList<Adventure>();
		playerList = new ArrayList<Player>();
		noteList = new ArrayList<Note>();
		trapList = new ArrayList<Trap>();
		npcList = new ArrayList<NPC>();
		locationList = new ArrayList<Location>();
		regionList = new ArrayList<Region>();
		itemList = new ArrayList<ItemObject>();
		treasureList = new ArrayList<Treasure>();
		campaignList = new ArrayList<Campaign>();
		
		List<List<HashMap<String, String>>> separateTables = new ArrayList<List<HashMap<String, String>>>();
		// One bucket per table code 0 to 12; a pair with a code outside that range makes get throw
		// IndexOutOfBoundsException and stops the load.
		for(int i = 0; i < 13; i++) {
			List<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
			separateTables.add(temp);
		}
		
		for(int i = 0; i < loadMaps.size(); i++) {
			int code = loadMaps.get(i).first;
			HashMap<String, String> dataMap = loadMaps.get(i).second;
			separateTables.get(code).add(dataMap);
		}
		
		// Dependency order
		for(int i = 0; i < separateTables.get(5).size(); i++) {
			Note n = new Note();
			n.setNoteWithMap(separateTables.get(5).get(i));
			noteList.add(n);
		}
		for(int i = 0; i < separateTables.get(0).size(); i++) {
			Action a = new Action();
			a.setActionWithMap(separateTables.get(0).get(i));
			actionList.add(a);
		}
		// Sub-action links are resolved in a second pass because an action may refer to one that
		// appears later in the table, and every action must exist first.
		for(int i = 0; i < actionList.size(); i++) {
			actionList.get(i).loadAdvancedActionsFromIdList(actionList);
		}
		for(int i = 0; i < separateTables.get(10).size(); i++) {
			ItemObject item = new ItemObject();
			item.setItemWithMap(separateTables.get(10).get(i), noteList);
			itemList.add(item);
		}
		for(int i = 0; i < separateTables.get(11).size(); i++) {
			Treasure t = new Treasure();
			t.setTreasureWithMap(separateTables.get(11).get(i), itemList, noteList);
			treasureList.add(t);
		}
		for(int i = 0; i < separateTables.get(1).size(); i++) {
			Monster m = new Monster();
			m.setMonsterWithMap(separateTables.get(1).get(i), actionList, treasureList, noteList);
			monsterList.add(m);
		}
		for(int i = 0; i < separateTables.get(4).size(); i++) {
			Player p = new Player();
			p.setPlayerWithMap(separateTables.get(4).get(i), actionList, treasureList, noteList);
			playerList.add(p);
		}
		for(int i = 0; i < separateTables.get(6).size(); i++) {
			Trap t = new Trap();
			t.setTrapWithMap(separateTables.get(6).get(i), actionList, treasureList, noteList);
			trapList.add(t);
		}
		for(int i = 0; i < separateTables.get(7).size(); i++) {
			NPC n = new NPC();
			n.setNPCWithMap(separateTables.get(7).get(i), actionList, treasureList, noteList);
			npcList.add(n);
		}
		for(int i = 0; i < separateTables.get(2).size(); i++) {
			Encounter e = new Encounter();
			e.setEncounterWithMap(separateTables.get(2).get(i), 
					monsterList, trapList, npcList, treasureList, noteList);
			encounterList.add(e);
		}
		for(int i = 0; i < separateTables.get(8).size(); i++) {
			Location l = new Location();
			l.setLocationWithMap(separateTables.get(8).get(i),
					monsterList, trapList, npcList, treasureList, noteList);
			locationList.add(l);
		}
		for(int i = 0; i < separateTables.get(3).size(); i++) {
			Adventure a = new Adventure();
			a.setAdventureWithMap(separateTables.get(3).get(i), 
					encounterList, locationList, noteList);
			adventureList.add(a);
		}
		for(int i = 0; i < separateTables.get(9).size(); i++) {
			Region r = new Region();
			r.setRegionWithMap(separateTables.get(9).get(i), encounterList, locationList, noteList);
			regionList.add(r);
		}
		for(int i = 0; i < separateTables.get(12).size(); i++) {
			Campaign c = new Campaign();
			c.setCampaignWithMap(separateTables.get(12).get(i));
			campaignList.add(c);
		}
	}
	
	///////////////////// INSERT INTO SQL AND ADD TO LIST ////////////////////
	
	public void insertNewNoteIntoTable(Note note) {
		// The database returns the new id, which overwrites dataId; the append is skipped when
		// contains reports the note already listed.
		note.dataId = database.insertDataByCode(5, note.getNoteAsHashMap(false));
		if(!noteList.contains(note))
			noteList.add(note);
	}
	
	/**
	 * Unsaved sub-actions are inserted first, recursing through any deeper nesting, so they hold
	 * database ids before the parent row is written.
	 */
	public void insertNewActionIntoTable(Action action) {
		// Advanced actions
		for(int i = 0; i < action.getNumberOfSubActions(); i++) {
			if(action.advancedActions.get(i).dataId < 0) 
				insertNewActionIntoTable(action.advancedActions.get(i));
		}
		action.dataId = database.insertDataByCode(0, action.getActionAsHashMap(false));
		if(!actionList.contains(action))
			actionList.add(action);
	}
	
	/**
	 * Notes and the four action lists are saved first so the monster's row is built after each of
	 * them has an id. Treasure held by the monster is not inserted here.
	 */
	public void insertNewMonsterIntoTable(Monster monster) {
		for(int i = 0; i < monster.notes.size(); i++) {
			if(monster.notes.get(i).dataId < 0) insertNewNoteIntoTable(monster.notes.get(i));
		}
		for(int i = 0; i < monster.specialAbilities.size(); i++) {
			if(monster.specialAbilities.get(i).dataId < 0) 
				insertNewActionIntoTable(monster.specialAbilities.get(i));
		}
		for(int i = 0; i < monster.actions.size(); i++) {
			if(monster.actions.get(i).dataId < 0) 
				insertNewActionIntoTable(monster.actions.get(i));
		}
		for(int i = 0; i < monster.reactions.size(); i++) {
			if(monster.reactions.get(i).dataId < 0) 
				insertNewActionIntoTable(monster.reactions.get(i));
		}
		for(int i = 0; i < monster.legendaryActions.size(); i++) {
			if(monster.legendaryActions.get(i).dataId < 0) 
				insertNewActionIntoTable(monster.legendaryActions.get(i));
		}
		
		// The returned id must be set before the note loop below, which passes it on.
		monster.dataId = database.insertDataByCode(1, monster.getMonsterAsHashMap(false));
		if(!monsterList.contains(monster))
			monsterList.add(monster);
		
		// Update note tracker
		for(int i = 0; i < monster.notes.size(); i++) {
			// Each note is given the monster's object code and new dataId through
			// updateNegativeLink, which is why this loop follows the insert.
			monster.notes.get(i).updateNegativeLink(monster.getCampaignObjectCode(), monster.dataId);
		}
	}
	
	/**
	 * Only unsaved notes and monsters are inserted here; traps, NPCs and treasure held by the
	 * encounter are left as they are.
	 */
	public void insertNewEncounterIntoTable(Encounter encounter) {
		for(int i = 0; i < encounter.notes.size(); i++) {
			if(encounter.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(encounter.notes.get(i));
		}
		// Monsters will also be added if not present
		for(int i = 0; i < encounter.monsters.size(); i++) {
			if(encounter.monsters.get(i).dataId < 0) 
				insertNewMonsterIntoTable(encounter.monsters.get(i));
		}
		// Same order as for monsters: children, then the row, then the list append and the note
		// update.
		encounter.dataId = database.insertDataByCode(2, encounter.getEncounterAsHashMap(false));
		if(!encounterList.contains(encounter))
			encounterList.add(encounter);
		// Update note tracker
		for(int i = 0; i < encounter.notes.size(); i++) {
			encounter.notes.get(i).updateNegativeLink(encounter.getCampaignObjectCode(), encounter.dataId);
		}
	}
	
	public void insertNewAdventureIntoTable(Adventure adventure) {
		for(int i = 0; i < adventure.notes.size(); i++) {
			if(adventure.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(adventure.notes.get(i));
		}
		// Encounters will also be added if not present
		for(int i = 0; i < adventure.encounters.size(); i++) {
			if(adventure.encounters.get(i).dataId < 0) 
				insertNewEncounterIntoTable(adventure.encounters.get(i));
		}
		
		// Adventures are campaign specific
		adventure.campaignCode = currentCampaign;
		
		// campaignCode is set on the line above before the map is built, so the stored row carries
		// the current campaign.
		adventure.dataId = database.insertDataByCode(3, adventure.getAdventureAsHashMap(false));
		if(!adventureList.contains(adventure))
			adventureList.add(adventure);
		
		// The adventure now belongs to the current campaign, so it also joins the current subset
		// directly instead of waiting for a rebuild.
		if(!campaignAdventureList.contains(adventure))
			campaignAdventureList.add(adventure);
		
		// Update note tracker
		for(int i = 0; i < adventure.notes.size(); i++) {
			adventure.notes.get(i).updateNegativeLink(adventure.getCampaignObjectCode(), adventure.dataId);
		}
	}
	
	public void insertNewPlayerIntoTable(Player player) {
		for(int i = 0; i < player.notes.size(); i++) {
			if(player.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(player.notes.get(i));
		}
		for(int i = 0; i < player.specialAbilities.size(); i++) {
			if(player.specialAbilities.get(i).dataId < 0) 
				insertNewActionIntoTable(player.specialAbilities.get(i));
		}
		for(int i = 0; i < player.actions.size(); i++) {
			if(player.actions.get(i).dataId < 0) 
				insertNewActionIntoTable(player.actions.get(i));
		}
		for(int i = 0; i < player.reactions.size(); i++) {
			if(player.reactions.get(i).dataId < 0) 
				insertNewActionIntoTable(player.reactions.get(i));
		}
		for(int i = 0; i < player.legendaryActions.size(); i++) {
			if(player.legendaryActions.get(i).dataId < 0) 
				insertNewActionIntoTable(player.legendaryActions.get(i));
		}
		
		// Like adventures and regions, a new player is assigned to the current campaign before its
		// row is built.
		player.campaignCode = currentCampaign;
		player.dataId = database.insertDataByCode(4, player.getPlayerAsHashMap(false));
		if(!playerList.contains(player))
			playerList.add(player);
		
		// Keeps campaignPlayerList, used by the party-level methods, in step without a rebuild.
		if(!campaignPlayerList.contains(player))
			campaignPlayerList.add(player);
		
		// Update note tracker
		for(int i = 0; i < player.notes.size(); i++) {
			player.notes.get(i).updateNegativeLink(player.getCampaignObjectCode(), player.dataId);
		}
	}
	
	/**
	 * Follows the monster sequence: notes, the four action lists, the row, then note links.
	 */
	public void insertNewTrapIntoTable(Trap trap) {
		for(int i = 0; i < trap.notes.size(); i++) {
			if(trap.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(trap.notes.get(i));
		}
		for(int i = 0; i < trap.specialAbilities.size(); i++) {
			if(trap.specialAbilities.get(i).dataId < 0) 
				insertNewActionIntoTable(trap.specialAbilities.get(i));
		}
		for(int i = 0; i < trap.actions.size(); i++) {
			if(trap.actions.get(i).dataId < 0) 
				insertNewActionIntoTable(trap.actions.get(i));
		}
		for(int i = 0; i < trap.reactions.size(); i++) {
			if(trap.reactions.get(i).dataId < 0) 
				insertNewActionIntoTable(trap.reactions.get(i));
		}
		for(int i = 0; i < trap.legendaryActions.size(); i++) {
			if(trap.legendaryActions.get(i).dataId < 0) 
				insertNewActionIntoTable(trap.legendaryActions.get(i));
		}
		
		trap.dataId = database.insertDataByCode(6, trap.getTrapAsHashMap(false));
		if(!trapList.contains(trap))
			trapList.add(trap);
		// Update note tracker
		for(int i = 0; i < trap.notes.size(); i++) {
			trap.notes.get(i).updateNegativeLink(trap.getCampaignObjectCode(), trap.dataId);
		}
	}
	
	/**
	 * Follows the monster sequence: notes, the four action lists, the row, then note links.
	 */
	public void insertNewNPCIntoTable(NPC npc) {
		for(int i = 0; i < npc.notes.size(); i++) {
			if(npc.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(npc.notes.get(i));
		}
		for(int i = 0; i < npc.specialAbilities.size(); i++) {
			if(npc.specialAbilities.get(i).dataId < 0) 
				insertNewActionIntoTable(npc.specialAbilities.get(i));
		}
		for(int i = 0; i < npc.actions.size(); i++) {
			if(npc.actions.get(i).dataId < 0) 
				insertNewActionIntoTable(npc.actions.get(i));
		}
		for(int i = 0; i < npc.reactions.size(); i++) {
			if(npc.reactions.get(i).dataId < 0) 
				insertNewActionIntoTable(npc.reactions.get(i));
		}
		for(int i = 0; i < npc.legendaryActions.size(); i++) {
			if(npc.legendaryActions.get(i).dataId < 0) 
				insertNewActionIntoTable(npc.legendaryActions.get(i));
		}
		
		npc.dataId = database.insertDataByCode(7, npc.getNPCAsHashMap(false));
		if(!npcList.contains(npc))
			npcList.add(npc);
		// Update note tracker
		for(int i = 0; i < npc.notes.size(); i++) {
			npc.notes.get(i).updateNegativeLink(npc.getCampaignObjectCode(), npc.dataId);
		}
	}
	
	/**
	 * Only unsaved notes and monsters are inserted before the row; traps, NPCs and treasure are
	 * left as they are.
	 */
	public void insertNewLocationIntoTable(Location location) {
		for(int i = 0; i < location.notes.size(); i++) {
			if(location.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(location.notes.get(i));
		}
		// Monsters will also be added if not present
		for(int i = 0; i < location.monsters.size(); i++) {
			if(location.monsters.get(i).dataId < 0) 
				insertNewMonsterIntoTable(location.monsters.get(i));
		}
		
		location.dataId = database.insertDataByCode(8, location.getLocationAsHashMap(false));
		if(!locationList.contains(location))
			locationList.add(location);
		// Update note tracker
		for(int i = 0; i < location.notes.size(); i++) {
			location.notes.get(i).updateNegativeLink(location.getCampaignObjectCode(), location.dataId);
		}
	}
	
	/**
	 * Unsaved encounters are inserted first, which in turn inserts their notes and monsters.
	 */
	public void insertNewRegionIntoTable(Region region) {
		for(int i = 0; i < region.notes.size(); i++) {
			if(region.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(region.notes.get(i));
		}
		// Encounters will also be added if not present
		for(int i = 0; i < region.encounters.size(); i++) {
			if(region.encounters.get(i).dataId < 0) 
				insertNewEncounterIntoTable(region.encounters.get(i));
		}
		
		// Regions are campaign specific
		region.campaignCode = currentCampaign;
		
		// campaignCode was set just above, so the stored row and the subset below both match the
		// current campaign.
		region.dataId = database.insertDataByCode(9, region.getRegionAsHashMap(false));
		if(!regionList.contains(region))
			regionList.add(region);
		
		if(!campaignRegionList.contains(region))
			campaignRegionList.add(region);
		
		// Update note tracker
		for(int i = 0; i < region.notes.size(); i++) {
			region.notes.get(i).updateNegativeLink(region.getCampaignObjectCode(), region.dataId);
		}
	}
	
	/**
	 * Items have only notes as children, so notes are the one thing saved first.
	 */
	public void insertNewItemIntoTable(ItemObject item) {
		for(int i = 0; i < item.notes.size(); i++) {
			if(item.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(item.notes.get(i));
		}
		
		item.dataId = database.insertDataByCode(10, item.getItemAsHashMap(false));
		if(!itemList.contains(item))
			itemList.add(item);
		// Update note tracker
		for(int i = 0; i < item.notes.size(); i++) {
			item.notes.get(i).updateNegativeLink(item.getCampaignObjectCode(), item.dataId);
		}
	}
	
	/**
	 * Items are inserted before the treasure row so they hold ids by the time the treasure is
	 * stored.
	 */
	public void insertNewTreasureIntoTable(Treasure treasure) {
		for(int i = 0; i < treasure.notes.size(); i++) {
			if(treasure.notes.get(i).dataId < 0) 
				insertNewNoteIntoTable(treasure.notes.get(i));
		}
		// Items will also be added if not present
		for(int i = 0; i < treasure.items.size(); i++) {
			if(treasure.items.get(i).dataId < 0) 
				insertNewItemIntoTable(treasure.items.get(i));
		}
		
		treasure.dataId = database.insertDataByCode(11, treasure.getTreasureAsHashMap(false));
		if(!treasureList.contains(treasure))
			treasureList.add(treasure);
		// Update note tracker
		for(int i = 0; i < treasure.notes.size(); i++) {
			treasure.notes.get(i).updateNegativeLink(treasure.getCampaignObjectCode(), treasure.dataId);
		}
	}
	
	public void insertNewCampaignIntoTable(Campaign campaign) {
		// Appends without the contains check used by the other insert methods;
		// combineDataFromDataManager relies on this to add each imported campaign once.
		campaign.dataId = database.insertDataByCode(12, campaign.getCampaignAsHashMap(false));
		campaignList.add(campaign);
	}
	
	///////////////////// REMOVE FROM SQL AND LIST ////////////////////
	
	public void removeActionFromTable(int index) {
		// Index overloads ignore out-of-range positions and then delegate to the object overload.
		if(index < 0 || index >= actionList.size()) return;
		removeActionFromTable(actionList.get(index));
	}
	
	/**
	 * The action leaves its own list before the reference sweep, so the sweep only touches
	 * remaining actions. Its sub-actions are then removed in turn, each one deleting its row and
	 * being stripped from every action that still refers to it.
	 */
	public void removeActionFromTable(Action action) {
		database.deleteDataByCode(0, Integer.toString(action.dataId));
		actionList.remove(action);
		// Remove references from other actions
		for(int i = 0; i < actionList.size(); i++) {
			actionList.get(i).removeSubactionWithId(action.dataId);
		}
		// Remove advanced actions as well
		for(int i = 0; i < action.advancedActions.size(); i++) {
			removeActionFromTable(action.advancedActions.get(i));
		}
	}
	
	public void removeMonsterFromTable(int index) {
		if(index < 0 || index >= monsterList.size()) return;
		removeMonsterFromTable(monsterList.get(index));
	}
	
	/**
	 * Encounters and locations are cleared of the monster's id before its row and list entry go.
	 */
	public void removeMonsterFromTable(Monster monster) {
		// Update encounter and location tables
		for(int i = 0; i < encounterList.size(); i++) {
			encounterList.get(i).removeMonsterById(monster.dataId);
		}
		for(int i = 0; i < locationList.size(); i++) {
			locationList.get(i).removeMonsterById(monster.dataId);
		}
		database.deleteDataByCode(1, Integer.toString(monster.dataId));
		monsterList.remove(monster);
	}
	
	public void removeEncounterFromTable(int index) {
		if(index < 0 || index >= encounterList.size()) return;
		removeEncounterFromTable(encounterList.get(index));
	}
	
	/**
	 * Adventures and regions are cleared of the encounter's id before its row and list entry go.
	 */
	public void removeEncounterFromTable(Encounter encounter) {
		// Update adventure and region tables
		for(int i = 0; i < adventureList.size(); i++) {
			adventureList.get(i).removeEncounterById(encounter.dataId);
		}
		for(int i = 0; i < regionList.size(); i++) {
			regionList.get(i).removeEncounterById(encounter.dataId);
		}
		database.deleteDataByCode(2, Integer.toString(encounter.dataId));
		encounterList.remove(encounter);
	}
	
	public void removeAdventureFromTable(int index) {
		if(index < 0 || index >= adventureList.size()) return;
		removeAdventureFromTable(adventureList.get(index));
	}
	
	/**
	 * Adventures are not held by other objects here, so only the row, the master list and the
	 * campaign subset are updated.
	 */
	public void removeAdventureFromTable(Adventure adventure) {
		database.deleteDataByCode(3, Integer.toString(adventure.dataId));
		adventureList.remove(adventure);
		campaignAdventureList.remove(adventure);
	}
	
	public void removePlayerFromTable(int index) {
		if(index < 0 || index >= playerList.size()) return;
		removePlayerFromTable(playerList.get(index));
	}

	/**
	 * Removes the player from campaignPlayerList too, so party levels computed afterwards exclude
	 * it.
	 */
	public void removePlayerFromTable(Player player) {
		database.deleteDataByCode(4, Integer.toString(player.dataId));
		playerList.remove(player);
		campaignPlayerList.remove(player);
	}
	
	public void removeNoteFromTable(int index) {
		if(index < 0 || index >= noteList.size()) return;
		removeNoteFromTable(noteList.get(index));
	}
	
	/**
	 * unlinkNote receives this manager before the row is deleted, so it can reach the objects the
	 * note is attached to through the manager.
	 */
	public void removeNoteFromTable(Note note) {
		// Remove note links
		note.unlinkNote(this);
		
		database.deleteDataByCode(5, Integer.toString(note.dataId));
		noteList.remove(note);
	}
	
	public void removeTrapFromTable(int index) {
		if(index < 0 || index >= trapList.size()) return;
		removeTrapFromTable(trapList.get(index));
	}
	
	/**
	 * Encounters and locations are cleared of the trap's id before its row and list entry go.
	 */
	public void removeTrapFromTable(Trap trap) {
		// Update encounter and location tables
		for(int i = 0; i < encounterList.size(); i++) {
			encounterList.get(i).removeTrapById(trap.dataId);
		}
		for(int i = 0; i < locationList.size(); i++) {
			locationList.get(i).removeTrapById(trap.dataId);
		}
		database.deleteDataByCode(6, Integer.toString(trap.dataId));
		trapList.remove(trap);
	}
	
	public void removeNPCFromTable(int index) {
		if(index < 0 || index >= npcList.size()) return;
		removeNPCFromTable(npcList.get(index));
	}
	
	/**
	 * Encounters and locations are cleared of the NPC's id before its row and list entry go.
	 */
	public void removeNPCFromTable(NPC npc) {
		// Update encounter and location tables
		for(int i = 0; i < encounterList.size(); i++) {
			encounterList.get(i).removeNPCById(npc.dataId);
		}
		for(int i = 0; i < locationList.size(); i++) {
			locationList.get(i).removeNPCById(npc.dataId);
		}
		database.deleteDataByCode(7, Integer.toString(npc.dataId));
		npcList.remove(npc);
	}
	
	public void removeLocationFromTable(int index) {
		if(index < 0 || index >= locationList.size()) return;
		removeLocationFromTable(locationList.get(index));
	}
	
	/**
	 * Adventures and regions are cleared of the location's id before its row and list entry go.
	 */
	public void removeLocationFromTable(Location location) {
		// Update adventure and region tables
		for(int i = 0; i < adventureList.size(); i++) {
			adventureList.get(i).removeLocationById(location.dataId);
		}
		for(int i = 0; i < regionList.size(); i++) {
			regionList.get(i).removeLocationById(location.dataId);
		}
		database.deleteDataByCode(8, Integer.toString(location.dataId));
		locationList.remove(location);
	}
	
	public void removeRegionFromTable(int index) {
		if(index < 0 || index >= regionList.size()) return;
		removeRegionFromTable(regionList.get(index));
	}
	
	/**
	 * Regions are not held by other objects here, so only the row, the master list and the
	 * campaign subset change.
	 */
	public void removeRegionFromTable(Region region) {
		database.deleteDataByCode(9, Integer.toString(region.dataId));
		regionList.remove(region);
		campaignRegionList.remove(region);
	}
	
	public void removeItemFromTable(int index) {
		if(index < 0 || index >= itemList.size()) return;
		removeItemFromTable(itemList.get(index));
	}
	
	/**
	 * Treasure is the only container swept here; each treasure drops the item by id before the
	 * item's row is deleted.
	 */
	public void removeItemFromTable(ItemObject item) {
		// Update Treasure Tables
		for(int i = 0; i < treasureList.size(); i++) {
			treasureList.get(i).removeItemById(item.dataId);
		}
		database.deleteDataByCode(10, Integer.toString(item.dataId));
		itemList.remove(item);
	}

	public void removeTreasureFromTable(int index) {
		if(index < 0 || index >= treasureList.size()) return;
		removeTreasureFromTable(treasureList.get(index));
	}
	
	/**
	 * Removes only the treasure's row and list entry; no monster, player, trap, NPC, encounter or
	 * location is updated in this method.
	 */
	public void removeTreasureFromTable(Treasure treasure) {
		database.deleteDataByCode(11, Integer.toString(treasure.dataId));
		treasureList.remove(treasure);
	}
	
	//////////////////// CONFIRMATION DIALOGS ////////////////////
	
	public void showConfirmRemoveActionDialog(final Action action, FragmentActivity activity) {
		// The removal is wired to the dialog's dismissListener, so it runs whenever
		// SimpleTextDialog calls that listener; this variant takes no caller listener. All these
		// dialogs share the tag "remove_dialog".
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + action.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeActionFromTable(action);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * The monster is removed before the caller's listener runs, so the caller sees the updated
	 * lists; a null caller listener is skipped.
	 */
	public void showConfirmRemoveMonsterDialog(final Monster monster, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + monster.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeMonsterFromTable(monster);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern as the monster dialog: remove first, then forward to the optional caller
	 * listener.
	 */
	public void showConfirmRemoveEncounterDialog(final Encounter encounter, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + encounter.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeEncounterFromTable(encounter);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern: the adventure is removed, including from the campaign subset, before the
	 * caller's listener runs.
	 */
	public void showConfirmRemoveAdventureDialog(final Adventure adventure, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + adventure.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeAdventureFromTable(adventure);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern: the player is removed, including from campaignPlayerList, before the caller's
	 * listener runs.
	 */
	public void showConfirmRemovePlayerDialog(final Player player, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + player.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removePlayerFromTable(player);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern: the note is unlinked and removed before the caller's listener runs.
	 */
	public void showConfirmRemoveNoteDialog(final Note note, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + note.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeNoteFromTable(note);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern as the monster dialog, calling removeTrapFromTable.
	 */
	public void showConfirmRemoveTrapDialog(final Trap trap, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + trap.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeTrapFromTable(trap);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern as the monster dialog, calling removeNPCFromTable.
	 */
	public void showConfirmRemoveNPCDialog(final NPC npc, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + npc.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeNPCFromTable(npc);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern as the monster dialog, calling removeLocationFromTable.
	 */
	public void showConfirmRemoveLocationDialog(final Location location, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + location.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeLocationFromTable(location);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern as the monster dialog, calling removeRegionFromTable.
	 */
	public void showConfirmRemoveRegionDialog(final Region region, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + region.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeRegionFromTable(region);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern as the monster dialog, calling removeItemFromTable.
	 */
	public void showConfirmRemoveItemDialog(final ItemObject item, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + item.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeItemFromTable(item);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	/**
	 * Same pattern as the monster dialog, calling removeTreasureFromTable.
	 */
	public void showConfirmRemoveTreasureDialog(final Treasure treasure, FragmentActivity activity, final DialogInterface.OnDismissListener dismissListener) {
		FragmentManager fm = activity.getSupportFragmentManager();
		SimpleTextDialog confirmRemove = new SimpleTextDialog();
		confirmRemove.textHeader = "Remove " + treasure.name + "?";
		confirmRemove.positiveButtonText = "Remove";
		confirmRemove.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeTreasureFromTable(treasure);
				if(dismissListener != null) dismissListener.onDismiss(dialog);
			}
		};
		confirmRemove.show(fm, "remove_dialog");
	}
	
	//////////////////// GET PIECES BY ID ////////////////////

	public Action getActionById(int id) {
		// Each getter scans its master list and returns the first object with that dataId, or null
		// when none matches.
		for(int i = 0; i < actionList.size(); i++) {
			if(actionList.get(i).dataId == id) {
				return actionList.get(i);
			}
		}
		return null;
	}
	
	public Monster getMonsterById(int id) {
		for(int i = 0; i < monsterList.size(); i++) {
			if(monsterList.get(i).dataId == id) {
				return monsterList.get(i);
			}
		}
		return null;
	}
	
	public Encounter getEncounterById(int id) {
		for(int i = 0; i < encounterList.size(); i++) {
			if(encounterList.get(i).dataId == id) {
				return encounterList.get(i);
			}
		}
		return null;
	}
	
	public Adventure getAdventureById(int id) {
		for(int i = 0; i < adventureList.size(); i++) {
			if(adventureList.get(i).dataId == id) {
				return adventureList.get(i);
			}
		}
		return null;
	}
	
	public Player getPlayerById(int id) {
		for(int i = 0; i < playerList.size(); i++) {
			if(playerList.get(i).dataId == id) {
				return playerList.get(i);
			}
		}
		return null;
	}

	public Note getNoteById(int id) {
		for(int i = 0; i < noteList.size(); i++) {
			if(noteList.get(i).dataId == id) {
				return noteList.get(i);
			}
		}
		return null;
	}
	
	public Trap getTrapById(int id) {
		for(int i = 0; i < trapList.size(); i++) {
			if(trapList.get(i).dataId == id) {
				return trapList.get(i);
			}
		}
		return null;
	}
	
	public NPC getNPCById(int id) {
		for(int i = 0; i < npcList.size(); i++) {
			if(npcList.get(i).dataId == id) {
				return npcList.get(i);
			}
		}
		return null;
	}
	
	public Location getLocationById(int id) {
		for(int i = 0; i < locationList.size(); i++) {
			if(locationList.get(i).dataId == id) {
				return locationList.get(i);
			}
		}
		return null;
	}
	
	public Region getRegionById(int id) {
		for(int i = 0; i < regionList.size(); i++) {
			if(regionList.get(i).dataId == id) {
				return regionList.get(i);
			}
		}
		return null;
	}
	
	public ItemObject getItemById(int id) {
		for(int i = 0; i < itemList.size(); i++) {
			if(itemList.get(i).dataId == id) {
				return itemList.get(i);
			}
		}
		return null;
	}
	
	public Treasure getTreasureById(int id) {
		for(int i = 0; i < treasureList.size(); i++) {
			if(treasureList.get(i).dataId == id) {
				return treasureList.get(i);
			}
		}
		return null;
	}
	
	////////////////// NOTE LINK MANAGEMENT ////////////////////
	
	public void addNoteToElement(Note note, int tableId, int targetId) {
		// tableId uses the same codes as storage. Codes 0, 5, 12 or any other unlisted value leave
		// elem null, as does an id not found, and nothing happens; for example tableId 7 with
		// targetId 12 looks up the NPC whose dataId is 12.
		CampaignObject elem = null;
		if(tableId == 1) {
			elem = getMonsterById(targetId);
		} else if(tableId == 2) {
			elem = getEncounterById(targetId);
		} else if(tableId == 3) {
			elem = getAdventureById(targetId);
		} else if(tableId == 4) {
			elem = getPlayerById(targetId);
		} else if(tableId == 6) {
			elem = getTrapById(targetId);
		} else if(tableId == 7) {
			elem = getNPCById(targetId);
		} else if(tableId == 8) {
			elem = getLocationById(targetId);
		} else if(tableId == 9) {
			elem = getRegionById(targetId);
		} else if(tableId == 10) {
			elem = getItemById(targetId);
		} else if(tableId == 11) {
			elem = getTreasureById(targetId);
		}
		
		if(elem != null) {
			elem.addNoteIfNew(note);
		}
	}
	
	public void updateNoteLinks(CampaignObject newElem, CampaignObject oldElem, int tableId) {
		// Works on a copy of the old element's notes so matched notes can be crossed off. Example:
		// old notes {A, B} and new notes {B, C}: B is found and removed from the copy, C gets a
		// link and is saved, A remains and loses its link. newElem must already have its dataId,
		// since it is written into the links.
		List<Note> unupdatedList = new ArrayList<Note>(oldElem.notes);
		for(int i = 0; i < newElem.notes.size(); i++) {
			Note current = newElem.notes.get(i);
			
			if(unupdatedList.contains(current)) {
				// No change required on note table
				unupdatedList.remove(current);
			} else {
				// Update note application, add positive link, and update table
				current.addLink(tableId, newElem.dataId);
				// A note that has no row yet is inserted, which also appends it to noteList; a
				// stored note only has its row rewritten to record the new link.
				if(current.dataId < 0) {
					insertNewNoteIntoTable(current);
				} else {
					database.updateDataByCode(5, current.getNoteAsHashMap(true));
				}
			}
		}
		// Notes left in unupdated list have been disassociated
		for(int i = 0; i < unupdatedList.size(); i++) {
			unupdatedList.get(i).removeLink(tableId, newElem.dataId);
			database.updateDataByCode(5, unupdatedList.get(i).getNoteAsHashMap(true));
		}
	}
	
	//////////// OTHER ////////////
	
	public float getAveragePartyLevel(boolean onlyActiveParty) {
		// Reads campaignPlayerList, so the subsets must be built for the current campaign first.
		// Example: levels 3, 5 and 8 with the level 8 player disabled give 4.0 for the active
		// party and about 5.33 for everyone; an empty list or no enabled players gives 0.
		float levelSum = 0;
		float activeLevelSum = 0;
		for(int i = 0; i < campaignPlayerList.size(); i++) {
			levelSum += campaignPlayerList.get(i).level;
			if(campaignPlayerList.get(i).enabled) {
				activeLevelSum += campaignPlayerList.get(i).level;
			}
		}
		
		float avg = 0;
		
		if(onlyActiveParty) {
			if(getEnabledPlayerCount() > 0) {
				avg = activeLevelSum / getEnabledPlayerCount();
			}
		} else {
			if(campaignPlayerList.size() > 0) {
				avg = levelSum / campaignPlayerList.size();
			}
		}
		
		return avg;
	}
	
	public int getEnabledPlayerCount() {
		// Counts enabled players in the current campaign subset; getAveragePartyLevel uses it as
		// its divisor.
		int pCt = 0;
		for(int i = 0; i < campaignPlayerList.size(); i++) {
			if(campaignPlayerList.get(i).enabled) {
				pCt++;
			}
		}
		return pCt;
	}
	
	//////////////////// JSON IMPORT / EXPORT ////////////////////
	
	public void getMonsterAsJSON(int index) {
		if(index < 0 || index >= monsterList.size()) return;
		JSONObject monsterJSON = new JSONObject();
		Monster monster = monsterList.get(index);
		
		try {
			monsterJSON.put("a", "b");
		} catch(Exception e) {
			
		}
	}

	/**
	 * Returns true when the monster cap stopped the import and false when every entry was handled.
	 * An entry whose import reports a problem is skipped. Example: with a cap of 5, three monsters
	 * stored and an array of four, two are inserted and the third check returns true with no
	 * dialog shown.
	 */
	public boolean importMonstersAsJSON(String jsonString, FragmentActivity activity) throws JSONException {
		try {
			JSONArray jsonMonsters = new JSONArray(jsonString);
			for(int i = 0; i < jsonMonsters.length(); i++) {
				JSONObject singleMonster = jsonMonsters.getJSONObject(i);
				Monster toImport = new Monster();
				boolean issueImporting = toImport.importMonsterAsJSONObject(singleMonster);
				if(maxMonsters()) {
					return true;
				} else if(!issueImporting) {
					insertNewMonsterIntoTable(toImport);
				}
			}
		} catch(Exception e) {
			// Check if single entry instead
			try {
				// Any exception from the array path lands here, including one thrown after earlier
				// entries were inserted. The string is then read as a single JSON object, and a
				// JSONException from that is passed to the caller.
				JSONObject singleMonster = new JSONObject(jsonString);
				Monster toImport = new Monster();
				toImport.importMonsterAsJSONObject(singleMonster);
				if(maxMonsters()) {
					showAtMaxDialog("Monster", activity);
					return true;
				} else {
					insertNewMonsterIntoTable(toImport);
				}
			} catch(JSONException je) {
				throw je;
			}
		}
		return false;
	}
	
	public boolean importMonstersAsXML(String xmlString, FragmentActivity activity) throws JSONException {
		try {
			// XML.toJSONObject turns the document into nested JSON objects; the root element must
			// be named compendium and hold monster children read as an array.
			JSONObject jsonTree = XML.toJSONObject(xmlString);
			
			JSONObject compendium = jsonTree.getJSONObject("compendium");
			JSONArray jsonMonsters = compendium.getJSONArray("monster");
			for(int i = 0; i < jsonMonsters.length(); i++) {
				JSONObject singleMonster = jsonMonsters.getJSONObject(i);
				Monster toImport = new Monster();
				toImport.importMonsterAsXMLObject(singleMonster);
				// The cap is checked after each monster is parsed and before it is inserted;
				// reaching it returns true without showing a dialog.
				if(maxMonsters()) {
					return true;
				} else {
					insertNewMonsterIntoTable(toImport);
				}
			}
		} catch(JSONException je) {
			throw je;
		}
		return false;
	}
	
	public JSONObject exportAllDataAsJSONObject() {
		// Any JSONException discards the whole export and null is returned. A kind appears only
		// when at least one of its objects produced non-null JSON, and its key must match the key
		// read by importAllDataFromJSONObject.
		JSONObject exportObject = new JSONObject();
		try {
			// importAllDataFromJSONObject does not read these two header values.
			exportObject.put("exportVersion", "JSON1.0");
			exportObject.put("exportType", "full");
			if(actionList.size() > 0) {
				JSONArray actionArray = new JSONArray();
				for(int i = 0; i < actionList.size(); i++) {
					JSONObject actionJSON = actionList.get(i).getActionAsJSONObject();
					if(actionJSON != null) {
						actionArray.put(actionJSON);
					}
				}
				if(actionArray.length() > 0) {
					exportObject.put("actions", actionArray);
				}
			}
			if(monsterList.size() > 0) {
				JSONArray monsterArray = new JSONArray();
				for(int i = 0; i < monsterList.size(); i++) {
					JSONObject monsterJSON = monsterList.get(i).getMonsterAsJSONObject();
					if(monsterJSON != null) {
						monsterArray.put(monsterJSON);
					}
				}
				if(monsterArray.length() > 0) {
					exportObject.put("monsters", monsterArray);
				}
			}
			if(encounterList.size() > 0) {
				JSONArray encounterArray = new JSONArray();
				for(int i = 0; i < encounterList.size(); i++) {
					JSONObject encounterJSON = encounterList.get(i).getEncounterAsJSONObject();
					if(encounterJSON != null) {
						encounterArray.put(encounterJSON);
					}
				}
				if(encounterArray.length() > 0) {
					exportObject.put("encounters", encounterArray);
				}
			}
			if(adventureList.size() > 0) {
				JSONArray adventureArray = new JSONArray();
				for(int i = 0; i < adventureList.size(); i++) {
					JSONObject adventureJSON = adventureList.get(i).getAdventureAsJSONObject();
					if(adventureJSON != null) {
						adventureArray.put(adventureJSON);
					}
				}
				if(adventureArray.length() > 0) {
					exportObject.put("adventures", adventureArray);
				}
			}
			if(playerList.size() > 0) {
				JSONArray playerArray = new JSONArray();
				for(int i = 0; i < playerList.size(); i++) {
					JSONObject playerJSON = playerList.get(i).getPlayerAsJSONObject();
					if(playerJSON != null) {
						playerArray.put(playerJSON);
					}
				}
				if(playerArray.length() > 0) {
					exportObject.put("players", playerArray);
				}
			}
			if(noteList.size() > 0) {
				JSONArray noteArray = new JSONArray();
				for(int i = 0; i < noteList.size(); i++) {
					JSONObject noteJSON = noteList.get(i).getNoteAsJSONObject();
					if(noteJSON != null) {
						noteArray.put(noteJSON);
					}
				}
				if(noteArray.length() > 0) {
					exportObject.put("notes", noteArray);
				}
			}
			if(trapList.size() > 0) {
				JSONArray trapArray = new JSONArray();
				for(int i = 0; i < trapList.size(); i++) {
					JSONObject trapJSON = trapList.get(i).getTrapAsJSONObject();
					if(trapJSON != null) {
						trapArray.put(trapJSON);
					}
				}
				if(trapArray.length() > 0) {
					exportObject.put("traps", trapArray);
				}
			}
			if(npcList.size() > 0) {
				JSONArray npcArray = new JSONArray();
				for(int i = 0; i < npcList.size(); i++) {
					JSONObject npcJSON = npcList.get(i).getNPCAsJSONObject();
					if(npcJSON != null) {
						npcArray.put(npcJSON);
					}
				}
				if(npcArray.length() > 0) {
					exportObject.put("npcs", npcArray);
				}
			}
			if(locationList.size() > 0) {
				JSONArray locationArray = new JSONArray();
				for(int i = 0; i < locationList.size(); i++) {
					JSONObject locationJSON = locationList.get(i).getLocationAsJSONObject();
					if(locationJSON != null) {
						locationArray.put(locationJSON);
					}
				}
				if(locationArray.length() > 0) {
					exportObject.put("locations", locationArray);
				}
			}
			if(regionList.size() > 0) {
				JSONArray regionArray = new JSONArray();
				for(int i = 0; i < regionList.size(); i++) {
					JSONObject regionJSON = regionList.get(i).getRegionAsJSONObject();
					if(regionJSON != null) {
						regionArray.put(regionJSON);
					}
				}
				if(regionArray.length() > 0) {
					exportObject.put("regions", regionArray);
				}
			}
			if(itemList.size() > 0) {
				JSONArray itemArray = new JSONArray();
				for(int i = 0; i < itemList.size(); i++) {
					JSONObject itemJSON = itemList.get(i).getItemAsJSONObject();
					if(itemJSON != null) {
						itemArray.put(itemJSON);
					}
				}
				if(itemArray.length() > 0) {
					exportObject.put("items", itemArray);
				}
			}
			if(treasureList.size() > 0) {
				JSONArray treasureArray = new JSONArray();
				for(int i = 0; i < treasureList.size(); i++) {
					JSONObject treasureJSON = treasureList.get(i).getTreasureAsJSONObject();
					if(treasureJSON != null) {
						treasureArray.put(treasureJSON);
					}
				}
				if(treasureArray.length() > 0) {
					// The key is the singular "treasure", the same one the import reads.
					exportObject.put("treasure", treasureArray);
				}
			}
			if(campaignList.size() > 0) {
				JSONArray campaignArray = new JSONArray();
				for(int i = 0; i < campaignList.size(); i++) {
					JSONObject campaignJSON = campaignList.get(i).getCampaignAsJSONObject();
					if(campaignJSON != null) {
						campaignArray.put(campaignJSON);
					}
				}
				if(campaignArray.length() > 0) {
					exportObject.put("campaigns", campaignArray);
				}
			}
		} catch(JSONException e) {
			exportObject = null;
		}
		return exportObject;
	}
	
	public boolean importAllDataFromJSONObject(JSONObject importObject) {
		// Objects are appended to this manager's existing lists without clearing them, writing
		// rows or resolving links. Only null input returns false; a JSONException stops the read
		// partway and true is still returned with the entries read so far.
		if(importObject == null) return false;
		
		try {
			JSONArray noteArray = importObject.optJSONArray("notes");
			if(noteArray != null) {
				for(int i = 0; i < noteArray.length(); i++) {
					// Each factory may return null, and such entries are skipped rather than
					// ending the import.
					Note newNote = Note.createNoteFromJSONObject(noteArray.getJSONObject(i));
					if(newNote != null) {
						noteList.add(newNote);
					}
				}
			}
			JSONArray actionArray = importObject.optJSONArray("actions");
			if(actionArray != null) {
				for(int i = 0; i < actionArray.length(); i++) {
					Action newAction = Action.createActionFromJSONObject(actionArray.getJSONObject(i));
					if(newAction != null) {
						actionList.add(newAction);
					}
				}
			}
			JSONArray monsterArray = importObject.optJSONArray("monsters");
			if(monsterArray != null) {
				for(int i = 0; i < monsterArray.length(); i++) {
					Monster newMonster = Monster.createMonsterFromJSONObject(monsterArray.getJSONObject(i));
					if(newMonster != null) {
						monsterList.add(newMonster);
					}
				}
			}
			JSONArray encounterArray = importObject.optJSONArray("encounters");
			if(encounterArray != null) {
				for(int i = 0; i < encounterArray.length(); i++) {
					Encounter newEncounter = Encounter.createEncounterFromJSONObject(encounterArray.getJSONObject(i));
					if(newEncounter != null) {
						encounterList.add(newEncounter);
					}
				}
			}
			JSONArray adventureArray = importObject.optJSONArray("adventures");
			if(adventureArray != null) {
				for(int i = 0; i < adventureArray.length(); i++) {
					Adventure newAdventure = Adventure.createAdventureFromJSONObject(adventureArray.getJSONObject(i));
					if(newAdventure != null) {
						adventureList.add(newAdventure);
					}
				}
			}
			JSONArray playerArray = importObject.optJSONArray("players");
			if(playerArray != null) {
				for(int i = 0; i < playerArray.length(); i++) {
					Player newPlayer = Player.createPlayerFromJSONObject(playerArray.getJSONObject(i));
					if(newPlayer != null) {
						playerList.add(newPlayer);
					}
				}
			}
			JSONArray trapArray = importObject.optJSONArray("traps");
			if(trapArray != null) {
				for(int i = 0; i < trapArray.length(); i++) {
					Trap newTrap = Trap.createTrapFromJSONObject(trapArray.getJSONObject(i));
					if(newTrap != null) {
						trapList.add(newTrap);
					}
				}
			}
			JSONArray npcArray = importObject.optJSONArray("npcs");
			if(npcArray != null) {
				for(int i = 0; i < npcArray.length(); i++) {
					NPC newNPC = NPC.createNPCFromJSONObject(npcArray.getJSONObject(i));
					if(newNPC != null) {
						npcList.add(newNPC);
					}
				}
			}
			JSONArray locationArray = importObject.optJSONArray("locations");
			if(locationArray != null) {
				for(int i = 0; i < locationArray.length(); i++) {
					Location newLocation = Location.createLocationFromJSONObject(locationArray.getJSONObject(i));
					if(newLocation != null) {
						locationList.add(newLocation);
					}
				}
			}
			JSONArray regionArray = importObject.optJSONArray("regions");
			if(regionArray != null) {
				for(int i = 0; i < regionArray.length(); i++) {
					Region newRegion = Region.createRegionFromJSONObject(regionArray.getJSONObject(i));
					if(newRegion != null) {
						regionList.add(newRegion);
					}
				}
			}
			JSONArray itemArray = importObject.optJSONArray("items");
			if(itemArray != null) {
				for(int i = 0; i < itemArray.length(); i++) {
					ItemObject newItem = ItemObject.createItemFromJSONObject(itemArray.getJSONObject(i));
					if(newItem != null) {
						itemList.add(newItem);
					}
				}
			}
			JSONArray treasureArray = importObject.optJSONArray("treasure");
			if(treasureArray != null) {
				for(int i = 0; i < treasureArray.length(); i++) {
					Treasure newTreasure = Treasure.createTreasureFromJSONObject(treasureArray.getJSONObject(i));
					if(newTreasure != null) {
						treasureList.add(newTreasure);
					}
				}
			}
			JSONArray campaignArray = importObject.optJSONArray("campaigns");
			if(campaignArray != null) {
				for(int i = 0; i < campaignArray.length(); i++) {
					Campaign newCampaign = Campaign.createCampaignFromJSONObject(campaignArray.getJSONObject(i));
					if(newCampaign != null) {
						campaignList.add(newCampaign);
					}
				}
			}
		} catch(JSONException e) {
			// Keep whatever was read before the error
		}
		
		return true;
	}
	
	public void combineDataFromDataManager(DataManager newData, boolean fullReset) {
		// An empty or null source leaves this manager unchanged.
		if(newData == null || newData.isEmpty()) return;
		
		if(fullReset) {
			// Set this data manager's values as the new ones
			noteList = newData.noteList;
			// This manager takes the source's list objects themselves, so both managers share them
			// afterwards.
			actionList = newData.actionList;
			monsterList = newData.monsterList;
			encounterList = newData.encounterList;
			adventureList = newData.adventureList;
			playerList = newData.playerList;
			trapList = newData.trapList;
			npcList = newData.npcList;
			locationList = newData.locationList;
			regionList = newData.regionList;
			itemList = newData.itemList;
			treasureList = newData.treasureList;
			campaignList = newData.campaignList;
			
			// References among the adopted objects are resolved through this manager's lookup
			// methods, which now read the adopted lists.
			establishLinks();
			
			// Campaign code 0 is not expected to match a real campaign. setCurrentCampaign
			// therefore keeps the campaign in use if the new list holds it, else falls back to the
			// first campaign in the list, or creates one if the list is empty. The campaign lists
			// are then built from the new lists.
			setCurrentCampaign(0);
			// Rebuilds the subsets from the adopted lists for the campaign chosen just above.
			buildCampaignLists();
			
			if(database != null) {
				// The store is emptied and refilled from the adopted lists with their existing
				// ids.
				database.deleteAllData();
				insertAllDataIntoDatabase();
			}
		} else {
			// Need to first establish links amidst new elements
			newData.establishLinks();
			
			// Apply new campaign code to elements
			if(database != null) {
				// Without a database the merge does nothing, not even adding objects to the lists.
				// Each imported campaign gets a new id from the insert, and the map records old id
				// to new id for retagging.
				HashMap<Integer, Integer> campaignHash = new HashMap<Integer, Integer>();
				
				// Add new campaigns to list
				for(int i = 0; i < newData.campaignList.size(); i++) {
					Campaign c = newData.campaignList.get(i);
					
					int olddataId = c.dataId;
					insertNewCampaignIntoTable(c); 
					
					// Example: an imported campaign with id 2 receives new id 9, so the map stores
					// 2 to 9.
					campaignHash.put(olddataId, c.dataId);
				}
				
				for(int i = 0; i < newData.playerList.size(); i++) {
					Integer newCampaignCode = campaignHash.get(newData.playerList.get(i).campaignCode);
					// Players whose campaign was not among the imported campaigns get code 0; with
					// the map above, a player coded 2 becomes 9 and one coded 4 becomes 0.
					if(newCampaignCode == null) newCampaignCode = 0;
					newData.playerList.get(i).campaignCode = newCampaignCode;
				}
				
				for(int i = 0; i < newData.adventureList.size(); i++) {
					Integer newCampaignCode = campaignHash.get(newData.adventureList.get(i).campaignCode);
					if(newCampaignCode == null) newCampaignCode = 0;
					newData.adventureList.get(i).campaignCode = newCampaignCode;
				}
				
				for(int i = 0; i < newData.regionList.size(); i++) {
					Integer newCampaignCode = campaignHash.get(newData.regionList.get(i).campaignCode);
					if(newCampaignCode == null) newCampaignCode = 0;
					newData.regionList.get(i).campaignCode = newCampaignCode;
				}
				
				// Runs after every campaign code is remapped, so the rows written for players,
				// adventures and regions carry the new codes.
				insertAllDataFromDataManager(newData);
			}
		}
	}

	public boolean isEmpty() {
		// Covers the thirteen master lists only; the campaign subsets are not checked.
		return(noteList.isEmpty() &&
				actionList.isEmpty() &&
				monsterList.isEmpty() &&
				encounterList.isEmpty() &&
				adventureList.isEmpty() &&
				playerList.isEmpty() &&
				trapList.isEmpty() &&
				npcList.isEmpty() &&
				locationList.isEmpty() &&
				regionList.isEmpty() &&
				itemList.isEmpty() &&
				treasureList.isEmpty() &&
				campaignList.isEmpty());
	}
	
	/////////////////// CROSS DATA ESTABLISHMENT ////////////////////
	
	public void establishLinks() {
		// Dependency order
		for(int i = 0; i < actionList.size(); i++) {
			// Actions are linked first so sub-action chains exist before the objects holding
			// actions resolve theirs. Each object receives this manager to look up its references;
			// campaigns and notes are not linked here.
			actionList.get(i).loadAdvancedActionsFromIdList(actionList);
		}
		for(int i = 0; i < monsterList.size(); i++) {
			monsterList.get(i).establishLinks(this);
		}
		for(int i = 0; i < encounterList.size(); i++) {
			encounterList.get(i).establishLinks(this);
		}
		for(int i = 0; i < adventureList.size(); i++) {
			adventureList.get(i).establishLinks(this);
		}
		for(int i = 0; i < playerList.size(); i++) {
			playerList.get(i).establishLinks(this);
		}
		for(int i = 0; i < trapList.size(); i++) {
			trapList.get(i).establishLinks(this);
		}
		for(int i = 0; i < npcList.size(); i++) {
			npcList.get(i).establishLinks(this);
		}
		for(int i = 0; i < locationList.size(); i++) {
			locationList.get(i).establishLinks(this);
		}
		for(int i = 0; i < regionList.size(); i++) {
			regionList.get(i).establishLinks(this);
		}
		for(int i = 0; i < itemList.size(); i++) {
			itemList.get(i).establishLinks(this);
		}
		for(int i = 0; i < treasureList.size(); i++) {
			treasureList.get(i).establishLinks(this);
		}
	}
	
	public void insertAllDataIntoDatabase() {
		// Writes the maps built with true and ignores the returned ids, so objects keep their
		// current dataIds. No null check on database is made here; the caller in
		// combineDataFromDataManager checks it.
		for(int i = 0; i < noteList.size(); i++) {
			database.insertDataByCode(5, noteList.get(i).getNoteAsHashMap(true));
		}
		for(int i = 0; i < actionList.size(); i++) {
			database.insertDataByCode(0, actionList.get(i).getActionAsHashMap(true));
		}
		for(int i = 0; i < monsterList.size(); i++) {
			database.insertDataByCode(1, monsterList.get(i).getMonsterAsHashMap(true));
		}
		for(int i = 0; i < encounterList.size(); i++) {
			database.insertDataByCode(2, encounterList.get(i).getEncounterAsHashMap(true));
		}
		for(int i = 0; i < adventureList.size(); i++) {
			database.insertDataByCode(3, adventureList.get(i).getAdventureAsHashMap(true));
		}
		for(int i = 0; i < playerList.size(); i++) {
			database.insertDataByCode(4, playerList.get(i).getPlayerAsHashMap(true));
		}
		for(int i = 0; i < trapList.size(); i++) {
			database.insertDataByCode(6, trapList.get(i).getTrapAsHashMap(true));
		}
		for(int i = 0; i < npcList.size(); i++) {
			database.insertDataByCode(7, npcList.get(i).getNPCAsHashMap(true));
		}
		for(int i = 0; i < locationList.size(); i++) {
			database.insertDataByCode(8, locationList.get(i).getLocationAsHashMap(true));
		}
		for(int i = 0; i < regionList.size(); i++) {
			database.insertDataByCode(9, regionList.get(i).getRegionAsHashMap(true));
		}
		for(int i = 0; i < itemList.size(); i++) {
			database.insertDataByCode(10, itemList.get(i).getItemAsHashMap(true));
		}
		for(int i = 0; i < treasureList.size(); i++) {
			database.insertDataByCode(11, treasureList.get(i).getTreasureAsHashMap(true));
		}
		for(int i = 0; i < campaignList.size(); i++) {
			database.insertDataByCode(12, campaignList.get(i).getCampaignAsHashMap(true));
		}
	}
	
	public void insertAllDataFromDataManager(DataManager dm) {
		// Gives every object from dm a new id in this store and adds it to this manager's lists.
		// The campaign subsets are not rebuilt here.
		if(database == null) return;
		
		for(int i = 0; i < dm.noteList.size(); i++) {
			// Notes come first so every later row and link can use their new ids.
			insertNewNoteIntoTable(dm.noteList.get(i));
		}
		for(int i = 0; i < dm.actionList.size(); i++) {
			// Every imported action is reset to -1 so the insert, and its recursion into
			// sub-actions, treat them as unsaved and assign new ids instead of keeping the ids
			// from the other data set.
			dm.actionList.get(i).dataId = -1;
		}
		for(int i = 0; i < dm.actionList.size(); i++) {
			insertNewActionIntoTable(dm.actionList.get(i));
		}
		for(int i = 0; i < dm.monsterList.size(); i++) {
			Monster m = dm.monsterList.get(i);
			// Monsters and the later kinds are inserted directly rather than through insertNew*,
			// so their children are not inserted again and note links are not touched until the
			// rebuild below.
			m.dataId = database.insertDataByCode(1, m.getMonsterAsHashMap(false));
			if(!monsterList.contains(m))
				monsterList.add(m);
		}
		for(int i = 0; i < dm.encounterList.size(); i++) {
			Encounter e = dm.encounterList.get(i);
			e.dataId = database.insertDataByCode(2, e.getEncounterAsHashMap(false));
			if(!encounterList.contains(e))
				encounterList.add(e);
		}
		for(int i = 0; i < dm.adventureList.size(); i++) {
			Adventure a = dm.adventureList.get(i);
			a.dataId = database.insertDataByCode(3, a.getAdventureAsHashMap(false));
			if(!adventureList.contains(a))
				adventureList.add(a);
		}
		for(int i = 0; i < dm.playerList.size(); i++) {
			Player p = dm.playerList.get(i);
			p.dataId = database.insertDataByCode(4, p.getPlayerAsHashMap(false));
			if(!playerList.contains(p))
				playerList.add(p);
		}
		for(int i = 0; i < dm.trapList.size(); i++) {
			Trap t = dm.trapList.get(i);
			t.dataId = database.insertDataByCode(6, t.getTrapAsHashMap(false));
			if(!trapList.contains(t))
				trapList.add(t);
		}
		for(int i = 0; i < dm.npcList.size(); i++) {
			NPC n = dm.npcList.get(i);
			n.dataId = database.insertDataByCode(7, n.getNPCAsHashMap(false));
			if(!npcList.contains(n))
				npcList.add(n);
		}
		for(int i = 0; i < dm.locationList.size(); i++) {
			Location l = dm.locationList.get(i);
			l.dataId = database.insertDataByCode(8, l.getLocationAsHashMap(false));
			if(!locationList.contains(l))
				locationList.add(l);
		}
		for(int i = 0; i < dm.regionList.size(); i++) {
			Region r = dm.regionList.get(i);
			r.dataId = database.insertDataByCode(9, r.getRegionAsHashMap(false));
			if(!regionList.contains(r))
				regionList.add(r);
		}
		for(int i = 0; i < dm.itemList.size(); i++) {
			ItemObject item = dm.itemList.get(i);
			item.dataId = database.insertDataByCode(10, item.getItemAsHashMap(false));
			if(!itemList.contains(item))
				itemList.add(item);
		}
		for(int i = 0; i < dm.treasureList.size(); i++) {
			Treasure t = dm.treasureList.get(i);
			t.dataId = database.insertDataByCode(11, t.getTreasureAsHashMap(false));
			if(!treasureList.contains(t))
				treasureList.add(t);
		}
		
		// Rebuild note references
		rebuildNoteLinks(dm);
		
		// Update their table entries
		for(int i = 0; i < dm.noteList.size(); i++) {
			// Note rows are rewritten after the links are rebuilt so they store links carrying the
			// new ids.
			updateNoteTableEntry(dm.noteList.get(i));
		}
		// Rows written before the treasure, traps, NPCs and locations they hold got their new ids
		// are written again with those ids.
		for(int i = 0; i < dm.monsterList.size(); i++) {
			updateMonsterTableEntry(dm.monsterList.get(i));
		}
		for(int i = 0; i < dm.encounterList.size(); i++) {
			updateEncounterTableEntry(dm.encounterList.get(i));
		}
		for(int i = 0; i < dm.adventureList.size(); i++) {
			updateAdventureTableEntry(dm.adventureList.get(i));
		}
		for(int i = 0; i < dm.playerList.size(); i++) {
			updatePlayerTableEntry(dm.playerList.get(i));
		}
		for(int i = 0; i < dm.trapList.size(); i++) {
			updateTrapTableEntry(dm.trapList.get(i));
		}
		for(int i = 0; i < dm.npcList.size(); i++) {
			updateNPCTableEntry(dm.npcList.get(i));
		}
		for(int i = 0; i < dm.locationList.size(); i++) {
			updateLocationTableEntry(dm.locationList.get(i));
		}
	}
	
	public void rebuildNoteLinks(DataManager dm) {
		// Clear old note links
		for(int i = 0; i < dm.noteList.size(); i++) {
			// Every imported note's tracker is emptied, so the links rebuilt below carry only ids
			// assigned during this import.
			dm.noteList.get(i).linkTracker.clear();
		}
		
		List<CampaignObject> allObjects = new ArrayList<CampaignObject>();
		// Campaigns are not included, since they hold no notes in this code.
		allObjects.addAll(dm.monsterList);
		allObjects.addAll(dm.encounterList);
		allObjects.addAll(dm.adventureList);
		allObjects.addAll(dm.playerList);
		allObjects.addAll(dm.trapList);
		allObjects.addAll(dm.npcList);
		allObjects.addAll(dm.locationList);
		allObjects.addAll(dm.regionList);
		allObjects.addAll(dm.itemList);
		allObjects.addAll(dm.treasureList);
		
		for(int i = 0; i < allObjects.size(); i++) {
			// Re-establish note links
			allObjects.get(i).rebuildNoteLinks();
		}
	}
	
	//////////////////// ANCILLARY ////////////////////
	
	public boolean maxMonsters() { return !AD_FREE_VERSION && monsterList.size() >= MAX_MONSTERS; }
	/**
	 * The >= comparison means reaching the cap already counts; with 5 monsters maxMonsters returns
	 * true, and none of these checks apply when AD_FREE_VERSION is set.
	 */
	public boolean maxEncounters() { return !AD_FREE_VERSION && encounterList.size() >= MAX_ENCOUNTERS; }
	public boolean maxAdventures() { return !AD_FREE_VERSION && adventureList.size() >= MAX_ADVENTURES; }
	public boolean maxPlayers() { return !AD_FREE_VERSION && playerList.size() >= MAX_PLAYERS; }
	public boolean maxTraps() { return !AD_FREE_VERSION && trapList.size() >= MAX_TRAPS; }
	public boolean maxNPCs() { return !AD_FREE_VERSION && npcList.size() >= MAX_NPCS; }
	public boolean maxLocations() { return !AD_FREE_VERSION && locationList.size() >= MAX_LOCATIONS; }
	public boolean maxRegions() { return !AD_FREE_VERSION && regionList.size() >= MAX_REGIONS; }
	public boolean maxItems() { return !AD_FREE_VERSION && itemList.size() >= MAX_ITEMS; }
	public boolean maxTreasure() { return !AD_FREE_VERSION && treasureList.size() >= MAX_TREASURE; }
	
	public void showPremiumDialog(FragmentActivity activity) {
		// Shows PremiumDialog under the tag "premium_dialog"; the Okay button of showAtMaxDialog
		// leads here.
		FragmentManager fm = activity.getSupportFragmentManager();
		PremiumDialog dialog = new PremiumDialog();
		dialog.show(fm, "premium_dialog");
	}
	
	public void showAtMaxDialog(String type, final FragmentActivity activity) {
		// The type is used as given in the title and lowercased with an added "s" in the message,
		// so "Monster" becomes "monsters".
		if(AD_FREE_VERSION) return;
		
		new AlertDialog.Builder(activity)
	    .setTitle(type + " Limit Reached")
	    .setMessage("The basic version only allows for the creation of a limited number of " + type.toLowerCase() + "s")
	    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int which) {
	        	showPremiumDialog(activity);
	        }
	     })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
	}
	
	public void saveSettings(FragmentActivity activity) {
		// Only the two XP flags are stored; currentCampaign and downloadURL are not saved here.
		// apply writes the edits in the background without reporting failure.
		SharedPreferences settings = activity.getSharedPreferences("FifthEditionDMToolsPreferences", 0);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putBoolean("settingAwardXPToActiveOnly", settingAwardXPToActiveOnly);
	    editor.putBoolean("settingNoXP", settingNoXP);
	    
	    // Commit the edits!
	    editor.apply();
	}
}
