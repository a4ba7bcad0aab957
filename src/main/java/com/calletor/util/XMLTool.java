/*
 * Turns an exported character record into a map of field names to raw string values by finding
 * simple <tag>value</tag> pairs with plain string search instead of an XML parser.
 * xmlStringToHashMap reads a version tag first and fills the map only for version 1 or later. The
 * five page positions are checked and replaced with a default order when they are invalid. Missing
 * tags give empty strings, and text that is not a number parses as 0.
 */
package com.calletor.util;

import android.content.Context;

import java.util.HashMap;

public class XMLTool {

    Context application = null;

    public XMLTool(Context ThisApp){
        application = ThisApp;
    }

    /**
     * Each listed tag gets a key even when the tag is absent, so callers get "" rather than a
     * missing key.
     */
    public HashMap<String, String> xmlStringToHashMap(String xmlString) {
        int version;
        HashMap<String,String> queryValuesMap = new HashMap<String, String>();
        String versionString = getTagValue(xmlString,"version");
        version = safeParseInt(versionString);
        // A missing or non-numeric version parses as 0, so such input returns an empty map.
        if(version>=1){
            queryValuesMap.put("initMiscMod",getTagValue(xmlString,"initMiscMod"));
            queryValuesMap.put("improvedInitiative",getTagValue(xmlString,"improvedInitiative"));
            queryValuesMap.put("currentHealth",getTagValue(xmlString,"currentHealth"));
            queryValuesMap.put("maxHealth",getTagValue(xmlString,"maxHealth"));
            queryValuesMap.put("currentTempHP",getTagValue(xmlString,"currentTempHP"));
            queryValuesMap.put("armorBonus",getTagValue(xmlString,"armorBonus"));
            queryValuesMap.put("shieldBonus",getTagValue(xmlString,"shieldBonus"));
            queryValuesMap.put("miscArmorBonus",getTagValue(xmlString,"miscArmorBonus"));
            queryValuesMap.put("maxDex",getTagValue(xmlString,"maxDex"));
            queryValuesMap.put("proficiencyBonus",getTagValue(xmlString,"proficiencyBonus"));
            queryValuesMap.put("miscSpellAttackBonus",getTagValue(xmlString,"miscSpellAttackBonus"));
            queryValuesMap.put("miscSpellDCBonus",getTagValue(xmlString,"miscSpellDCBonus"));
            queryValuesMap.put("castingStatCode",getTagValue(xmlString,"castingStatCode"));
            queryValuesMap.put("offenseAbilityDisplay",getTagValue(xmlString,"offenseAbilityDisplay"));
            queryValuesMap.put("deathSaveSuccesses",getTagValue(xmlString,"deathSaveSuccesses"));
            queryValuesMap.put("deathSaveFailures",getTagValue(xmlString,"deathSaveFailures"));
            queryValuesMap.put("showDeathSaves",getTagValue(xmlString,"showDeathSaves"));
            queryValuesMap.put("baseSpeed",getTagValue(xmlString,"baseSpeed"));
            queryValuesMap.put("speedMiscMod",getTagValue(xmlString,"speedMiscMod"));
            queryValuesMap.put("movementMode",getTagValue(xmlString,"movementMode"));
            queryValuesMap.put("raceCode",getTagValue(xmlString, "raceCode"));
            queryValuesMap.put("subraceCode",getTagValue(xmlString,"subraceCode"));
            queryValuesMap.put("backgroundCode",getTagValue(xmlString,"backgroundCode"));
            // Page positions must each be within [-5, 5], non-zero, and their magnitudes sum to 15;
            // otherwise fall back to the default order 1..5.
            boolean pagePosSafe = true;
            int pagePosCount = 0;
            int[] pagePos = new int[5];
            for(int i=0;i<5;i++){
                String pagePosString = getTagValue(xmlString,"pagePosition"+Integer.toString(i));
                pagePos[i] = safeParseInt(pagePosString);
                if(pagePos[i] == 0 || pagePos[i] > 5 || pagePos[i] < -5){
                    pagePosSafe = false;
                    // Setting i to 5 ends the loop at the first bad value; the unread slots stay 0
                    // but are replaced by the fallback.
                    i = 5;
                } else{
                    pagePosCount = pagePosCount + Math.abs(pagePos[i]);
                }
            }
            // For example, -1,2,-3,4,5 passes with a magnitude sum of 15 and keeps its signs,
            // while 1,2,3,4,6 fails the range check and becomes 1,2,3,4,5.
            if(!pagePosSafe || pagePosCount!=15) {
                for(int j = 0;j<5;j++) pagePos[j] = j+1;
            }
            // Positions are stored as decimal strings after validation, so the map never carries
            // the raw tag text for them.
            for(int i=0; i<5;i++){
                queryValuesMap.put("pagePosition"+Integer.toString(i),Integer.toString(pagePos[i]));
            }
            queryValuesMap.put("unarmoredDefense", getTagValue(xmlString,"unarmoredDefense"));
            queryValuesMap.put("featCode", getTagValue(xmlString,"featCode"));
            queryValuesMap.put("multiclassFeatures", getTagValue(xmlString,"multiclassFeatures"));
            queryValuesMap.put("weaponList",getTagValue(xmlString,"weaponList"));
            queryValuesMap.put("abilityScores",getTagValue(xmlString,"abilityScores"));
            queryValuesMap.put("skillInfo",getTagValue(xmlString,"skillInfo"));
            queryValuesMap.put("spellList",getTagValue(xmlString,"spellList"));
            queryValuesMap.put("noteList",getTagValue(xmlString,"noteList"));
            queryValuesMap.put("hitDiceList",getTagValue(xmlString,"hitDiceList"));
            queryValuesMap.put("classResource",getTagValue(xmlString,"classResource"));
        }
        return queryValuesMap ;
    }

    /**
     * Only the first opening tag counts, and the end is searched from after it. For
     * "<version>2</version>", start moves from 0 past the 9-character "<version>" to 9, end is 10,
     * and the value is "2". Without a matching close tag the result is "".
     */
    private String getTagValue(String xml, String tag) {
        String value;
        value = "";
        int start = xml.indexOf("<"+tag+">");
        if(start >= 0){
            start += tag.length() + 2;
            int end = xml.indexOf("</"+tag+">",start);
            if(end >= 0){
                value = xml.substring(start,end);
            }
        }
        return value;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, "" or non-digits, so each of these
     * becomes 0.
     */
    public int safeParseInt(String str) {
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {

            value = 0;
        }
        return value;
    }

}
