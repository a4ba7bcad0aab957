/*
 * Represents an NPC as a Player with its own identity. Every stored field, map and update path is
 * delegated to the Player methods, and only the JSON id key and the campaign object code differ.
 * JSON written by getNPCAsJSONObject carries the id under "npcId" instead of "playerId", and
 * createNPCFromJSONObject reads that key back.
 */
package com.calletor.dmtools;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NPC extends Player {

    public NPC() {
        super();
    }

    public NPC(NPC npc) {
        super(npc);
    }

    public NPC(Player player) {
        super(player);
    }

    public void updateNPCWithNPC(NPC npc) {
        updatePlayerWithPlayer(npc);
    }

    public HashMap<String, String> getNPCAsHashMap(boolean forUpdate) {
        return getPlayerAsHashMap(forUpdate);
    }

    /**
     * Returns null when the player JSON is null or lacks "playerId", since getString then throws.
     */
    public JSONObject getNPCAsJSONObject() {
        JSONObject json = getPlayerAsJSONObject();
        if(json != null) {
            try {
                String id = json.getString("playerId");
                json.remove("playerId");
                json.put("npcId", id);
            } catch(JSONException e) {
                json = null;
            }
        }
        return json;
    }

    /**
     * Returns null for a null or empty object, for a missing or non-numeric "npcId", or when the
     * Player loader reports failure.
     */
    public static NPC createNPCFromJSONObject(JSONObject json) {
        NPC npc = null;
        if(json != null && json.length() != 0) {
            npc = new NPC();
            try {
                npc.dataId = Integer.parseInt(json.getString("npcId"));
                if(!npc.setPlayerValuesFromJSONObject(json)) npc = null;
            } catch (Exception e) {
                npc = null;
            }
        }
        return npc;
    }


    public void setNPCWithMap(HashMap<String, String> data, List<Action> actions, List<Treasure> treasures,
                              List<Note> notes) {
        setPlayerWithMap(data, actions, treasures, notes);
    }

    /**
     * 7 matches the "NPC" slot in Note.sourceTypes and the NPC branch of Note.unlinkNote; addNote
     * passes the same code.
     */
    @Override
    public int getCampaignObjectCode() {
        return 7;
    }

    @Override
    public void addNote() {
        addNote(new Note(), 7);
    }
}
