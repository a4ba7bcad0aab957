/*
 * Keeps the app's tabletop data in one SQLite database file with thirteen tables, each reached by
 * an integer code from 0 to 12 that getTableNameByCode turns into a table name. Callers pass rows
 * as String-to-String maps keyed by column name. The insert, update and delete methods write those
 * maps; the getDataFor methods read one row by dataId; getAllTableValues returns every row of
 * every table, tagged with its code. Columns are read by position, so every reader depends on the
 * exact column order that onCreate sets up. Each method opens the database through the helper, and
 * most close it again before returning, so no connection is kept between calls.
 */
package com.calletor.dmtools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The framework calls onCreate through this helper the first time a data method asks for a
 * readable or writable database and the file does not yet exist.
 */
public class DBTools extends SQLiteOpenHelper {
    /**
     * Schema version passed to the helper. Raising it makes the framework call onUpgrade on files
     * that already exist, and onUpgrade has an empty body, so tables created earlier keep their
     * old columns.
     */
    private static final int VERSION_NUMBER = 1;

    /**
     * Binds the helper to the file name dmtoolsdata.db with the default cursor factory. The file
     * is created or opened only on the first getWritableDatabase or getReadableDatabase call, not
     * here.
     */
    public DBTools(Context applicationContext) {
        super(applicationContext, "dmtoolsdata.db", null, VERSION_NUMBER);
    }

    /**
     * Returns the absolute path of the database file without opening it.
     */
    public static String getDatabaseFilePath(Context context) {
        String destPath = context.getFilesDir().getPath();
        // Drops the last segment of the files-directory path and appends the databases folder plus
        // the file name. For example, "/x/app/files" becomes "/x/app/databases/dmtoolsdata.db".
        // The file name here repeats the one passed to the constructor, so the two must change
        // together.
        return destPath.substring(0, destPath.lastIndexOf("/")) + "/databases/dmtoolsdata.db";
    }

    /**
     * Runs once, when the file is first created. It builds thirteen CREATE TABLE statements as
     * strings and executes them one by one. SQLiteOpenHelper runs onCreate inside a transaction,
     * so if any statement throws, no partial schema is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // dataId is an INTEGER PRIMARY KEY in every table, so SQLite assigns it when an insert
        // leaves it out, and that assigned id is what insertData returns.
        String actionTable = "CREATE TABLE actionlist (dataId INTEGER PRIMARY KEY, name TEXT, type INTEGER, mainBonus INTEGER, damageBonus INTEGER, damageType INTEGER, details TEXT, displayType INTEGER, frequency INTEGER, dice TEXT, advancedActions TEXT)";
        // Column list shared by the monster, player, trap and npc tables
        String sharedColumns = "(dataId INTEGER PRIMARY KEY, name TEXT, size TEXT, type TEXT, subtype TEXT, alignment TEXT, initiativeModifier INTEGER, armorClass INTEGER, hitPoints INTEGER, hitDice TEXT, speed TEXT, ";
        // The bound i < 7 gives six abilityScores columns. They sit at positions 11 to 16, after
        // the eleven fixed columns at 0 to 10.
        for (int i = 1; i < 7; i++) {
            sharedColumns += "abilityScores" + Integer.toString(i) + " INTEGER, ";
        }
        // The next two loops add saveProficiency1 to 6 at positions 17 to 22, then saveBonus1 to 6
        // at 23 to 28.
        for (int i = 1; i < 7; i++) {
            sharedColumns += "saveProficiency" + Integer.toString(i) + " INTEGER, ";
        }
        for (int i = 1; i < 7; i++) {
            sharedColumns += "saveBonus" + Integer.toString(i) + " INTEGER, ";
        }
        // The skill loops use i < 19, giving eighteen columns each: skillProficiency at positions
        // 29 to 46 and skillBonus at 47 to 64.
        for (int i = 1; i < 19; i++) {
            sharedColumns += "skillProficiency" + Integer.toString(i) + " INTEGER, ";
        }
        for (int i = 1; i < 19; i++) {
            sharedColumns += "skillBonus" + Integer.toString(i) + " INTEGER, ";
        }
        // This tail adds thirteen columns at positions 65 to 77. It ends without a comma so that a
        // closing parenthesis, or playerClassInfo, can follow directly. The monster table
        // therefore has 78 columns, and the fixed indices in getAllTableValues rely on exactly
        // this layout.
        sharedColumns += "damageVulnerability TEXT, damageResistance TEXT, damageImmunity TEXT, conditionImmunity TEXT, senses TEXT, languages TEXT, challengeRating INTEGER, proficiencyBonus INTEGER, specialAbilities TEXT, actions TEXT, legendaryActions TEXT, treasures TEXT, notes TEXT" ;
        // Begins with a comma because it is appended right after notes. It adds positions 78 to
        // 82, so tables that use it have 83 columns.
        String playerClassInfo = ", classInfo TEXT, level INTEGER, experience INTEGER, enabled INTEGER, campaignCode TEXT";
        String monsterTable = "CREATE TABLE monsterlist " + sharedColumns + ")";
        String encounterTable = "CREATE TABLE encounterlist (dataId INTEGER PRIMARY KEY, name TEXT, type TEXT, monsters TEXT, numberOfMonsters TEXT, traps TEXT, numberOfTraps TEXT, npcs TEXT, numberOfNPCs TEXT, treasures TEXT, notes TEXT)";
        String adventureTable = "CREATE TABLE adventurelist (dataId INTEGER PRIMARY KEY, name TEXT, encounters TEXT, locations TEXT, notes TEXT, campaignCode TEXT)";
        // The player, trap and npc tables share the same 83-column layout. That is why
        // getAllTableValues can read all three with one list of names.
        String playerTable = "CREATE TABLE playerlist " + sharedColumns + playerClassInfo + ")";
        String noteTable = "CREATE TABLE notelist (dataId INTEGER PRIMARY KEY, title TEXT, body TEXT, linkTracker TEXT)";
        String trapTable = "CREATE TABLE traplist " + sharedColumns + playerClassInfo + ")";
        String npcTable = "CREATE TABLE npclist " + sharedColumns + playerClassInfo + ")";
        // Locations use the same column list as encounters. Regions, two lines below, use the same
        // list as adventures.
        String locationTable = "CREATE TABLE locationlist (dataId INTEGER PRIMARY KEY, name TEXT, type TEXT, monsters TEXT, numberOfMonsters TEXT, traps TEXT, numberOfTraps TEXT, npcs TEXT, numberOfNPCs TEXT, treasures TEXT, notes TEXT)";
        String regionTable = "CREATE TABLE regionlist (dataId INTEGER PRIMARY KEY, name TEXT, encounters TEXT, locations TEXT, notes TEXT, campaignCode TEXT)";
        String itemTable = "CREATE TABLE itemlist (dataId INTEGER PRIMARY KEY, name TEXT, type TEXT, subtype TEXT, rarity TEXT, details TEXT, value TEXT, sellPrice TEXT, notes TEXT)";
        String treasureTable = "CREATE TABLE treasurelist (dataId INTEGER PRIMARY KEY, name TEXT, type TEXT, currency0 TEXT, currency1 TEXT, currency2 TEXT, currency3 TEXT, currency4 TEXT, items TEXT, numberOfEachItem TEXT, notes TEXT)";
        // The five value columns default to the empty string, so an insert that leaves any of them
        // out stores '' rather than NULL.
        String campaignTable = "CREATE TABLE campaignlist (dataId INTEGER PRIMARY KEY, name TEXT, value1 TEXT DEFAULT '', value2 TEXT DEFAULT '', value3 TEXT DEFAULT '', value4 TEXT DEFAULT '', value5 TEXT DEFAULT '')";

        // No table declares a foreign key, so the order of these statements has no effect on the
        // resulting schema.
        database.execSQL(actionTable);
        database.execSQL(monsterTable);
        database.execSQL(encounterTable);
        database.execSQL(adventureTable);
        database.execSQL(playerTable);
        database.execSQL(noteTable);
        database.execSQL(trapTable);
        database.execSQL(npcTable);
        database.execSQL(locationTable);
        database.execSQL(regionTable);
        database.execSQL(itemTable);
        database.execSQL(treasureTable);
        database.execSQL(campaignTable);
    }

    /**
     * Empty body: a version bump leaves the tables of an existing file unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * This no-op replaces the base class behaviour, which throws when the file's stored version is
     * higher than VERSION_NUMBER. With it, such a file is opened as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * Writes one row into the named table and returns its row id. It returns -1 when
     * SQLiteDatabase.insert reports a failure, for example a key that is not a column of the
     * table. Every value is bound as text; SQLite's column affinity stores a numeric string such
     * as "12" as an integer in INTEGER columns.
     */
    public int insertData(String tableName, HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        // The keys are copied into an array only so that each entry can be put into ContentValues.
        // Iteration order does not matter, because ContentValues is keyed by column name.
        String[] keys = queryValues.keySet().toArray( new String[queryValues.size()] );
        ContentValues values = new ContentValues();
        for (int i = 0; i < keys.length; i++) {
            values.put(keys[i], queryValues.get(keys[i]));
        }

        // No nullColumnHack is given, so the row is built only from the columns present in the
        // map.
        long value = database.insert(tableName, null, values);
        database.close();

        // The long row id is narrowed to int, so an id above Integer.MAX_VALUE would wrap.
        return (int)value;
    }

    /**
     * Inserts by table code instead of by name.
     */
    public int insertDataByCode(int code, HashMap<String, String> queryValues) {
        int response = -1;
        // The bounds 0 to 12 match the codes that getTableNameByCode knows. An out-of-range code
        // returns -1, the same value as a failed insert, so callers cannot tell the two cases
        // apart.
        if (code >= 0 && code <= 12) {
            String tableName = getTableNameByCode(code);
            response = insertData(tableName, queryValues);
        }

        return response;
    }

    /**
     * Maps codes in order: 0 actionlist, 1 monsterlist, 2 encounterlist, 3 adventurelist, 4
     * playerlist, 5 notelist, 6 traplist, 7 npclist, 8 locationlist, 9 regionlist, 10 itemlist, 11
     * treasurelist, 12 campaignlist. Any other code yields "". Every caller in this class first
     * checks 0 to 12 or loops only over that range.
     */
    public String getTableNameByCode(int code) {
        return code == 0 ? "actionlist" : code == 1 ? "monsterlist" : code == 2 ? "encounterlist" : code == 3 ? "adventurelist" : code == 4 ? "playerlist" : code == 5 ? "notelist" : code == 6 ? "traplist" : code == 7 ? "npclist" : code == 8 ? "locationlist" : code == 9 ? "regionlist" : code == 10 ? "itemlist" : code == 11 ? "treasurelist" : code == 12 ? "campaignlist" : "";
    }

    /**
     * Updates the row whose dataId equals the map's "dataId" entry and sets every column named in
     * the map, including dataId itself to its own value. The map must contain "dataId", because it
     * supplies the only WHERE argument.
     */
    public int updateData(String tableName, HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        String[] keys = queryValues.keySet().toArray( new String[queryValues.size()] );
        ContentValues values = new ContentValues();
        for (int i = 0; i < keys.length; i++) {
            values.put(keys[i], queryValues.get(keys[i]));
        }

        // Returns the number of rows changed: 1 when the id exists, and 0 when no row has that id.
        return database.update(tableName, values, "dataId = ?", new String[] { queryValues.get("dataId") });
    }

    /**
     * Same 0 to 12 guard as the insert path. An unknown code returns 0, the same value as an
     * update that matched no row.
     */
    public int updateDataByCode(int code, HashMap<String, String> queryValues) {
        int response = 0;
        if (code >= 0 && code <= 12) {
            String tableName = getTableNameByCode(code);
            response = updateData(tableName, queryValues);
        }

        return response;
    }

    /**
     * Deletes the row with the given dataId and reports nothing, so deleting a missing id is
     * silent. The id is bound as text, and SQLite applies the INTEGER affinity of dataId to it, so
     * "5" matches the row whose id is 5.
     */
    public void deleteData(String tableName, String id) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM  " + tableName +" where dataId=?";
        database.execSQL(deleteQuery, new Object[] { String.valueOf(id) });
        database.close();
    }

    /**
     * Silently does nothing for a code outside 0 to 12.
     */
    public void deleteDataByCode(int code, String id) {
        if (code >= 0 && code <= 12) {
            String tableName = getTableNameByCode(code);
            deleteData(tableName, id);
        }
    }

    /**
     * Deletes the campaignlist row whose dataId equals code. It then deletes the playerlist,
     * adventurelist and regionlist rows whose campaignCode holds the same value. The four
     * statements run without a transaction, so an exception partway leaves the earlier deletions
     * in place.
     */
    public void deleteCampaign(String code) {
        SQLiteDatabase database = this.getWritableDatabase();
        // One argument array serves all four statements, since each binds a single placeholder to
        // the same value.
        Object[] args = new Object[] { String.valueOf(code) };
        String deleteQuery = "DELETE FROM  campaignlist where dataId=?";
        database.execSQL(deleteQuery, args);
        deleteQuery = "DELETE FROM  playerlist where campaignCode=?";
        database.execSQL(deleteQuery, args);
        deleteQuery = "DELETE FROM  adventurelist where campaignCode=?";
        database.execSQL(deleteQuery, args);
        deleteQuery = "DELETE FROM  regionlist where campaignCode=?";
        database.execSQL(deleteQuery, args);

        database.close();
    }

    /**
     * Deletes every row from all thirteen tables; the tables and their schema remain.
     */
    public void deleteAllData() {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM ";
        // Codes 0 to 12 cover every table created in onCreate. A new table needs both a new code
        // and a larger loop bound to be cleared here.
        for (int i = 0; i < 13; i++) {
            database.execSQL(deleteQuery+getTableNameByCode(i));
        }
        database.close();
    }

    /**
     * Returns the action row with the given dataId as a map from column name to value, or an empty
     * map when no row matches.
     */
    public HashMap<String, String> getDataForAction(String id) {
        HashMap<String, String> dataMap = new HashMap<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM actionlist where dataId=?";
        // SELECT * returns columns in CREATE TABLE order, which the positional reads below depend
        // on.
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

        int num;
        if (cursor.moveToFirst()) {
            // The loop body runs once per matching row and resets num each time, so with several
            // rows the map would end up holding the last one. Because dataId is the primary key,
            // at most one row matches.
            do {
                num = 0;
                // num steps through columns 0 to 10 in schema order. A NULL column comes back from
                // the SQLite cursor as null and is stored as a null value under its key, unlike in
                // getAllTableValues.
                dataMap.put("dataId", cursor.getString(num++));
                dataMap.put("name", cursor.getString(num++));

                dataMap.put("type", cursor.getString(num++));

                dataMap.put("mainBonus", cursor.getString(num++));
                dataMap.put("damageBonus", cursor.getString(num++));
                dataMap.put("damageType", cursor.getString(num++));

                dataMap.put("details", cursor.getString(num++));

                dataMap.put("displayType", cursor.getString(num++));

                dataMap.put("frequency", cursor.getString(num++));

                dataMap.put("dice", cursor.getString(num++));

                dataMap.put("advancedActions", cursor.getString(num++));

            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database that produced it.
        cursor.close();
        database.close();

        return dataMap;
    }

    /**
     * Reads a monster row into a map by walking num from 0 to 77 across all 78 columns.
     */
    public HashMap<String, String> getDataForMonster(String id) {
        HashMap<String, String> dataMap = new HashMap<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM monsterlist where dataId=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

        int num;
        if (cursor.moveToFirst()) {
            do {
                num = 0;
                dataMap.put("dataId", cursor.getString(num++));
                dataMap.put("name", cursor.getString(num++));

                dataMap.put("size", cursor.getString(num++));
                dataMap.put("type", cursor.getString(num++));
                dataMap.put("subtype", cursor.getString(num++));
                dataMap.put("alignment", cursor.getString(num++));

                dataMap.put("initiativeModifier", cursor.getString(num++));
                dataMap.put("armorClass", cursor.getString(num++));
                dataMap.put("hitPoints", cursor.getString(num++));
                dataMap.put("hitDice", cursor.getString(num++));
                dataMap.put("speed", cursor.getString(num++));

                // These loops use the same bounds as onCreate, so num advances 6, 6, 6, 18 and 18
                // times, and the keys match the column names.
                for (int i = 1; i < 7; i++) {
                    dataMap.put("abilityScores" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 7; i++) {
                    dataMap.put("saveProficiency" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 7; i++) {
                    dataMap.put("saveBonus" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 19; i++) {
                    dataMap.put("skillProficiency" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 19; i++) {
                    dataMap.put("skillBonus" + Integer.toString(i), cursor.getString(num++));
                }

                // After the skill loops num is 65, the index of damageVulnerability. Changing a
                // loop bound here without changing onCreate would shift every key below.
                dataMap.put("damageVulnerability", cursor.getString(num++));
                dataMap.put("damageResistance", cursor.getString(num++));
                dataMap.put("damageImmunity", cursor.getString(num++));
                dataMap.put("conditionImmunity", cursor.getString(num++));

                dataMap.put("senses", cursor.getString(num++));
                dataMap.put("languages", cursor.getString(num++));
                dataMap.put("challengeRating", cursor.getString(num++));
                dataMap.put("proficiencyBonus", cursor.getString(num++));

                dataMap.put("specialAbilities", cursor.getString(num++));
                dataMap.put("actions", cursor.getString(num++));
                dataMap.put("legendaryActions", cursor.getString(num++));
                dataMap.put("treasures", cursor.getString(num++));
                dataMap.put("notes", cursor.getString(num++));

            } while (cursor.moveToNext());
        }
        // On an unknown id the cursor is empty, so an empty map is returned after both closes.
        cursor.close();
        database.close();

        return dataMap;
    }

    /**
     * Reads an encounter row from columns 0 to 10. NULL columns become null map values, whereas
     * getAllTableValues turns them into "".
     */
    public HashMap<String, String> getDataForEncounter(String id) {
        HashMap<String, String> dataMap = new HashMap<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM encounterlist where dataId=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

        int num;
        if (cursor.moveToFirst()) {
            do {
                num = 0;
                dataMap.put("dataId", cursor.getString(num++));
                dataMap.put("name", cursor.getString(num++));

                dataMap.put("type", cursor.getString(num++));

                dataMap.put("monsters", cursor.getString(num++));
                dataMap.put("numberOfMonsters", cursor.getString(num++));

                dataMap.put("traps", cursor.getString(num++));
                dataMap.put("numberOfTraps", cursor.getString(num++));

                dataMap.put("npcs", cursor.getString(num++));
                dataMap.put("numberOfNPCs", cursor.getString(num++));

                dataMap.put("treasures", cursor.getString(num++));
                dataMap.put("notes", cursor.getString(num++));

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return dataMap;
    }

    /**
     * Reads an adventure row, with campaignCode read last at index 5.
     */
    public HashMap<String, String> getDataForAdventure(String id) {
        HashMap<String, String> dataMap = new HashMap<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM adventurelist where dataId=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

        int num;
        if (cursor.moveToFirst()) {
            do {
                num = 0;
                dataMap.put("dataId", cursor.getString(num++));
                dataMap.put("name", cursor.getString(num++));
                dataMap.put("encounters", cursor.getString(num++));
                dataMap.put("locations", cursor.getString(num++));
                dataMap.put("notes", cursor.getString(num++));
                dataMap.put("campaignCode", cursor.getString(num++));

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return dataMap;
    }

    /**
     * Reads the first 78 columns in the same layout as getDataForMonster, then classInfo at 78 and
     * level at 79.
     */
    public HashMap<String, String> getDataForPlayer(String id) {
        HashMap<String, String> dataMap = new HashMap<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM playerlist where dataId=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

        int num;
        if (cursor.moveToFirst()) {
            do {
                num = 0;
                dataMap.put("dataId", cursor.getString(num++));
                dataMap.put("name", cursor.getString(num++));

                dataMap.put("size", cursor.getString(num++));
                dataMap.put("type", cursor.getString(num++));
                dataMap.put("subtype", cursor.getString(num++));
                dataMap.put("alignment", cursor.getString(num++));

                dataMap.put("initiativeModifier", cursor.getString(num++));
                dataMap.put("armorClass", cursor.getString(num++));
                dataMap.put("hitPoints", cursor.getString(num++));
                dataMap.put("hitDice", cursor.getString(num++));
                dataMap.put("speed", cursor.getString(num++));

                for (int i = 1; i < 7; i++) {
                    dataMap.put("abilityScores" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 7; i++) {
                    dataMap.put("saveProficiency" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 7; i++) {
                    dataMap.put("saveBonus" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 19; i++) {
                    dataMap.put("skillProficiency" + Integer.toString(i), cursor.getString(num++));
                }
                for (int i = 1; i < 19; i++) {
                    dataMap.put("skillBonus" + Integer.toString(i), cursor.getString(num++));
                }

                dataMap.put("damageVulnerability", cursor.getString(num++));
                dataMap.put("damageResistance", cursor.getString(num++));
                dataMap.put("damageImmunity", cursor.getString(num++));
                dataMap.put("conditionImmunity", cursor.getString(num++));

                dataMap.put("senses", cursor.getString(num++));
                dataMap.put("languages", cursor.getString(num++));
                dataMap.put("challengeRating", cursor.getString(num++));
                dataMap.put("proficiencyBonus", cursor.getString(num++));

                dataMap.put("specialAbilities", cursor.getString(num++));
                dataMap.put("actions", cursor.getString(num++));
                dataMap.put("legendaryActions", cursor.getString(num++));
                dataMap.put("treasures", cursor.getString(num++));
                dataMap.put("notes", cursor.getString(num++));
                // Reading stops at index 79, so experience, enabled and campaignCode at 80 to 82
                // get no keys, and the map holds 80 entries.
                dataMap.put("classInfo", cursor.getString(num++));
                dataMap.put("level", cursor.getString(num++));

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return dataMap;
    }

    /**
     * Reads a note row from its four columns, with title and body in place of name.
     */
    public HashMap<String, String> getDataForNote(String id) {
        HashMap<String, String> dataMap = new HashMap<>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM notelist where dataId=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(id) });

        int num;
        if (cursor.moveToFirst()) {
            do {
                num = 0;
                dataMap.put("dataId", cursor.getString(num++));
                dataMap.put("title", cursor.getString(num++));
                dataMap.put("body", cursor.getString(num++));
                dataMap.put("linkTracker", cursor.getString(num++));

            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return dataMap;
    }

    /**
     * Reads every row of all thirteen tables into one list of pairs. Each pair holds a table code,
     * as used by getTableNameByCode, and the row as a map. Tables are read notes (5) first, then
     * codes 0 to 4 and 6 to 12, so the list is not sorted by code. NULL columns become "", so
     * every map value is non-null. One readable database serves all thirteen queries and is closed
     * once at the end.
     */
    public List<Pair<Integer, HashMap<String, String>>> getAllTableValues() {
        List<Pair<Integer, HashMap<String, String>>> everything = new ArrayList<>();

        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM notelist";
        // The selection arguments are null because this query has no placeholders.
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                // Fixed indices follow the notelist schema, and getString replaces NULL with "".
                dataMap.put("dataId", getString(cursor, 0));
                dataMap.put("title", getString(cursor, 1));
                dataMap.put("body", getString(cursor, 2));
                dataMap.put("linkTracker", getString(cursor, 3));

                // Tag 5 is the code that getTableNameByCode maps to notelist.
                everything.add(new Pair<Integer, HashMap<String, String>>(5, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Each cursor is closed before the variable is reused for the next table.
        selectQuery = "SELECT * FROM actionlist";
        // Actions next, read by fixed indices 0 to 10 and tagged 0 below.
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("dataId", getString(cursor, 0));
                dataMap.put("name", getString(cursor, 1));
                dataMap.put("type", getString(cursor, 2));
                dataMap.put("mainBonus", getString(cursor, 3));
                dataMap.put("damageBonus", getString(cursor, 4));
                dataMap.put("damageType", getString(cursor, 5));
                dataMap.put("details", getString(cursor, 6));
                dataMap.put("displayType", getString(cursor, 7));
                dataMap.put("frequency", getString(cursor, 8));
                dataMap.put("dice", getString(cursor, 9));
                dataMap.put("advancedActions", getString(cursor, 10));

                everything.add(new Pair<Integer, HashMap<String, String>>(0, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Monsters, tagged 1. Their 78 columns are read by fixed or computed indices, not by a
        // names array.
        selectQuery = "SELECT * FROM monsterlist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("dataId", getString(cursor, 0));
                dataMap.put("name", getString(cursor, 1));
                dataMap.put("size", getString(cursor, 2));
                dataMap.put("type", getString(cursor, 3));
                dataMap.put("subtype", getString(cursor, 4));
                dataMap.put("alignment", getString(cursor, 5));
                dataMap.put("initiativeModifier", getString(cursor, 6));
                dataMap.put("armorClass", getString(cursor, 7));
                dataMap.put("hitPoints", getString(cursor, 8));
                dataMap.put("hitDice", getString(cursor, 9));
                dataMap.put("speed", getString(cursor, 10));

                for (int i = 1; i < 7; i++) {
                    // Each loop adds an offset to i (1 to 6 or 1 to 18), and each offset is the
                    // last index of the previous block. abilityScores uses i+10 and reaches 11 to
                    // 16, saveProficiency uses i+16 for 17 to 22, and saveBonus uses i+22 for 23
                    // to 28.
                    dataMap.put("abilityScores" + Integer.toString(i), getString(cursor, i+10));
                }
                for (int i = 1; i < 7; i++) {
                    dataMap.put("saveProficiency" + Integer.toString(i), getString(cursor, i+16));
                }
                for (int i = 1; i < 7; i++) {
                    dataMap.put("saveBonus" + Integer.toString(i), getString(cursor, i+22));
                }
                for (int i = 1; i < 19; i++) {
                    // skillProficiency uses i+28 to cover 29 to 46. skillBonus uses i+46 to cover
                    // 47 to 64, so i=18 lands on 64.
                    dataMap.put("skillProficiency" + Integer.toString(i), getString(cursor, i+28));
                }
                for (int i = 1; i < 19; i++) {
                    dataMap.put("skillBonus" + Integer.toString(i), getString(cursor, i+46));
                }

                // Indices 65 to 77 follow skillBonus18 at 64 and match the thirteen-column tail of
                // sharedColumns.
                dataMap.put("damageVulnerability", getString(cursor, 65));
                dataMap.put("damageResistance", getString(cursor, 66));
                dataMap.put("damageImmunity", getString(cursor, 67));
                dataMap.put("conditionImmunity", getString(cursor, 68));

                dataMap.put("senses", getString(cursor, 69));
                dataMap.put("languages", getString(cursor, 70));
                dataMap.put("challengeRating", getString(cursor, 71));
                dataMap.put("proficiencyBonus", getString(cursor, 72));

                dataMap.put("specialAbilities", getString(cursor, 73));
                dataMap.put("actions", getString(cursor, 74));
                dataMap.put("legendaryActions", getString(cursor, 75));
                dataMap.put("treasures", getString(cursor, 76));
                dataMap.put("notes", getString(cursor, 77));

                everything.add(new Pair<Integer, HashMap<String, String>>(1, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        selectQuery = "SELECT * FROM encounterlist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                // From here on, each row is read through an array of column names whose order must
                // match the CREATE TABLE order. Its length sets how many columns are read, so it
                // must not exceed the table's column count.
                String[] entries = {"dataId", "name", "type", "monsters", "numberOfMonsters", "traps", "numberOfTraps", "npcs", "numberOfNPCs", "treasures", "notes"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    // This null check repeats the one inside getString; either way a NULL column
                    // becomes "".
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(2, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        selectQuery = "SELECT * FROM adventurelist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                String[] entries = {"dataId", "name", "encounters", "locations", "notes", "campaignCode"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(3, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        selectQuery = "SELECT * FROM playerlist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                // 83 names, one per column of playerlist, ending with the five names that
                // playerClassInfo adds.
                String[] entries = {"dataId", "name", "size", "type", "subtype", "alignment", "initiativeModifier", "armorClass", "hitPoints", "hitDice", "speed",
                        "abilityScores1", "abilityScores2", "abilityScores3", "abilityScores4", "abilityScores5", "abilityScores6",
                        "saveProficiency1", "saveProficiency2", "saveProficiency3", "saveProficiency4", "saveProficiency5", "saveProficiency6",
                        "saveBonus1", "saveBonus2", "saveBonus3", "saveBonus4", "saveBonus5", "saveBonus6",
                        "skillProficiency1", "skillProficiency2", "skillProficiency3", "skillProficiency4", "skillProficiency5", "skillProficiency6", "skillProficiency7", "skillProficiency8", "skillProficiency9", "skillProficiency10", "skillProficiency11", "skillProficiency12", "skillProficiency13", "skillProficiency14", "skillProficiency15", "skillProficiency16", "skillProficiency17", "skillProficiency18",
                        "skillBonus1", "skillBonus2", "skillBonus3", "skillBonus4", "skillBonus5", "skillBonus6", "skillBonus7", "skillBonus8", "skillBonus9", "skillBonus10", "skillBonus11", "skillBonus12", "skillBonus13", "skillBonus14", "skillBonus15", "skillBonus16", "skillBonus17", "skillBonus18",
                        "damageVulnerability", "damageResistance", "damageImmunity", "conditionImmunity", "senses", "languages", "challengeRating", "proficiencyBonus",
                        "specialAbilities", "actions", "legendaryActions", "treasures", "notes", "classInfo", "level", "experience", "enabled", "campaignCode"};
                // Unlike getDataForPlayer, this reads all 83 columns, including experience,
                // enabled and campaignCode.
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(4, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        selectQuery = "SELECT * FROM traplist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                // Trap rows have the same 83-column layout as player rows and are tagged 6.
                String[] entries = {"dataId", "name", "size", "type", "subtype", "alignment", "initiativeModifier", "armorClass", "hitPoints", "hitDice", "speed",
                        "abilityScores1", "abilityScores2", "abilityScores3", "abilityScores4", "abilityScores5", "abilityScores6",
                        "saveProficiency1", "saveProficiency2", "saveProficiency3", "saveProficiency4", "saveProficiency5", "saveProficiency6",
                        "saveBonus1", "saveBonus2", "saveBonus3", "saveBonus4", "saveBonus5", "saveBonus6",
                        "skillProficiency1", "skillProficiency2", "skillProficiency3", "skillProficiency4", "skillProficiency5", "skillProficiency6", "skillProficiency7", "skillProficiency8", "skillProficiency9", "skillProficiency10", "skillProficiency11", "skillProficiency12", "skillProficiency13", "skillProficiency14", "skillProficiency15", "skillProficiency16", "skillProficiency17", "skillProficiency18",
                        "skillBonus1", "skillBonus2", "skillBonus3", "skillBonus4", "skillBonus5", "skillBonus6", "skillBonus7", "skillBonus8", "skillBonus9", "skillBonus10", "skillBonus11", "skillBonus12", "skillBonus13", "skillBonus14", "skillBonus15", "skillBonus16", "skillBonus17", "skillBonus18",
                        "damageVulnerability", "damageResistance", "damageImmunity", "conditionImmunity", "senses", "languages", "challengeRating", "proficiencyBonus",
                        "specialAbilities", "actions", "legendaryActions", "treasures", "notes", "classInfo", "level", "experience", "enabled", "campaignCode"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(6, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        selectQuery = "SELECT * FROM npclist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                // NPC rows use the same 83 names again and are tagged 7.
                String[] entries = {"dataId", "name", "size", "type", "subtype", "alignment", "initiativeModifier", "armorClass", "hitPoints", "hitDice", "speed",
                        "abilityScores1", "abilityScores2", "abilityScores3", "abilityScores4", "abilityScores5", "abilityScores6",
                        "saveProficiency1", "saveProficiency2", "saveProficiency3", "saveProficiency4", "saveProficiency5", "saveProficiency6",
                        "saveBonus1", "saveBonus2", "saveBonus3", "saveBonus4", "saveBonus5", "saveBonus6",
                        "skillProficiency1", "skillProficiency2", "skillProficiency3", "skillProficiency4", "skillProficiency5", "skillProficiency6", "skillProficiency7", "skillProficiency8", "skillProficiency9", "skillProficiency10", "skillProficiency11", "skillProficiency12", "skillProficiency13", "skillProficiency14", "skillProficiency15", "skillProficiency16", "skillProficiency17", "skillProficiency18",
                        "skillBonus1", "skillBonus2", "skillBonus3", "skillBonus4", "skillBonus5", "skillBonus6", "skillBonus7", "skillBonus8", "skillBonus9", "skillBonus10", "skillBonus11", "skillBonus12", "skillBonus13", "skillBonus14", "skillBonus15", "skillBonus16", "skillBonus17", "skillBonus18",
                        "damageVulnerability", "damageResistance", "damageImmunity", "conditionImmunity", "senses", "languages", "challengeRating", "proficiencyBonus",
                        "specialAbilities", "actions", "legendaryActions", "treasures", "notes", "classInfo", "level", "experience", "enabled", "campaignCode"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(7, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Locations reuse the encounter column names and are tagged 8.
        selectQuery = "SELECT * FROM locationlist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                String[] entries = {"dataId", "name", "type", "monsters", "numberOfMonsters", "traps", "numberOfTraps", "npcs", "numberOfNPCs", "treasures", "notes"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(8, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Regions reuse the adventure column names, campaignCode included, and are tagged 9.
        selectQuery = "SELECT * FROM regionlist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                String[] entries = {"dataId", "name", "encounters", "locations", "notes", "campaignCode"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(9, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Items have nine columns and are tagged 10.
        selectQuery = "SELECT * FROM itemlist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                String[] entries = {"dataId", "name", "type", "subtype", "rarity", "details", "value", "sellPrice", "notes"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(10, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        selectQuery = "SELECT * FROM treasurelist";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                // Eleven treasure columns, with currency0 to currency4 at indices 3 to 7. Rows are
                // tagged 11.
                String[] entries = {"dataId", "name", "type", "currency0", "currency1", "currency2", "currency3", "currency4", "items", "numberOfEachItem", "notes"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(11, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        selectQuery = "SELECT * FROM campaignlist";
        cursor = database.rawQuery(selectQuery, null);

        // Campaigns have seven columns and are tagged 12. Their value columns default to '', so
        // they are rarely NULL.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<>();
                String[] entries = {"dataId", "name", "value1", "value2", "value3", "value4", "value5"};
                for (int i = 0; i < entries.length; i++) {
                    String value = "";
                    if (!cursor.isNull(i)) {
                        value = getString(cursor, i);
                    }
                    dataMap.put(entries[i],  value);
                    // Logs every campaign column's index and value at info level under the tag
                    // "camp num", once per column of every campaign row.
                    Log.i("camp num", i +" " + value);
                }

                everything.add(new Pair<Integer, HashMap<String, String>>(12, dataMap));

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closed only after all thirteen cursors have been read and closed.
        database.close();

        return everything;
    }

    /**
     * Reads one column as text and returns "" instead of null when the column is SQL NULL. Maps
     * filled through it therefore never hold null values.
     */
    public String getString(Cursor c, int pos) {
        String response = "";

        if (!c.isNull(pos)) {
            response = c.getString(pos);
        }

        return response;
    }
}
