/*
 * Models an encounter as three pairs of parallel lists, monsters, traps and NPCs, each matched by
 * index to a list of how many of that entity appear, plus the treasures and notes kept by the
 * parent class. It converts to and from two forms. One is a string map whose list values are
 * count-prefixed id strings joined by a delimiter, resolved at once against lists the caller
 * passes in. The other is a JSON object whose ids wait in queue fields until establishLinks looks
 * them up in a DataManager. Both load paths drop the count of any entry whose id finds no match,
 * so the pairing by index survives. Totals, experience, search and comparison read each count list
 * alongside its entity list.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds monsters, traps and NPCs, each with a count, to the treasure and note handling it inherits.
 */
public class Encounter extends CampaignTreasureHolder {
	// Variables
	String type;

	/**
	 * Parallel to numberOfMonsters: the count at index i belongs to the monster at index i, so
	 * every add or remove must touch both lists at the same index.
	 */
	List<Monster> monsters;
	List<Integer> numberOfMonsters;
	/**
	 * Paired with numberOfTraps by index, like monsters and their counts.
	 */
	List<Trap> traps;
	List<Integer> numberOfTraps;
	/**
	 * Paired with numberOfNPCs by index, like monsters and their counts.
	 */
	List<NPC> npcs;
	List<Integer> numberOfNPCs;

	/**
	 * Null unless a load from JSON is pending. Between setEncounterValuesFromJSONObject and
	 * establishLinks, numberOfMonsters already holds one count per queued id while monsters holds
	 * none of them.
	 */
	List<Integer> monsterQueue = null; // A list of monsterId's to be linked to monsters.
	List<Integer> trapQueue = null; // A list of trapId's to be linked to traps.
	List<Integer> npcQueue = null; // A list of npcId's to be linked to npcs.
	
	// Constructors
	// Create new Encounter
	public Encounter() {
		super();
		// New encounters start with dataId -1 and every list empty rather than null, so the list
		// methods below need no null checks.
		dataId = -1;
		name = "";
		campaignCode = 0;
		type = "";
		monsters = new ArrayList<Monster>();
		numberOfMonsters = new ArrayList<Integer>();
		traps = new ArrayList<Trap>();
		numberOfTraps = new ArrayList<Integer>();
		npcs = new ArrayList<NPC>();
		numberOfNPCs = new ArrayList<Integer>();
		treasures = new ArrayList<Treasure>();
		notes = new ArrayList<Note>();
	}
	// Create from existing Encounters
	public Encounter(Encounter e) {
		super();
		dataId = e.dataId;
		name = e.name;
		campaignCode = e.campaignCode;
		type = e.type;

		// The ArrayList copy constructor copies references, so both encounters share the same
		// Monster, Trap, NPC, Treasure and Note objects but can add or remove entries
		// independently. The queue fields are not carried over.
		monsters = new ArrayList<Monster>(e.monsters);
		numberOfMonsters = new ArrayList<Integer>(e.numberOfMonsters);
		traps = new ArrayList<Trap>(e.traps);
		numberOfTraps = new ArrayList<Integer>(e.numberOfTraps);
		npcs = new ArrayList<NPC>(e.npcs);
		numberOfNPCs = new ArrayList<Integer>(e.numberOfNPCs);
		
		treasures = new ArrayList<Treasure>(e.treasures);
		notes = new ArrayList<Note>(e.notes);
	}
	// Create with Monster and Number of Monsters
	public Encounter(Monster m, int number) {
		super();
		dataId = -1;
		name = "";
		campaignCode = 0;
		type = "";
		
		monsters = new ArrayList<Monster>();
		numberOfMonsters = new ArrayList<Integer>();
		traps = new ArrayList<Trap>();
		numberOfTraps = new ArrayList<Integer>();
		npcs = new ArrayList<NPC>();
		numberOfNPCs = new ArrayList<Integer>();
		
		treasures = new ArrayList<Treasure>();
		notes = new ArrayList<Note>();
		
		// Starts with a single pair: monster m at index 0 with count number.
		monsters.add(m);
		numberOfMonsters.add(number);
	}
	// Create with name, Monster and Number of Monsters
	public Encounter(String s, Monster m, int number) {
		super();
		dataId = -1;
		name = s;
		campaignCode = 0;
		type = "";

		monsters = new ArrayList<Monster>();
		numberOfMonsters = new ArrayList<Integer>();
		traps = new ArrayList<Trap>();
		numberOfTraps = new ArrayList<Integer>();
		npcs = new ArrayList<NPC>();
		numberOfNPCs = new ArrayList<Integer>();
		
		treasures = new ArrayList<Treasure>();
		notes = new ArrayList<Note>();
		
		monsters.add(m);
		numberOfMonsters.add(number);
	}
	
	// Object Management Functions
	// Update Encounter with data in Encounter
	public void updateEncounterWithEncounter(Encounter e) {
		// Overwrites every field the copy constructor sets, using the same shallow list copies;
		// the queue fields keep whatever they held.
		dataId = e.dataId;
		name = e.name;
		campaignCode = e.campaignCode;
		type = e.type;

		monsters = new ArrayList<Monster>(e.monsters);
		numberOfMonsters = new ArrayList<Integer>(e.numberOfMonsters);
		traps = new ArrayList<Trap>(e.traps);
		numberOfTraps = new ArrayList<Integer>(e.numberOfTraps);
		npcs = new ArrayList<NPC>(e.npcs);
		numberOfNPCs = new ArrayList<Integer>(e.numberOfNPCs);
		
		treasures = new ArrayList<Treasure>(e.treasures);
		notes = new ArrayList<Note>(e.notes);
	}
	// Set Encounter with HashMap
	public void setEncounterWithMap(HashMap<String, String> map, List<Monster> monsterList, List<Trap> trapList, 
			List<NPC> npcList, List<Treasure> treasureList, List<Note> noteList) {
		// Check for correct HashMap size
        if (map.size() == 11) {
        	// Only a map of exactly 11 entries is read, the size getEncounterAsHashMap(true)
        	// produces; any other map leaves the encounter unchanged. campaignCode is not read
        	// from the map and keeps its value.
        	dataId = safeParseInt(map.get("dataId"));
        	name = map.get("name");
        	type = map.get("type");
        	// Positions of listed ids with no match, whose counts are then dropped too.
        	List<Integer> missingMonsters = new ArrayList<Integer>(), missingTraps = new ArrayList<Integer>(), missingNPCs = new ArrayList<Integer>();
        	monsters = new ArrayList<Monster>();
        	// A value of 3, 5, 7 and 9 joined by the delimiter parses to [3, 5, 7, 9]; the leading
        	// 3 must equal the number of ids after it, or the list stays empty. The "0" written
        	// for an empty list splits to a single element and is skipped.
        	String list = map.get("monsters");
        	if (list.length() > 0) {
        		String[] l = list.split("\u22a0");
        		if (l.length > 1) {
	        		int[] temp = new int[l.length];
	        		for (int i = 0; i < l.length; i++)
	        			temp[i] = safeParseInt(l[i]);
	        		// Check to ensure number of id's matches
	        		if (temp.length == temp[0] + 1) {
		        		for (int i = 0; i < temp[0]; i++) {
		        			// found holds the size before the search. If no monster in monsterList
		        			// has the id, the size is unchanged and position i is recorded as
		        			// missing. Only the first match is used, because setting j to the size
		        			// ends the inner loop.
		        			int found = monsters.size();
		        			for (int j = 0; j < monsterList.size(); j++) {
		        				// An id with no match in monsterList is skipped without a
		        				// placeholder, and its count is skipped below, so the pairing
		        				// by index holds.
		        				if (temp[i + 1] == monsterList.get(j).dataId) {
		        					monsters.add(monsterList.get(j));
		        					j = monsterList.size();
		        				}
		        			}
		        			if (monsters.size() == found)
		        				missingMonsters.add(i);
		        		}
	        		}
        		}
        	}
        	// Counts are parsed the same way, skipping every position recorded as missing.
        	// Example: ids 5, 7, 9 with counts 2, 1, 4 and no monster 7 give monsters [5, 9] and
        	// counts [2, 4].
        	numberOfMonsters = new ArrayList<Integer>();
        	list = map.get("numberOfMonsters");
        	if (list.length() > 0) {
        		String[] l = list.split("\u22a0");
        		if (l.length > 1) {
	        		int[] temp = new int[l.length];
	        		for (int i = 0; i < l.length; i++)
	        			temp[i] = safeParseInt(l[i]);
	        		if (temp.length == temp[0] + 1) {
		        		for (int i = 0; i < temp[0]; i++)
		        			if (!missingMonsters.contains(i))
		        				numberOfMonsters.add(temp[i + 1]);
	        		}
        		}
        	}
        	// Traps follow the same two-step parse as monsters, with their own missing-position
        	// list.
        	traps = new ArrayList<Trap>();
        	list = map.get("traps");
        	if (list.length() > 0) {
        		String[] l = list.split("\u22a0");
        		if (l.length > 1) {
	        		int[] temp = new int[l.length];
	        		for (int i = 0; i < l.length; i++)
	        			temp[i] = safeParseInt(l[i]);
	        		// Check to ensure number of id's matches
	        		if (temp.length == temp[0] + 1) {
			        	for (int i = 0; i < temp[0]; i++) {
			        		int found = traps.size();
				        	for (int j = 0; j < trapList.size(); j++) {
				        		if (temp[i + 1] == trapList.get(j).dataId) {
				        			traps.add(trapList.get(j));
				        			j = trapList.size();
				        		}
				        	}
				        	if (traps.size() == found)
				        		missingTraps.add(i);
			        	}
	        		}
        		}
        	}
        	numberOfTraps = new ArrayList<Integer>();
        	list = map.get("numberOfTraps");
        	if (list.length() > 0) {
        		String[] l = list.split("\u22a0");
        		if (l.length > 1) {
	        		int[] temp = new int[l.length];
	        		for (int i = 0; i < l.length; i++)
	        			temp[i] = safeParseInt(l[i]);
	        		// Check to ensure number of id's matches
	        		if (temp.length == temp[0] + 1) {
	        			for (int i = 0; i < temp[0]; i++)
	        				if (!missingTraps.contains(i))
	        					numberOfTraps.add(temp[i + 1]);
	        		}
        		}
        	}
        	// NPCs follow the same two-step parse as monsters, with their own missing-position
        	// list.
        	npcs = new ArrayList<NPC>();
        	list = map.get("npcs");
        	if (list.length() > 0) {
        		String[] l = list.split("\u22a0");
        		if (l.length > 1) {
	        		int[] temp = new int[l.length];
	        		for (int i = 0; i < l.length; i++)
	        			temp[i] = safeParseInt(l[i]);
	        		// Check to ensure number of id's matches
	        		if (temp.length == temp[0] + 1) {
			        	for (int i = 0; i < temp[0]; i++) {
			        		int found = npcs.size();
				        	for (int j = 0; j < npcList.size(); j++) {
				        		if (temp[i + 1] == npcList.get(j).dataId) {
				        			npcs.add(npcList.get(j));
				        			j = npcList.size();
				        		}
				        	}
				        	if (npcs.size() == found)
				        		missingNPCs.add(i);
			        	}
	        		}
        		}
        	}
        	numberOfNPCs = new ArrayList<Integer>();
        	list = map.get("numberOfNPCs");
        	if (list.length() > 0) {
        		String[] l = list.split("\u22a0");
        		if (l.length > 1) {
	        		int[] temp = new int[l.length];
	        		for (int i = 0; i < l.length; i++)
	        			temp[i] = safeParseInt(l[i]);
	        		// Check to ensure number of id's matches
	        		if (temp.length == temp[0] + 1) {
	        			for (int i = 0; i < temp[0]; i++)
	        				if (!missingNPCs.contains(i))
	        					numberOfNPCs.add(temp[i + 1]);
	        		}
        		}
        	}
        	// Treasures are cleared here before the string and treasureList go to the inherited
        	// setTreasureWithString; notes are handed to setNotesWithCodesString with noteList.
        	treasures = new ArrayList<Treasure>();
        	setTreasureWithString(map.get("treasures"), "\u22a0", treasureList);
        	setNotesWithCodesString(map.get("notes"), "\u22a0", noteList);
        }
	}
	// Get Encounter as HashMap
	public HashMap<String, String> getEncounterAsHashMap(boolean forUpdate) {
		HashMap<String, String> map = new HashMap<String, String>();
		// dataId is written only when forUpdate is true, giving 11 entries, the size
		// setEncounterWithMap requires; without it the map has 10.
		if (forUpdate)
			map.put("dataId", Integer.toString(dataId));
		map.put("name", name);
		map.put("type", type);
		// Each list is written as its size followed by its items, so two monsters with ids 5 and 9
		// give 2, 5 and 9 joined by the delimiter, and an empty list gives just "0".
		map.put("monsters", getMonsterCodesAsString("\u22a0"));
		map.put("numberOfMonsters", getMonsterNumbersAsString("\u22a0"));
		map.put("traps", getTrapCodesAsString("\u22a0"));
		map.put("numberOfTraps", getTrapNumbersAsString("\u22a0"));
		map.put("npcs", getNPCCodesAsString("\u22a0"));
		map.put("numberOfNPCs", getNPCNumbersAsString("\u22a0"));
		map.put("treasures", getTreasureCodesAsString("\u22a0"));
		map.put("notes", getNoteCodesAsString("\u22a0"));
		return map;
	}
	// Get Encounter as JSON Object
	public JSONObject getEncounterAsJSONObject() {
		JSONObject dataObject = new JSONObject();
		try {
			// Ids and counts are written as strings, which setEncounterValuesFromJSONObject and
			// createEncounterFromJSONObject read back with getString and Integer.parseInt.
			dataObject.put("encounterId", Integer.toString(dataId));
			dataObject.put("name", name);
			dataObject.put("type", type);
			if (monsters.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < monsters.size(); i++) {
					// Entries past the end of the shorter of the two lists are left out, so each
					// written object has both an id and a count. An empty list leaves its key out
					// of the object entirely.
					if (i < numberOfMonsters.size()) {
						JSONObject object = new JSONObject();
						object.put("monsterId", Integer.toString(monsters.get(i).dataId));
						object.put("number", Integer.toString(numberOfMonsters.get(i)));
						array.put(object);
					}
				}
				dataObject.put("monsters", array);
			}
			if (traps.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < traps.size(); i++) {
					if (i < numberOfTraps.size()) {
						JSONObject object = new JSONObject();
						object.put("trapId", Integer.toString(traps.get(i).dataId));
						object.put("number", Integer.toString(numberOfTraps.get(i)));
						array.put(object);
					}
				}
				dataObject.put("traps", array);
			}
			if (npcs.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < npcs.size(); i++) {
					if (i < numberOfNPCs.size()) {
						JSONObject object = new JSONObject();
						object.put("npcId", Integer.toString(npcs.get(i).dataId));
						object.put("number", Integer.toString(numberOfNPCs.get(i)));
						array.put(object);
					}
				}
				dataObject.put("npcs", array);
			}
			if (treasures.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < treasures.size(); i++)
					array.put(Integer.toString(treasures.get(i).dataId));
				dataObject.put("treasures", array);
			}
			if (notes.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < notes.size(); i++)
					array.put(Integer.toString(notes.get(i).dataId));
				dataObject.put("notes", array);
			}
		} catch (JSONException e) {
			// A JSONException from any put discards the partial object, and the caller gets null.
			dataObject = null;
		}
		return dataObject;
	}
	// Set Encounter Values from JSONObject
	public boolean setEncounterValuesFromJSONObject(JSONObject object) {
		// Returns false for a null object or when name or type can't be read; in that case a name
		// already assigned before the failure keeps its new value.
		boolean success = false;
		if (object != null) {
			try {
				name = object.getString("name");
				type = object.getString("type");
		
				// Every array is optional. For monsters, traps and NPCs only the counts are stored
				// now, while the ids go to the queues, so establishLinks must run before each
				// entity list and its counts line up again. A queue is created only when its array
				// has entries, and an entry whose id or count fails to parse is skipped on its own
				// without failing the load.
				JSONArray array = object.optJSONArray("monsters");
				if (array != null && array.length() > 0) {
					monsterQueue = new ArrayList<Integer>();
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject listItem = array.getJSONObject(i);
							int id = Integer.parseInt(listItem.getString("monsterId"));
							// The count is appended to the existing list, not a fresh one, so
							// calling this twice on one Encounter doubles the counts. A bad id or
							// count throws before either is added, so they stay in step.
							numberOfMonsters.add(Integer.parseInt(listItem.getString("number")));
							monsterQueue.add(id);
						} catch (Exception e) {}
					}
				}
				array = object.optJSONArray("traps");
				if (array != null && array.length() > 0) {
					trapQueue = new ArrayList<Integer>();
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject listItem = array.getJSONObject(i);
							int id = Integer.parseInt(listItem.getString("trapId"));
							numberOfTraps.add(Integer.parseInt(listItem.getString("number")));
							trapQueue.add(id);
						} catch (Exception e) {}
					}
				}
				array = object.optJSONArray("npcs");
				if (array != null && array.length() > 0) {
					npcQueue = new ArrayList<Integer>();
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject listItem = array.getJSONObject(i);
							int id = Integer.parseInt(listItem.getString("npcId"));
							numberOfNPCs.add(Integer.parseInt(listItem.getString("number")));
							npcQueue.add(id);
						} catch (Exception e) {}
					}
				}
				// Treasure and note ids go into the queues inherited from the parent class; an id
				// that is not a number is skipped.
				array = object.optJSONArray("treasures");
				if (array != null && array.length() > 0) {
					treasureQueue = new ArrayList<Integer>();
					for (int i = 0; i < array.length(); i++) {
						try {
							treasureQueue.add(Integer.parseInt(array.getString(i)));
						} catch (Exception e) {}
					}
				}
				array = object.optJSONArray("notes");
				if (array != null && array.length() > 0) {
					noteQueue = new ArrayList<Integer>();
					for (int i = 0; i < array.length(); i++) {
						try {
							noteQueue.add(Integer.parseInt(array.getString(i)));
						} catch (Exception e) {}
					}
				}
				success = true;
			} catch (Exception e) {}
		}
		return success;
	}
	// Create Encounter from JSONObject
	public static Encounter createEncounterFromJSONObject(JSONObject object) {
		// Returns null for a null or empty object, a missing or non-integer encounterId, or a
		// failed setEncounterValuesFromJSONObject. The fresh Encounter has empty lists, so the
		// counts it appends start in step with the queues.
		Encounter tempEncounter = null;
		if (object != null && object.length() != 0) {
			tempEncounter = new Encounter();
			try {
				tempEncounter.dataId = Integer.parseInt(object.getString("encounterId"));
				if (!tempEncounter.setEncounterValuesFromJSONObject(object))
					tempEncounter = null;
			} catch (Exception e) {
				tempEncounter = null;
			}
		}
		return tempEncounter;
	}
	
	// Linking functions
	// Establish links to other objects
	@Override
	public void establishLinks(DataManager data) {
		// The inherited links are resolved before the monster, trap and NPC queues.
		super.establishLinks(data);
    	// Establish Links to Monster
    	if (monsterQueue != null) {
    		for (int i = 0; i < monsterQueue.size(); i++) {
    			// Queued ids are looked up in order. For an id with no match, monsters.size() is
    			// the number resolved so far, which is the index of its count, because earlier
    			// unmatched counts were already removed; an int argument makes remove work by
    			// index. Example: queue 5, 7, 9, counts 2, 1, 4 and no monster 7: at 7 the size is
    			// 1, so count 1 goes, leaving counts 2, 4 for monsters 5, 9.
    			Monster m = data.getMonsterById(monsterQueue.get(i));
    			if (m != null)
    				monsters.add(m);
    			else
    				numberOfMonsters.remove(monsters.size());
    		}
    		// Clearing the queue keeps a second call from appending the same monsters again.
    		monsterQueue = null;
    	}
    	// Establish Links to Trap
    	if (trapQueue != null) {
    		// Traps and NPCs resolve the same way, each removing the count at its resolved-so-far
    		// index.
    		for (int i = 0; i < trapQueue.size(); i++) {
    			Trap t = data.getTrapById(trapQueue.get(i));
    			if (t != null)
    				traps.add(t);
    			else
    				numberOfTraps.remove(traps.size());
    		}
    		trapQueue = null;
    	}
    	// Establish Links to NPC
    	if (npcQueue != null) {
    		for (int i = 0; i < npcQueue.size(); i++) {
    			NPC n = data.getNPCById(npcQueue.get(i));
    			if (n != null)
    				npcs.add(n);
    			else
    				numberOfNPCs.remove(npcs.size());
    		}
    		npcQueue = null;
    	}
    }
    
    // Create list of monsters in form: size + deliminator + monster codes
    public String getMonsterCodesAsString(String deliminator) {
    	// Example: monsters with ids 5 and 9 and delimiter "," give "2,5,9", and no monsters give
    	// "0". setEncounterWithMap checks the leading size against the number of items.
    	String print = Integer.toString(monsters.size());
    	for (int i = 0; i < monsters.size(); i++)
    		print = print + deliminator + Integer.toString(monsters.get(i).dataId);
    	return print;
    }
    // Create list of monster counts in form: size + deliminator + counts
    public String getMonsterNumbersAsString(String deliminator) {
    	// Same format with counts in place of ids, so counts 2 and 4 give "2,2,4".
    	String print = Integer.toString(numberOfMonsters.size());
    	for (int i = 0; i < numberOfMonsters.size(); i++)
    		print = print + deliminator + Integer.toString(numberOfMonsters.get(i));
    	return print;
    }
    // Create list of traps in form: size + deliminator + trap codes
    public String getTrapCodesAsString(String deliminator) {
    	String print = Integer.toString(traps.size());
    	for (int i = 0; i < traps.size(); i++)
    		print = print + deliminator + Integer.toString(traps.get(i).dataId);
    	return print;
    }
    // Create list of trap counts in form: size + deliminator + counts
    public String getTrapNumbersAsString(String deliminator) {
    	String print = Integer.toString(numberOfTraps.size());
    	for (int i = 0; i < numberOfTraps.size(); i++)
    		print = print + deliminator + Integer.toString(numberOfTraps.get(i));
    	return print;
    }
    // Print npcs in form: size + deliminator + npc codes
    public String getNPCCodesAsString(String deliminator) {
    	String print = Integer.toString(npcs.size());
    	for (int i = 0; i < npcs.size(); i++)
    		print = print + deliminator + Integer.toString(npcs.get(i).dataId);
    	return print;
    }
    // Create list of npc counts in form: size + deliminator + counts
    public String getNPCNumbersAsString(String deliminator) {
    	String print = Integer.toString(numberOfNPCs.size());
    	for (int i = 0; i < numberOfNPCs.size(); i++)
    		print = print + deliminator + Integer.toString(numberOfNPCs.get(i));
    	return print;
    }
    
    // General Functions
    // Add monster with number
    public void addMonster(Monster m, int n) {
    	// Appending to both lists together keeps the monster and its count at the same index.
    	monsters.add(m);
    	numberOfMonsters.add(n);
	}
    // Remove monster
    public void removeMonster(int i) {
    	// An index outside either list is ignored. remove gets an int, so it removes by position,
    	// not the first count equal to i.
    	if (i >= 0 && i < monsters.size() && i < numberOfMonsters.size()) { 
    		monsters.remove(i);
    		numberOfMonsters.remove(i);
    	}
	}
    // Add trap with number
    public void addTrap(Trap t, int n) {
    	traps.add(t);
    	numberOfTraps.add(n);
	}
    // Remove trap
    public void removeTrap(int i) {
    	if (i >= 0 && i < traps.size() && i < numberOfTraps.size()) {
    		traps.remove(i);
    		numberOfTraps.remove(i);
    	}
	}
    // Add npc with number
    public void addNPC(NPC n, int number) {
    	npcs.add(n);
    	numberOfNPCs.add(number);
	}
    // Remove npc
    public void removeNPC(int i) {
    	if (i >= 0 && i < npcs.size() && i < numberOfNPCs.size()) {
    		npcs.remove(i);
    		numberOfNPCs.remove(i);
    	}
	}
    // Add note
    public void addNote() {
    	// Passes the new note with 2, the same value getCampaignObjectCode returns.
    	addNote(new Note(), 2);
	}
    
    @Override
    public int getCampaignObjectCode() {
    	return 2;
    }
    
    /**
     * Counts entries, not creatures: counts 2 and 4 give 2 here but 6 from getTotalMonsters.
     */
    public int getNumberOfMonsterEntries() {
    	return numberOfMonsters.size();
    }
    
    public int getNumberOfTrapEntries() {
    	return numberOfTraps.size();
    }
    
    public int getNumberOfNPCEntries() {
    	return numberOfNPCs.size();
    }
    
    // Retrieve number of monsters
    public int getTotalMonsters() {
    	// Sums every count, including counts still waiting in the queue for a monster to be
    	// linked.
    	int number = 0;
    	for (int i = 0; i < numberOfMonsters.size(); i++)
    		number += numberOfMonsters.get(i);
    	return number;
    }
    
    // Retrieve number of traps
    public int getTotalTraps() {
    	int number = 0;
    	for (int i = 0; i < numberOfTraps.size(); i++)
    		number += numberOfTraps.get(i);
    	return number;
    }
    
    // Retrieve number of npcs
    public int getTotalNPCs() {
    	int number = 0;
    	for (int i = 0; i < numberOfNPCs.size(); i++)
    		number += numberOfNPCs.get(i);
    	return number;
    }
    
    // Retrieve experience points for entire encounter
    public int getExperience() {
    	// Reads the count at each monster's index, so numberOfMonsters must be at least as long as
    	// monsters. Example: if ChallengeRating.experience gives 50 for a monster with count 3 and
    	// 100 for one with count 1, the total is 250.
    	int experience = 0;
		for (int i = 0; i < monsters.size(); i++) {
			int monsterExperience = ChallengeRating.experience(monsters.get(i).challengeRating);
			experience += numberOfMonsters.get(i) * monsterExperience;
		}
		return experience;
    }
    
    // Remove monster entry by monster id
    public void removeMonsterById(int id) {
    	// Only the first entry with a matching id is removed; setting i to the size stops the
    	// loop.
    	for (int i = 0; i < monsters.size(); i++) {
    		if (monsters.get(i).dataId == id) {
    			removeMonster(i);
    			i = monsters.size();
    		}
    	}
	}
    
    // Remove trap entry by trap id
    public void removeTrapById(int id) {
    	for (int i = 0; i < traps.size(); i++) {
    		if (traps.get(i).dataId == id) {
    			removeTrap(i);
    			i = traps.size();
    		}
    	}
	}
    
    // Remove npc entry by npc id
    public void removeNPCById(int id) {
    	for (int i = 0; i < npcs.size(); i++) {
    		if (npcs.get(i).dataId == id) {
    			removeNPC(i);
    			i = npcs.size();
    		}
    	}
	}
    
    // Return true if encounter contains string
    public boolean containsText(String s) {
    	// Only the fields are lower-cased, not s, so a match ignores case only when s is already
    	// lower case. Monster names are searched, but trap and NPC names are not.
    	if (name.toLowerCase().contains(s) || type.toLowerCase().contains(s))
    		return true;
    	for (int i = 0; i < monsters.size(); i++) {
    		if (monsters.get(i).name.toLowerCase().contains(s))
				return true;
    	}
    	return false;
    }
    
    // Compare by selected option
    public int compare(Encounter e, int option, boolean reversed) {
    	// The other encounter's value comes first in each subtraction, so the result is positive
    	// when e is larger, and reversed flips the sign. Example: option 1 with e totalling 6
    	// monsters and this one 4 gives 2, or -2 when reversed. Any option other than 1 or 2
    	// compares names.
    	int asc = 1;
    	if (reversed)
    		asc = -1;
		if (option == 1)
			return asc * (e.getTotalMonsters() - getTotalMonsters());
		else if (option == 2)
			return asc * (e.getExperience() - getExperience());
		else
			return asc * (e.name.compareTo(name));
    }
}
