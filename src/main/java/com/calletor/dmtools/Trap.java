/*
 * Represents a trap as a Player, handing storage, copying and map conversion to Player. Its own
 * parts are campaign code 6, a sort that treats an unrated challenge rating as lowest, and JSON
 * that carries the id under "trapId" instead of "playerId".
 */
package com.calletor.dmtools;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Trap extends Player{

    public Trap() {
        super();
    }

    public Trap(Trap trap) {
        super(trap);
    }

    public void updateTrapWithTrap(Trap trap) {
        updatePlayerWithPlayer(trap);
    }

    /**
     * Compares the other trap against this one, so the sign is the reverse of the usual compareTo;
     * reverseDirection flips it once more.
     */
    public int compare(Trap trap, int infoCode, boolean reverseDirection) {
        int direction = 1;
        if( reverseDirection) {
            direction = -1;
        }

        if (infoCode != 14) {
            return direction * (trap.getInfoTextByCode(infoCode).compareTo(getInfoTextByCode(infoCode)));
        }
        else {
            // a challenge rating of 0 is ranked as -10
            int myCR = challengeRating;
            if (myCR == 0)
                myCR = -10;
            int otherCR = trap.challengeRating;
            if (otherCR == 0)
                otherCR = -10;
            // Example: this trap at CR 0 becomes -10, the other at CR 2 gives 2 - (-10) = 12, or
            // -12 when reversed.
            return direction * (otherCR - myCR);
        }
    }

    public HashMap<String, String> getTrapAsHashMap(boolean forUpdate) {
        return getPlayerAsHashMap(forUpdate);
    }

    public JSONObject getTrapAsJSONObject() {
        JSONObject trap = getPlayerAsJSONObject();

        if (trap != null) {
            try {
                // Renames the id key; if Player's JSON lacks "playerId", the JSONException makes
                // the whole result null.
                String id = trap.getString("playerId");
                trap.remove("playerId");
                trap.put("trapId", id);
            } catch (JSONException e) {
                trap = null;
            }
        }

        return trap;
    }

    public static Trap createTrapFromJSONObject(JSONObject trap) {
        Trap newTrap = null;
        if (trap != null && trap.length() != 0) {
            newTrap = new Trap();

            try {
                // A missing or non-numeric trapId, or a false return from the Player setter,
                // yields null instead of a partly filled trap.
                newTrap.dataId = Integer.parseInt(trap.getString("trapId"));

                if (!newTrap.setPlayerValuesFromJSONObject(trap)) {
                    newTrap = null;
                }
            }
            catch (Exception e) {
                newTrap = null;
            }
        }

        return newTrap;
    }

    public void setTrapWithMap(HashMap<String, String> monsterMap, List<Action> monsterActions, List<Treasure> monsterTreasure, List<Note> monsterNotes) {
        setPlayerWithMap(monsterMap, monsterActions, monsterTreasure, monsterNotes);
    }

    @Override
    public void addNote() {
        addNote(new Note(), 6);
    }

    public int getCampaignObjectCode() {
        return 6;
    }
}
