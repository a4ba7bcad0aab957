/*
 * Treats a region as an Adventure with its own object code 9. Copying, map conversion and map
 * loading are passed straight to the Adventure methods. Only the JSON form differs: the
 * "adventureId" key written by Adventure is renamed to "regionId", which is the key
 * createRegionFromJSONObject reads back.
 */
package com.calletor.dmtools;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Region extends Adventure {

    // Konstruktor
    //----------------------------------------------------------------------------------------------
    public Region() { super(); }

    public Region(Region r) { super(r); }

    public Region(Adventure a) { super(a); }

    // Funktionen
    //----------------------------------------------------------------------------------------------
    @Override
    public int getCampaignObjectCode() { return 9; }

    /**
     * Uses the same code 9 that getCampaignObjectCode returns.
     */
    @Override
    public void addNote() { addNote(new Note(), 9); }

    public void updateRegionWithRegion(Region r) { super.updateAdventureWithAdventure(r); }

    public HashMap<String, String> getRegionAsHashMap(boolean includeId) {
        return super.getAdventureAsHashMap(includeId);
    }

    public JSONObject getRegionAsJSONObject() {
        JSONObject regionObject = super.getAdventureAsJSONObject();

        if (regionObject != null) {
            // Moves the id to "regionId". If Adventure wrote no "adventureId" key, getString
            // throws and the whole result becomes null rather than a partial object.
            try {
                String id = regionObject.getString("adventureId");
                regionObject.remove("adventureId");
                regionObject.put("regionId", id);

            } catch (JSONException je) {
                regionObject = null;
            }
        }

        return regionObject;
    }

    /**
     * Returns null for a null or empty object, for a missing or non-numeric "regionId" (parseInt
     * throws NumberFormatException, caught below), or when setAdventureValuesFromJSONObject
     * reports failure.
     */
    public static Region createRegionFromJSONObject(JSONObject jo) {

        Region r = null;

        if ((jo != null) && (jo.length() != 0)) {
            r = new Region();
            try {
                r.dataId = Integer.parseInt(jo.getString("regionId"));

                if (!r.setAdventureValuesFromJSONObject(jo)) {
                    r = null;
                }

            } catch (Exception e) {
                r = null;
            }
        }

        return r;
    }

    public void setRegionWithMap(HashMap<String, String> values,
                                 List<Encounter> encounterList,
                                 List<Location> locationList,
                                 List<Note> noteList) {
        super.setAdventureWithMap(values, encounterList, locationList, noteList);
    }

}
