/*
 * Holds a treasure's name, type, five coin amounts, an ordered item list with a count per item,
 * and notes, and converts them to and from a flat string map and JSON. The string map stores item
 * ids and counts as "⊠"-separated lists that start with their length, resolved at once against
 * items already loaded. JSON import instead queues raw ids in itemQueue, numberQueue and
 * noteQueue, which establishLinks later turns into real references through a DataManager. compare,
 * containsText and the position helpers serve sorting, searching and editing the item list.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Treasure extends CampaignObject {

    String type;
    /**
     * Five slots in the order cp, sp, ep, gp, pp, matching the JSON keys used below.
     */
    int[] currency;
    /**
     * addItem and removeItem keep this list and numberOfEachItem in step, with each item present
     * at most once; the map gives each item's count.
     */
    List<ItemObject> items;
    HashMap<ItemObject, Integer> numberOfEachItem;

    /**
     * Filled only by createTreasureFromJSONObject, and consumed and cleared by establishLinks.
     */
    List<Integer> itemQueue = null;
    List<Integer> numberQueue = null;

    public Treasure() {
        type = "";
        currency = new int[5];
        items = new ArrayList<ItemObject>();
        numberOfEachItem = new HashMap<ItemObject, Integer>();
    }

    /**
     * Copies into new lists, a new map and a new array, but the ItemObject and Note instances are
     * shared with the source; the pending queues are not copied.
     */
    public Treasure(Treasure treasure) {
        dataId = treasure.dataId;
        name = treasure.name;
        campaignCode = treasure.campaignCode;

        type = treasure.type;
        currency = new int[5];
        System.arraycopy(treasure.currency, 0, currency, 0, 5);
        items = new ArrayList<ItemObject>(treasure.items);
        numberOfEachItem = new HashMap<ItemObject, Integer>(treasure.numberOfEachItem);

        notes = new ArrayList<Note>(treasure.notes);
    }

    /**
     * Replaces each collection with a fresh copy instead of editing it, so any outside reference
     * to the old lists keeps the old contents.
     */
    public void updateTreasureWithTreasure(Treasure treasure) {
        dataId = treasure.dataId;
        name = treasure.name;
        campaignCode = treasure.campaignCode;

        type = treasure.type;
        currency = new int[5];
        System.arraycopy(treasure.currency, 0, currency, 0, 5);
        items = new ArrayList<ItemObject>(treasure.items);
        numberOfEachItem = new HashMap<ItemObject, Integer>(treasure.numberOfEachItem);

        notes = new ArrayList<Note>(treasure.notes);
    }

    /**
     * An item already present is ignored and keeps its existing count.
     */
    public void addItem(ItemObject item, int number) {
        if (!items.contains(item)) {
            items.add(item);
            numberOfEachItem.put(item, number);
        }
    }

    /**
     * An item that is not in the list, including null, is ignored.
     */
    public void setItemNumber(ItemObject item, int number) {
        if (items.contains(item)) {
            numberOfEachItem.put(item, number);
        }
    }

    public void removeItem(ItemObject item) {
        if (items.contains(item)) {
            items.remove(item);
            numberOfEachItem.remove(item);
        }
    }

    /**
     * Totals the coins in units of the first slot. Example: 3 in slot 3 and 5 in slot 1 give 3*100
     * + 5*10 = 350.
     */
    public int getTotalCurrency() {
        int amount = 0;
        amount += currency[0];
        amount += currency[1]*10;
        amount += currency[2]*50;
        amount += currency[3]*100;
        amount += currency[4]*1000;
        return amount;
    }

    public void addNote() {
        addNote(new Note(), 11);
    }

    public int getCampaignObjectCode() {
        return 11;
    }

    public void setTreasureWithMap(HashMap<String, String> values, List<ItemObject> importedItems, List<Note> importedNotes) {
        // The map must hold exactly 11 entries: dataId, name, type, currency0 to currency4, items,
        // numberOfEachItem and notes; any other size leaves the treasure untouched, so the map
        // must include dataId.
        if (values.size() == 11) {

            dataId = safeParseInt(values.get("dataId"));
            name = values.get("name");
            type = values.get("type");
            for (int i = 0; i < 5; i++) {
                currency[i] = safeParseInt(values.get("currency" + Integer.toString(i)));
            }

            items = new ArrayList<>();
            // The item read for each listed id, or null where none matched, so counts pair by
            // position.
            List<ItemObject> listed = new ArrayList<>();
            String itemsList = values.get("items");
            if (itemsList.length() > 0) {
                String[] codes = itemsList.split("⊠");

                // A lone "0" means no items. Example: "2⊠7⊠9" parses to {2, 7, 9}; the length 3
                // equals 2 + 1, so ids 7 and 9 are looked up.
                if (codes.length > 1) {
                    int temp[] = new int[codes.length];
                    for (int i = 0; i < codes.length; i++) {
                        temp[i] = safeParseInt(codes[i]);
                    }

                    // If the leading count does not match the number of ids that follow, every id
                    // is ignored.
                    if (temp.length == temp[0] + 1) {
                        for (int i = 0; i < temp[0]; i++) {
                            listed.add(null);
                            for (int j = 0; j < importedItems.size(); j++) {
                                if (temp[i+1] == importedItems.get(j).dataId) {
                                    items.add(importedItems.get(j));
                                    listed.set(i, importedItems.get(j));
                                    // Stops at the first matching id; unmatched ids are skipped,
                                    // and so are their counts below.
                                    j = importedItems.size(); //exit loop
                                }
                            }
                        }
                    }
                }
            }

            // Example: "2⊠1⊠4" gives a count of 1 to the first listed item and 4 to the second.
            numberOfEachItem = new HashMap<>();
            String numbers = values.get("numberOfEachItem");
            if (numbers.length() > 0) {
                String[] nums = numbers.split("⊠");

                if (nums.length > 1) {
                    int temp[] = new int[nums.length];
                    for (int i = 0; i < nums.length; i++) {
                        temp[i] = safeParseInt(nums[i]);
                    }

                    if (temp.length == temp[0] + 1) {
                        // Counts are applied only if they match the number of ids listed
                        // above, since they pair by position; setItemNumber skips a null.
                        if (temp[0] == listed.size()) {
                            for (int i = 0; i < temp[0]; i++) {
                                setItemNumber(listed.get(i), temp[i+1]);
                            }
                        }
                    }
                }
            }

            // Notes are resolved against importedNotes by the inherited helper, using the same
            // separator.
            setNotesWithCodesString(values.get("notes"), "⊠", importedNotes);
        }
    }

    /**
     * Without forUpdate the map has 10 entries and no dataId.
     */
    public HashMap<String, String> getTreasureAsHashMap(boolean forUpdate) {
        HashMap<String, String> treasureMap = new HashMap<String, String>();

        // dataId is written only for an update.
        if (forUpdate) {
            treasureMap.put("dataId", Integer.toString(dataId));
        }

        treasureMap.put("name", name);
        treasureMap.put("type", type);
        for (int i = 0; i < 5; i++) {
            treasureMap.put("currency" + Integer.toString(i), Integer.toString(currency[i]));
        }

        // Both strings start with the item count. Example: item 7 with count 1 and item 9 with
        // count 4 give "2⊠7⊠9" and "2⊠1⊠4".
        String items = Integer.toString(this.items.size());
        String numbers = Integer.toString(this.items.size());
        for (int i = 0; i < this.items.size(); i++) {
            items += "⊠" + Integer.toString(this.items.get(i).dataId);
            numbers += "⊠" + Integer.toString(this.numberOfEachItem.get(this.items.get(i)));
        }
        treasureMap.put("items", items);
        treasureMap.put("numberOfEachItem", numbers);

        treasureMap.put("notes", getNoteCodesAsString("⊠"));

        return treasureMap;
    }

    public JSONObject getTreasureAsJSONObject() {
        JSONObject treasure = new JSONObject();

        try {
            // All numbers are written as strings; the currency object holds only the non-zero
            // coins and is left out when every coin is zero.
            treasure.put("treasureId", Integer.toString(dataId));
            treasure.put("name", name);
            treasure.put("type", type);

            JSONObject money = new JSONObject();
            String[] currencies = {"cp", "sp", "ep", "gp", "pp"};
            for (int i = 0; i < 5; i++) {
                if (currency[i] > 0) {
                    money.put(currencies[i], Integer.toString(currency[i]));
                }
            }
            if (money.length() > 0) {
                treasure.put("currency", money);
            }

            if (items.size() > 0) {
                JSONArray itemArray = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    // An item is written only while its index is below the number of entries in
                    // the count map, with its count looked up by item.
                    if (i < numberOfEachItem.size()) {
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("itemId", Integer.toString(items.get(i).dataId));
                        itemObject.put("number", Integer.toString(numberOfEachItem.get(items.get(i))));
                        itemArray.put(itemObject);
                    }
                }
                treasure.put("items", itemArray);
            }

            if (notes.size() > 0) {
                JSONArray notesArray = new JSONArray();
                for (int i = 0; i < notes.size(); i++) {
                    notesArray.put(Integer.toString(notes.get(i).dataId));
                }
                treasure.put("notes", notesArray);
            }

        } catch (JSONException e) {
            // Any JSONException returns null instead of a partial object.
            treasure = null;
        }

        return treasure;
    }

    /**
     * Runs the inherited linking first. Queued ids with no match in dataManager are dropped, and a
     * repeated id keeps its first count because addItem skips duplicates. The queues are cleared
     * only when their lengths match; otherwise they are left in place and nothing is added.
     */
    public void establishLinks(DataManager dataManager) {
        super.establishLinks(dataManager);

        if (itemQueue != null && numberQueue != null) {
            if (itemQueue.size() == numberQueue.size()) {
                for (int i = 0; i < itemQueue.size(); i++) {
                    ItemObject linkedItem = dataManager.getItemById(itemQueue.get(i));
                    if (linkedItem != null) {
                        addItem(linkedItem, numberQueue.get(i));
                    }
                }
                itemQueue = null;
                numberQueue = null;
            }
        }
    }

    public static Treasure createTreasureFromJSONObject(JSONObject treasure) {
        Treasure newTreasure = null;
        if (treasure != null && treasure.length() != 0) {
            newTreasure = new Treasure();

            try {
                // A missing or non-numeric treasureId makes the whole result null; every other
                // field is optional, and a missing or bad coin value leaves that slot at 0.
                newTreasure.dataId = Integer.parseInt(treasure.getString("treasureId"));
                newTreasure.name = treasure.optString("name");
                newTreasure.type = treasure.optString("type");

                JSONObject currencyObject = treasure.optJSONObject("currency");
                if (currencyObject != null && currencyObject.length() > 0) {
                    String[] currencies = {"cp", "sp", "ep", "gp", "pp"};
                    for (int i = 0; i < 5; i++) {
                        try {
                            newTreasure.currency[i] = Integer.parseInt(currencyObject.getString(currencies[i]));
                        }
                        catch (Exception e) {
                        }
                    }
                }

                JSONArray itemsArray = treasure.optJSONArray("items");
                if (itemsArray != null && itemsArray.length() > 0) {
                    newTreasure.itemQueue = new ArrayList<>();
                    newTreasure.numberQueue = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        try {
                            JSONObject itemObject = itemsArray.getJSONObject(i);

                            // A bad id or number throws before either is queued, so the queues
                            // stay the same length.
                            int itemId = Integer.parseInt(itemObject.getString("itemId"));
                            newTreasure.numberQueue.add(Integer.parseInt(itemObject.getString("number")));
                            newTreasure.itemQueue.add(itemId);
                        }
                        catch (Exception exception) {
                        }
                    }
                }

                JSONArray notesArray = treasure.optJSONArray("notes");
                if (notesArray != null && notesArray.length() > 0) {
                    // noteQueue is resolved in establishLinks; entries that do not parse are
                    // skipped.
                    newTreasure.noteQueue = new ArrayList<>();
                    for (int i = 0; i < notesArray.length(); i++) {
                        try {
                            newTreasure.noteQueue.add(Integer.parseInt(notesArray.getString(i)));
                        }
                        catch (Exception e) {
                        }
                    }
                }

            }
            catch (Exception e) {
                newTreasure = null;
            }
        }
        return newTreasure;
    }

    /**
     * infoCode 1 sorts by type, 2 by total currency, 3 by item count and any other value by name,
     * each comparing the other treasure against this one. Example for 2: this total 350, other 100
     * gives -250, or 250 when reversed.
     */
    public int compare(Treasure treasure, int infoCode, boolean reverseDirection) {
        int direction = 1;
        if( reverseDirection) {
            direction = -1;
        }

        if (infoCode == 1) {
            return direction * (treasure.type.compareTo(type));
        }
        else if (infoCode == 2) {
            int myTotal = getTotalCurrency();
            int otherTotal = treasure.getTotalCurrency();
            return direction * (otherTotal - myTotal);
        }
        else if (infoCode == 3) {
            int myItems = getItemCount();
            int otherItems = treasure.getItemCount();
            return direction * (otherItems - myItems);
        }
        else {
            return direction * (treasure.name.compareTo(name));
        }
    }

    /**
     * Case-sensitive substring match on name and type, then on each item through its own
     * containsText.
     */
    public boolean containsText(String text) {
        if (name.contains(text) || type.contains(text)) {
            return true;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).containsText(text)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sums the counts of all items; an item with no count adds nothing.
     */
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (numberOfEachItem.get(items.get(i)) != null) {
                count += numberOfEachItem.get(items.get(i));
            }
        }
        return count;
    }

    /**
     * A position at or past the end, or an item with no count, gives 0.
     */
    public int getNumberOfItemsAtPosition(int itemPosition) {
        int number = 0;
        if (itemPosition < items.size() && numberOfEachItem.get(items.get(itemPosition)) != null) {
            number = numberOfEachItem.get(items.get(itemPosition));
        }
        return number;
    }

    public void setNumberOfItemsAtPosition(int itemPosition, int number) {
        if (itemPosition < items.size()) {
            setItemNumber(items.get(itemPosition), number);
        }
    }

    public void removeItemAtPosition(int itemPosition) {
        if (itemPosition < items.size()) {
            removeItem(items.get(itemPosition));
        }
    }

    /**
     * Removes only the first item with that id, and only from items.
     */
    public void removeItemById(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).dataId == itemId) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Lists the pp, gp, sp and cp amounts above zero, largest coin first. Example: 2 gp and 5 cp
     * give "Currency: 2gp 5cp"; with no such coins the result is empty.
     */
    public String getTextWithoutHeaders() {
        String text = "";
        if (currency[4] > 0) {
            text+= Integer.toString(currency[4]) + "pp ";
        }
        if (currency[3] > 0) {
            text+= Integer.toString(currency[3]) + "gp ";
        }
        if (currency[1] > 0) {
            text+= Integer.toString(currency[1]) + "sp ";
        }
        if (currency[0] > 0) {
            text+= Integer.toString(currency[0]) + "cp";
        }
        if (text.length() > 0) {
            text = "Currency: " + text;
        }
        return text;
    }
}
