/*
 * Builds a Location on Encounter's fields and on its map and JSON conversions, and changes only
 * two things: it uses campaign object code 8, and its JSON uses the key locationId for the id
 * instead of encounterId. Saving renames that key in the Encounter's JSON. Loading reads
 * locationId itself, then passes the same object to setEncounterValuesFromJSONObject for the
 * remaining fields.
 */
package com.calletor.dmtools;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Location extends Encounter {

    public Location() {}

    // Copy constructor
    public Location(Location locationObject) {
        super(locationObject);
    }

    // Conversion constructor
    public Location(Encounter encounterObject) {
        // Turns an existing Encounter into a Location by copying it through Encounter's copy
        // constructor.
        super(encounterObject);
    }

    public void updateLocationWithLocation(Location locationObject) {
        updateEncounterWithEncounter(locationObject);
    }

    public HashMap<String, String> getLocationAsHashMap(boolean includeKey) {
        return getEncounterAsHashMap(includeKey);
    }

    /**
     * A null from getEncounterAsJSONObject is passed through. If the encounterId key is missing,
     * getString throws and the result is also null.
     */
    public JSONObject getLocationAsJSONObject() {
        JSONObject jsonEncounter = getEncounterAsJSONObject();
        if (jsonEncounter != null) {
            try {
                String id = jsonEncounter.getString("encounterId");
                jsonEncounter.remove("encounterId");
                jsonEncounter.put("locationId", id);
            }
            catch (JSONException e) {
                jsonEncounter = null;
            }
        }
        return jsonEncounter;
    }

    /**
     * Returns null for null or empty input, for a missing or non-integer locationId, or when
     * setEncounterValuesFromJSONObject returns false.
     */
    public static Location createLocationFromJSONObject(JSONObject jsonObj) {
        Location location = null;
        if (jsonObj != null && jsonObj.length() != 0) {
            location = new Location();
            try {
                location.dataId = Integer.parseInt(jsonObj.getString("locationId"));
                if (!location.setEncounterValuesFromJSONObject(jsonObj)) {
                    location = null;
                }
            }
            catch (Exception e) {
                location = null;
            }
        }
        return location;
    }

    public void setLocationWithMap(HashMap<String, String> locationMap,
                                   List<Monster> monsterList, List<Trap> trapList,
                                   List<NPC> npcList, List<Treasure> treasureList,
                                   List<Note> noteList) {
        setEncounterWithMap(locationMap, monsterList, trapList, npcList, treasureList, noteList);
    }

    @Override
    public int getCampaignObjectCode() { return 8; }

    /**
     * The blank note is tagged with 8, the same code getCampaignObjectCode returns here.
     */
    @Override
    public void addNote() {
        addNote(new Note(), 8);
    }
}
