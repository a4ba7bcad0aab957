/*
 * Holds one campaign item's descriptive strings and two prices counted in copper, and converts it
 * to display text, to a string map and to JSON, and back from the map and JSON forms. The map form
 * uses a fixed key set and joins note ids with one separator character, and loading it passes that
 * string with a supplied note list to setNotesWithCodesString. The JSON form stores every number
 * as a string and lists note ids in an array; loading it only records those ids in noteQueue
 * rather than building Note objects. compare and containsText give list code a sort order and a
 * text filter over the same fields.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemObject extends CampaignObject {

    String type;
    String subtype;
    String rarity;
    String details;

    /**
     * Amounts are in copper pieces: currencyToText counts 100 per gp and 10 per sp.
     */
    int value;
    int sellPrice;

    /**
     * The string fields start empty rather than null because compare and containsText call methods
     * on them directly.
     */
    public ItemObject() {
        type = new String();
        subtype = new String();
        rarity = new String();
        details = new String();
        value = 0;
        sellPrice = 0;
    }

    // Copy constructor
    public ItemObject(ItemObject itemObject) {
        dataId = itemObject.dataId;
        name = itemObject.name;
        campaignCode = itemObject.campaignCode;
        type = itemObject.type;
        subtype = itemObject.subtype;
        rarity = itemObject.rarity;
        details = itemObject.details;
        value = itemObject.value;
        sellPrice = itemObject.sellPrice;
        // Only the list is new here: notes added to or removed from the copy leave the source's
        // list alone, but both lists hold the same Note objects.
        notes = new ArrayList<Note>(itemObject.notes);
    }

    /**
     * Overwrites every field of this existing object in place, so anything already holding this
     * reference sees the new values; notes get a fresh list, as in the copy constructor.
     */
    public void updateItemWithItem(ItemObject itemObject) {
        dataId = itemObject.dataId;
        name = itemObject.name;
        campaignCode = itemObject.campaignCode;
        type = itemObject.type;
        subtype = itemObject.subtype;
        rarity = itemObject.rarity;
        details = itemObject.details;
        value = itemObject.value;
        sellPrice = itemObject.sellPrice;
        notes = new ArrayList<Note>(itemObject.notes);
    }

    /**
     * Builds the body text: the subtype, then Cost and Sell lines only when currencyToText returns
     * something, then details. currencyToText starts each part with a space, so a value of 250
     * gives the line "Cost: 2gp 5sp".
     */
    public String getTextWithoutHeaders() {
        String string = subtype + "\n";

        String value_string = currencyToText(value);
        if (value_string.length() > 0) {
            string += "Cost:" + value_string + "\n";
        }

        String price_string = currencyToText(sellPrice);
        if (price_string.length() > 0) {
            string += "Sell:" + price_string + "\n";
        }

        string += details;
        return string;
    }

    /**
     * Splits a copper amount into denominations and skips any zero part. For 1234 that is 12 gp, 3
     * sp and 4 cp, giving " 12gp 3sp 4cp". Zero gives an empty string, and so does any negative
     * amount, because integer division and remainder leave every part at zero or below.
     */
    public static String currencyToText(int value) {
        String text = new String();

        int gold_int = value / 100;
        int silver_int = (value % 100) / 10;
        int copper_int = value % 10;

        if (gold_int > 0) {
            text += " " + Integer.toString(gold_int) + "gp";
        }
        if (silver_int > 0) {
            text += " " + Integer.toString(silver_int) + "sp";
        }
        if (copper_int > 0) {
            text += " " + Integer.toString(copper_int) + "cp";
        }

        return text;
    }

    /**
     * The blank note is tagged with 10, the same code getCampaignObjectCode returns for items.
     */
    public void addNote() {
        addNote(new Note(), 10);
    }

    @Override
    public int getCampaignObjectCode() {
        return 10;
    }

    /**
     * Loads only when the map has exactly nine entries, which is what getItemAsHashMap(true)
     * produces; any other size leaves the item unchanged and reports nothing. campaignCode is not
     * read from the map.
     */
    public void setItemWithMap(HashMap<String, String> itemMap, List<Note> master_notes) {
        if (itemMap.size() == 9) {
            dataId = safeParseInt(itemMap.get("dataId"));
            name = itemMap.get("name");
            type = itemMap.get("type");
            subtype = itemMap.get("subtype");
            rarity = itemMap.get("rarity");
            details = itemMap.get("details");
            value = safeParseInt(itemMap.get("value"));
            sellPrice = safeParseInt(itemMap.get("sellPrice"));
            setNotesWithCodesString(itemMap.get("notes"),
                    "\u22a0", master_notes);
        }
    }

    /**
     * With includeKey false, dataId is left out and the map has eight entries, a size
     * setItemWithMap does not load.
     */
    public HashMap<String, String> getItemAsHashMap(boolean includeKey) {
        HashMap<String, String> itemMap = new HashMap<String, String>();

        if (includeKey) {
            itemMap.put("dataId", Integer.toString(dataId));
        }
        itemMap.put("name", name);
        itemMap.put("type", type);
        itemMap.put("subtype", subtype);
        itemMap.put("rarity", rarity);
        itemMap.put("details", details);
        itemMap.put("value", Integer.toString(value));
        itemMap.put("sellPrice", Integer.toString(sellPrice));
        itemMap.put("notes", getNoteCodesAsString("\u22a0"));

        return itemMap;
    }

    /**
     * Writes the id under itemId and numbers as strings, which is what createItemFromJSONObject
     * reads back. The notes key is omitted when there are no notes, and any JSONException makes
     * the result null.
     */
    public JSONObject getItemAsJSONObject() {
        JSONObject jsonItem = new JSONObject();
        try {
            jsonItem.put("itemId", Integer.toString(dataId));
            jsonItem.put("name", name);
            jsonItem.put("type", type);
            jsonItem.put("subtype", subtype);
            jsonItem.put("rarity", rarity);
            jsonItem.put("details", details);
            jsonItem.put("value", Integer.toString(value));
            jsonItem.put("sellPrice", Integer.toString(sellPrice));
            if (notes.size() > 0) {
                JSONArray jsonNotes = new JSONArray();
                for (int i = 0; i < notes.size(); i++) {
                    jsonNotes.put(Integer.toString(notes.get(i).dataId));
                }
                jsonItem.put("notes", jsonNotes);
            }
        }
        catch (JSONException e) {
            jsonItem = null;
        }
        return jsonItem;
    }

    /**
     * Returns null for null or empty input, or when itemId, value or sellPrice is missing or not
     * an integer string. Missing text fields become empty strings through optString. A single note
     * id that fails to parse is skipped without discarding the item.
     */
    public static ItemObject createItemFromJSONObject(JSONObject itemObject) {
        ItemObject item = null;
        if (itemObject != null && itemObject.length() != 0) {
            item = new ItemObject();
            try {
                item.dataId = Integer.parseInt(itemObject.getString("itemId"));
                item.name = itemObject.optString("name");
                item.type = itemObject.optString("type");
                item.subtype = itemObject.optString("subtype");
                item.rarity = itemObject.optString("rarity");
                item.details = itemObject.optString("details");
                item.value = Integer.parseInt(itemObject.getString("value"));
                item.sellPrice = Integer.parseInt(itemObject.getString("sellPrice"));

                JSONArray jsonNotes = itemObject.optJSONArray("notes");
                if (jsonNotes != null && jsonNotes.length() > 0) {
                    item.noteQueue = new ArrayList<Integer>();
                    for (int i = 0; i < jsonNotes.length(); i++) {
                        try {
                            item.noteQueue.add(Integer.parseInt(jsonNotes.getString(i)));
                        }
                        catch (Exception e) {}
                    }
                }
            }
            catch (Exception e) {
                item = null;
            }
        }
        return item;
    }

    /**
     * field picks the key: 1 type, 2 subtype, 3 rarity, 4 details, 5 value, 6 sellPrice, and
     * anything else name. The argument is compared against this object, which reverses compareTo,
     * and ascending reverses it back. For example, with this named "A", comp named "B" and
     * ascending true, "B".compareTo("A") is 1, times -1 gives -1, so this sorts first.
     */
    public int compare(ItemObject comp, int field, boolean ascending) {
        int direction = (ascending == true) ? -1 : 1;
        if (field == 1) {
            return comp.type.compareTo(type) * direction;
        }
        else if (field == 2) {
            return comp.subtype.compareTo(subtype) * direction;
        }
        else if (field == 3) {
            return comp.rarity.compareTo(rarity) * direction;
        }
        else if (field == 4) {
            return comp.details.compareTo(details) * direction;
        }
        else if (field == 5) {
            return (comp.value - value) * direction;
        }
        else if (field == 6) {
            return (comp.sellPrice - sellPrice) * direction;
        }
        return comp.name.compareTo(name) * direction;
    }

    /**
     * Text fields are lower-cased before matching but filter is not, so callers need to pass
     * filter in lower case for text matches. The numbers are matched as plain decimal copper
     * amounts, so "25" matches a value of 250.
     */
    public boolean containsText(String filter) {
        if (name.toLowerCase().contains(filter) ||
                type.toLowerCase().contains(filter) ||
                subtype.toLowerCase().contains(filter) ||
                rarity.toLowerCase().contains(filter) ||
                details.toLowerCase().contains(filter) ||
                Integer.toString(value).contains(filter) ||
                Integer.toString(sellPrice).contains(filter)) {
            return true;
        }
        return false;
    }
}
