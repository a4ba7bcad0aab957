/*
 * Holds one adventure of a campaign: its name, campaign code, and the encounters, locations and
 * notes it links to. It converts to and from two stored forms. One is a string map that writes
 * linked objects as count-prefixed ID strings joined by a separator character. The other is a JSON
 * object that writes IDs as string arrays. Map loading resolves IDs at once against lists the
 * caller passes in, while JSON loading only parks IDs in queues that establishLinks later resolves
 * through the DataManager, so establishLinks must run after the JSON import and after the linked
 * objects exist in the manager.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adventure extends CampaignObject {

    /**
     * Linked objects are held by reference, and their order is kept in both export forms.
     */
    List<Encounter> encounters;
    List<Location> locations;

    /**
     * These stay null except between a JSON import that found IDs and the establishLinks call that
     * consumes them.
     */
    List<Integer> encounterQueue = null;
    List<Integer> locationQueue = null;

    /**
     * Each constructor except the copy constructor starts with dataId -1, campaign code 0 and
     * empty location and note lists.
     */
    public Adventure() {
        super();
        dataId = -1;
        name = "";
        encounters = new ArrayList<>();
        locations = new ArrayList<>();
        notes = new ArrayList<>();
        campaignCode = 0;
    }

    // Copy constructor
    public Adventure(Adventure other) {
        // The new lists are fresh, so adding to or removing from the copy's lists leaves the
        // original's lists unchanged, but both share the same Encounter, Location and Note
        // objects, and the ID queues are not copied.
        super();
        dataId = other.dataId;
        name = other.name;
        encounters = new ArrayList<>(other.encounters);
        locations = new ArrayList<>(other.locations);
        notes = new ArrayList<>(other.notes);
        campaignCode = other.campaignCode;
    }

    public Adventure(Encounter encounter) {
        super();
        dataId = -1;
        name = "";
        encounters = new ArrayList<>();
        locations = new ArrayList<>();
        notes = new ArrayList<>();
        encounters.add(encounter);
        campaignCode = 0;
    }

    public Adventure(String s, Encounter encounter) {
        super();
        dataId = -1;
        name = s;
        encounters = new ArrayList<>();
        locations = new ArrayList<>();
        notes = new ArrayList<>();
        encounters.add(encounter);
        campaignCode = 0;
    }

    public Adventure(String s, List<Encounter> encounterList) {
        super();
        dataId = -1;
        name = s;
        // Copying into a new list means later changes to the caller's list do not reach this
        // adventure.
        encounters = new ArrayList<>(encounterList);
        locations = new ArrayList<>();
        notes = new ArrayList<>();
        campaignCode = 0;
    }

    /**
     * Same copy as the copy constructor, but applied in place so existing references to this
     * object see the new values.
     */
    public void updateAdventureWithAdventure(Adventure other) {
        dataId = other.dataId;
        name = other.name;
        encounters = new ArrayList<>(other.encounters);
        locations = new ArrayList<>(other.locations);
        notes = new ArrayList<>(other.notes);
        campaignCode = other.campaignCode;
    }

    public void setAdventureWithMap(HashMap<String, String> adventureMap, List<Encounter> allEncounters, List<Location> allLocations, List<Note> allNotes) {
        // Only a map of exactly six entries is read; anything else leaves the object untouched,
        // including the five-entry map that getAdventureAsHashMap(false) produces without a
        // dataId.
        if (adventureMap.size() == 6) {
            dataId = safeParseInt(adventureMap.get("dataId"));
            name = adventureMap.get("name");
            encounters = new ArrayList<>();
            // encounters are saved as IDs and must be loaded and
            // set from the main encounter list
            String temp = adventureMap.get("encounters");
            // The stored form is the count followed by the IDs, so "2⊠7⊠9" splits to [2,7,9],
            // whose length 3 equals 2+1, and IDs 7 and 9 are looked up; an empty list is stored as
            // "0", gives one element and loads nothing.
            if (temp.length() > 0) {
                String[] stringArray = temp.split("\u22a0");
                if (stringArray.length > 1) {
                    int[] encounterCodes = new int[stringArray.length];
                    int i;
                    for (i = 0; i < stringArray.length; i++) {
                        encounterCodes[i] = safeParseInt(stringArray[i]);
                    }
                    // If the leading count disagrees with the number of IDs, no encounters are
                    // loaded at all; IDs with no match in allEncounters are dropped without
                    // notice.
                    if (encounterCodes.length == encounterCodes[0] + 1) {
                        for (i = 0; i < encounterCodes[0]; i++) {
                            for (int j = 0; j < allEncounters.size(); j++) {
                                if (encounterCodes[i + 1] == allEncounters.get(j).dataId) {
                                    encounters.add(allEncounters.get(j));
                                    // Jumping j to the end stops the scan at the first match, so
                                    // each stored ID adds at most one encounter.
                                    j = allEncounters.size();
                                }
                            }
                        }
                    }
                }
            }
            // locations are saved as IDs and must be loaded and
            // set from the main location list
            locations = new ArrayList<>();
            temp = adventureMap.get("locations");
            if (temp.length() > 0) {
                String[] stringArray = temp.split("\u22a0");
                if (stringArray.length > 1) {
                    int[] locationCodes = new int[stringArray.length];
                    int i;
                    for (i = 0; i < stringArray.length; i++) {
                        locationCodes[i] = safeParseInt(stringArray[i]);
                    }
                    // Same count check and lookup as for encounters, against allLocations.
                    if (locationCodes.length == locationCodes[0] + 1) {
                        for (i = 0; i < locationCodes[0]; i++) {
                            for (int j = 0; j < allLocations.size(); j++) {
                                if (locationCodes[i + 1] == allLocations.get(j).dataId) {
                                    locations.add(allLocations.get(j));
                                    j = allLocations.size();
                                }
                            }
                        }
                    }
                }
            }
            // notes are saved as IDs and must be loaded and
            // set from the main notes list
            setNotesWithCodesString(adventureMap.get("notes"), "\u22a0", allNotes);
            // simple values
            campaignCode = safeParseInt(adventureMap.get("campaignCode"));
        }
    }

    /**
     * With idRequired false the map omits dataId and has five entries instead of six.
     */
    public HashMap<String, String> getAdventureAsHashMap(boolean idRequired) {
        HashMap<String, String> hashMap = new HashMap<>();
        // hashMap must contain preexisting dataId to save
        if (idRequired) {
            hashMap.put("dataId", Integer.toString(dataId));
        }
        hashMap.put("name", name);
        hashMap.put("encounters", getEncounterCodesAsString("\u22a0"));
        hashMap.put("locations", getLocationCodesAsString("\u22a0"));
        hashMap.put("notes", getNoteCodesAsString("\u22a0"));
        hashMap.put("campaignCode", Integer.toString(campaignCode));
        return hashMap;
    }

    /**
     * Numbers are written as strings, dataId goes under "adventureId", empty lists are left out
     * rather than written as empty arrays, and any JSONException makes the whole result null.
     */
    public JSONObject getAdventureAsJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adventureId", Integer.toString(dataId));
            jsonObject.put("name", name);
            jsonObject.put("campaignCode", Integer.toString(campaignCode));
            if (encounters.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < encounters.size(); i++)
                    jsonArray.put(Integer.toString(encounters.get(i).dataId));
                jsonObject.put("encounters", jsonArray);
            }
            if (locations.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < locations.size(); i++)
                    jsonArray.put(Integer.toString(locations.get(i).dataId));
                jsonObject.put("locations", jsonArray);
            }
            if (notes.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < notes.size(); i++)
                    jsonArray.put(Integer.toString(notes.get(i).dataId));
                jsonObject.put("notes", jsonArray);
            }
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Returns false when name or campaignCode cannot be read, but fields assigned before the
     * failure stay changed. Linked IDs only fill the queues and not the lists, so establishLinks
     * is still needed. An ID that fails to parse is skipped alone, and an absent array leaves its
     * queue as it was.
     */
    public boolean setAdventureValuesFromJSONObject(JSONObject jsonObject) {
        boolean successfull = false;
        if (jsonObject != null) {
            try {
                name = jsonObject.getString("name");
                campaignCode = Integer.parseInt(jsonObject.getString("campaignCode"));
                JSONArray jsonArray = jsonObject.optJSONArray("encounters");
                if (jsonArray != null && jsonArray.length() > 0) {
                    encounterQueue = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            encounterQueue.add(Integer.parseInt(jsonArray.getString(i)));
                        } catch (Exception ignored) {
                        }
                    }
                }
                jsonArray = jsonObject.optJSONArray("locations");
                if (jsonArray != null && jsonArray.length() > 0) {
                    locationQueue = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            locationQueue.add(Integer.parseInt(jsonArray.getString(i)));
                        } catch (Exception ignored) {
                        }
                    }
                }
                jsonArray = jsonObject.optJSONArray("notes");
                if (jsonArray != null && jsonArray.length() > 0) {
                    noteQueue = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            noteQueue.add(Integer.parseInt(jsonArray.getString(i)));
                        } catch (Exception ignored) {
                        }
                    }
                }
                successfull = true;
            } catch (Exception ignored) {
            }
        }
        return successfull;
    }

    /**
     * Returns null for a null or empty object, a missing or non-numeric adventureId, or a failed
     * value read; a returned adventure still has its links queued for establishLinks.
     */
    public static Adventure createAdventureFromJSONObject(JSONObject jsonObject) {
        Adventure object = null;
        if (jsonObject != null && jsonObject.length() != 0) {
            object = new Adventure();
            try {
                object.dataId = Integer.parseInt(jsonObject.getString("adventureId"));
                if (!object.setAdventureValuesFromJSONObject(jsonObject))
                    object = null;
            } catch (Exception e) {
                object = null;
            }
        }
        return object;
    }

    @Override
    public void establishLinks(DataManager manager) {
        super.establishLinks(manager);
        if (encounterQueue != null) {
            for (int i = 0; i < encounterQueue.size(); i++) {
                Encounter object = manager.getEncounterById(encounterQueue.get(i));
                if (object != null)
                    encounters.add(object);
            }
            encounterQueue = null;
        }
        if (locationQueue != null) {
            for (int i = 0; i < locationQueue.size(); i++) {
                Location object = manager.getLocationById(locationQueue.get(i));
                if (object != null)
                    locations.add(object);
            }
            locationQueue = null;
        }
    }

    /**
     * Produces the format setAdventureWithMap parses, for example "2⊠7⊠9" for two encounters with
     * IDs 7 and 9, or "0" when there are none.
     */
    public String getEncounterCodesAsString(String deliminator) {
        String encounterCodes = Integer.toString(encounters.size());
        for (int i = 0; i < encounters.size(); i++) {
            encounterCodes += deliminator;
            encounterCodes += Integer.toString(encounters.get(i).dataId);
        }
        return encounterCodes;
    }

    public String getLocationCodesAsString(String deliminator) {
        String locationCodes = Integer.toString(locations.size());
        for (int i = 0; i < locations.size(); i++) {
            locationCodes += deliminator;
            locationCodes += Integer.toString(locations.get(i).dataId);
        }
        return locationCodes;
    }

    public void addEncounter(Encounter encounter) {
        encounters.add(encounter);
    }

    public void addLocation(Location location) {
        locations.add(location);
    }

    public void addNote() {
        // The code 3 passed to the superclass matches the value getCampaignObjectCode returns for
        // adventures.
        addNote(new Note(), 3);
    }

    @Override
    public int getCampaignObjectCode() {
        return 3;
    }

    public void removeNote(Note note) {
        removeNote(note, 3);
    }

    public int getTotalEncounters() {
        return encounters.size();
    }

    public int getTotalMonsters() {
        int total = 0;
        for (int i = 0; i < encounters.size(); i++)
            total += encounters.get(i).getTotalMonsters();
        return total;
    }

    public int getTotalExperience() {
        int experience = 0;
        for (int i = 0; i < encounters.size(); i++)
            experience += encounters.get(i).getExperience();
        return experience;
    }

    /**
     * Only the first encounter with a matching ID is removed, so a duplicate entry stays in the
     * list.
     */
    public void removeEncounterById(int encounterId) {
        for (int i = 0; i < encounters.size(); i++) {
            if (encounters.get(i).dataId == encounterId) {
                encounters.remove(i);
                break;
            }
        }
    }

    public void removeLocationById(int locationId) {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).dataId == locationId) {
                locations.remove(i);
                break;
            }
        }
    }

    /**
     * Only the names are lowercased, so callers must pass lowercase text for a case-insensitive
     * match; locations and notes are not searched.
     */
    public boolean containsText(String text) {
        if (name.toLowerCase().contains(text))
            return true;
        for (int i = 0; i < encounters.size(); i++) {
            if (encounters.get(i).name.toLowerCase().contains(text))
                return true;
        }
        return false;
    }

    /**
     * Positive when the other adventure has more encounters (other 5, this 3 gives 2) or, for
     * other sort types, when its name compares greater; reverseSort flips the sign.
     */
    public int compare(Adventure other, int sortType, boolean reverseSort) {
        int modifier = 1;
        if (reverseSort)
            modifier = -1;
        // sort type 1 orders by number of encounters, anything else by name
        if (sortType == 1)
            return modifier * (other.getTotalEncounters() - getTotalEncounters());
        return modifier * other.name.compareTo(name);
    }
}
