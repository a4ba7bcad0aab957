/*
 * Stores a titled text note and the campaign elements it is attached to, and converts it to and
 * from a string map and JSON for storage. Each link in linkTracker pairs a type code, which
 * indexes sourceTypes, with an element id. addLink skips a pair already present, removeLink and
 * updateNegativeLink edit the list, and unlinkNote walks it to detach the note from each linked
 * element in a DataManager. getSourcesAsString turns the type codes into label text that compare
 * and containsText use for sorting and searching.
 */
package com.calletor.dmtools;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note extends CampaignElement {

    String body;
    /**
     * Each pair is (type code, element id); an id of -1 marks a placeholder link that
     * updateNegativeLink replaces with a real id.
     */
    List<Pair<Integer, Integer>> linkTracker;

    /**
     * Indexed by link type code, so code 1 labels "Monster" and 7 labels "NPC"; getSourcesAsString
     * needs every code to stay within 0 to 11.
     */
    String[] sourceTypes = {"Action", "Monster", "Encounter", "Adventure", "Player", "Note", "Trap",
                            "NPC", "Location", "Region", "Item", "Treasure"};

    public Note() {
        super();
        name = "Title";
        body = "Note";
        linkTracker = new ArrayList<Pair<Integer, Integer>>();
    }

    /**
     * Copies the link list into a new ArrayList, so adding or removing links on the copy leaves
     * the source note's list unchanged; the Pair objects are shared, and their fields are final.
     */
    public Note (Note note) {
        dataId = note.dataId;
        name = note.name;
        body = note.body;
        displayState = note.displayState;
        linkTracker = new ArrayList<Pair<Integer, Integer>>(note.linkTracker);
    }

    public Note(String name, String body) {
        dataId = -1;
        this.name = name;
        this.body = body;
        linkTracker = new ArrayList<Pair<Integer, Integer>>();
    }

    public void updateNoteWithNote(Note note) {
        dataId = note.dataId;
        name = note.name;
        body = note.body;
        displayState = note.displayState;
        linkTracker = new ArrayList<Pair<Integer, Integer>>(note.linkTracker);
    }


    /**
     * Accepts only maps with exactly four entries, which is what getNoteAsHashMap(true) produces;
     * a map of any other size leaves the note unchanged.
     */
    public void setNoteWithMap(HashMap<String, String> data) {
        if(data.size() == 4) {
            dataId = safeParseInt(data.get("dataId"));
            name = data.get("title");
            body = data.get("body");
            linkTracker = new ArrayList<Pair<Integer, Integer>>();
            String linkString = data.get("linkTracker");
            if(linkString.length() > 0) {
                String[] codeList = linkString.split("\u22A0");
                // A lone count such as "0" splits into one element, which leaves the link list
                // empty.
                if(codeList.length > 1) {
                    int values[] = new int[codeList.length];
                    for (int i = 0; i < codeList.length; i++) {
                        values[i] = safeParseInt(codeList[i]);
                    }
                    // If the count does not match the number of values, every link is dropped
                    // rather than read partially.
                    if (values.length == values[0] * 2 + 1) {
                        Pair pair;
                        for (int i = 0; i < values[0]; i++) {
                            pair = new Pair<Integer, Integer>(values[i * 2 + 1], values[i * 2 + 2]);
                            linkTracker.add(pair);
                        }
                    }
                }
            }
        }
    }

    public HashMap<String, String> getNoteAsHashMap(boolean forUpdate) {
        HashMap<String, String> data = new HashMap<String, String>();
        if(forUpdate) {
            // dataId is included only for an update, so the map has 3 entries otherwise, and
            // setNoteWithMap would ignore such a map.
            data.put("dataId", Integer.toString(dataId));
        }
        data.put("title", name);
        data.put("body", body);
        data.put("linkTracker", getLinkTrackerAsString("\u22A0"));
        return data;
    }

    /**
     * Ids and link numbers are written as strings, and "links" is left out when there are no
     * links; any JSONException makes the result null.
     */
    public JSONObject getNoteAsJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("noteId", Integer.toString(dataId));
            json.put("title", name);
            json.put("body", body);
            if(linkTracker.size() > 0) {
                JSONArray array = new JSONArray();
                JSONObject temp;
                for (int i = 0; i < linkTracker.size(); i++) {
                    temp = new JSONObject();
                    temp.put("first", Integer.toString(linkTracker.get(i).first));
                    temp.put("second", Integer.toString(linkTracker.get(i).second));
                    array.put(temp);
                }
                json.put("links", array);
            }
        } catch(JSONException e) {
            json = null;
        }
        return json;
    }

    /**
     * A missing or non-numeric "noteId", a missing title or body, or a bad link entry makes the
     * whole result null. A missing "links" array is allowed, because optJSONArray returns null.
     */
    public static Note createNoteFromJSONObject(JSONObject json) {
        Note note = null;
        if(json != null && json.length() != 0) {
            note = new Note();
            try {
                note.dataId = Integer.parseInt(json.getString("noteId"));
                note.name = json.getString("title");
                note.body = json.getString("body");
                JSONArray array = json.optJSONArray("links");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);
                        if (temp != null) {
                            int c0 = Integer.parseInt(temp.getString("first"));
                            int c1 = Integer.parseInt(temp.getString("second"));
                            note.linkTracker.add(new Pair(c0, c1));
                        }
                    }
                }
            } catch (Exception e) {
                note = null;
            }
        }
        return note;
    }


    /**
     * Produces the format setNoteWithMap parses: with links (1, 5) and (7, 3) and separator ","
     * the result is "2,1,5,7,3", and an empty list gives "0".
     */
    public String getLinkTrackerAsString(String deliminator) {
        String out = Integer.toString(linkTracker.size());
        for(int i = 0; i < linkTracker.size(); i++) {
            out += deliminator + Integer.toString(linkTracker.get(i).first)+
                    deliminator + Integer.toString(linkTracker.get(i).second);
        }
        return out;
    }


    /**
     * Pair equality compares both values, so this method never adds the same code and id twice.
     */
    public void addLink(int code, int externalId) {
        Pair<Integer, Integer> temp = new Pair<Integer, Integer>(code, externalId);
        if(!linkTracker.contains(temp)) linkTracker.add(temp);
    }

    /**
     * Returns whether any links remain after removal, not whether one was removed. Removing the
     * only link returns false, and removing an absent pair from a two-link note returns true.
     */
    public boolean removeLink(int code, int externalId) {
        Pair<Integer, Integer> temp = new Pair<Integer, Integer>(code, externalId);
        if(linkTracker.contains(temp)) linkTracker.remove(temp);
        return linkTracker.size() != 0;
    }

    // Replaces a placeholder link (id -1) of the given type with the real id, or adds the link
    // when there is none (a stored note picked into the new element)
    public void updateNegativeLink(int code, int externalId) {
        // Only the first placeholder of this type is replaced, since indexOf stops at the first
        // match.
        Pair<Integer, Integer> negativePair = new Pair<Integer, Integer>(code, -1);
        int index = linkTracker.indexOf(negativePair);
        if(index >= 0) {
            Pair<Integer, Integer> replacePair = new Pair<Integer, Integer>(code, externalId);
            linkTracker.set(index, replacePair);
        } else addLink(code, externalId);
    }


    /**
     * For each link the note asks the linked element to drop it by this note's dataId. Codes with
     * no branch, such as 0 and 5, and ids the DataManager does not find are skipped.
     */
    public void unlinkNote(DataManager dm) {
        for(int i = 0; i < linkTracker.size(); i++) {
            int code = linkTracker.get(i).first;
            int externalId = linkTracker.get(i).second;
            if (code == 1) {
                Monster monster = dm.getMonsterById(externalId);
                if (monster != null) monster.removeNoteById(this.dataId);
            } else if (code == 2) {
                Encounter encounter = dm.getEncounterById(externalId);
                if (encounter != null) encounter.removeNoteById(this.dataId);
            } else if (code == 3) {
                Adventure adventure = dm.getAdventureById(externalId);
                if (adventure != null) adventure.removeNoteById(this.dataId);
            } else if (code == 4) {
                Player player = dm.getPlayerById(externalId);
                if (player != null) player.removeNoteById(this.dataId);
            } else if (code == 6) {
                Trap trap = dm.getTrapById(externalId);
                if (trap != null) trap.removeNoteById(this.dataId);
            } else if (code == 7) {
                NPC npc = dm.getNPCById(externalId);
                if (npc != null) npc.removeNoteById(this.dataId);
            } else if (code == 8) {
                Location location = dm.getLocationById(externalId);
                if (location != null) location.removeNoteById(this.dataId);
            } else if (code == 9) {
                Region region = dm.getRegionById(externalId);
                if (region != null) region.removeNoteById(this.dataId);
            } else if (code == 10) {
                ItemObject item = dm.getItemById(externalId);
                if (item != null) item.removeNoteById(this.dataId);
            } else if (code == 11) {
                Treasure treasure = dm.getTreasureById(externalId);
                if (treasure != null) treasure.removeNoteById(this.dataId);
            }
        }
    }

    public String getNoteAsString() {
        return name + ": " + body;
    }


    /**
     * Lists each type once, in order of first appearance, each followed by a space: links (7, 3),
     * (1, 2), (7, 9) give "NPC Monster ".
     */
    public String getSourcesAsString() {
        String out = "";
        boolean[] checked = new boolean[sourceTypes.length];
        Arrays.fill(checked, false);
        for(int i = 0; i < linkTracker.size(); i++) {
            int temp = linkTracker.get(i).first;
            if(!checked[temp]) {
                checked[temp] = true;
                out += sourceTypes[temp] + " ";
            }
        }
        return out;
    }



// Compares Notes by title (0), sources (1) or body (any other type)
    public int compare(Note obj, int sortType, boolean sortMode) {
        // The argument is compared against this note, and sortMode true negates the result. For
        // this title "Apple" and obj title "Bob", sortMode false gives a positive value and true
        // gives a negative one.
        int mode = sortMode ? -1 : 1;
        return sortType == 0 ? obj.name.compareTo(name) * mode :
                sortType == 1 ? obj.getSourcesAsString().compareTo(getSourcesAsString()) * mode :
                obj.body.compareTo(body) * mode;
    }


    /**
     * Only the note's own text is lowercased, so matchString must already be lowercase for a
     * case-insensitive match; a source label such as "npc" also matches.
     */
    public boolean containsText(String matchString) {
        return  name.toLowerCase().contains(matchString) ||
                body.toLowerCase().contains(matchString) ||
                getSourcesAsString().toLowerCase().contains(matchString);
    }
}
