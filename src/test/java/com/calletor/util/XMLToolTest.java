/*
 * Checks how XMLTool's xmlStringToHashMap turns a flat XML string into a map from tag names to
 * text. character() wraps tags in a character element that carries version 2. pages() writes
 * pagePosition0 onward from the given numbers. pageOrder() reads pagePosition0 to pagePosition4
 * back as one space-separated string.
 */
package com.calletor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class XMLToolTest {

    private static String character(String pagePositions) {
        return "<character><version>2</version><maxHealth>31</maxHealth><raceCode>4</raceCode>"
                + pagePositions + "</character>";
    }

    private static String pages(int... positions) {
        String xml = "";
        for (int i = 0; i < positions.length; i++) {
            xml += "<pagePosition" + i + ">" + positions[i] + "</pagePosition" + i + ">";
        }
        return xml;
    }

    private static String pageOrder(HashMap<String, String> map) {
        String order = "";
        for (int i = 0; i < 5; i++) order += map.get("pagePosition" + i) + " ";
        return order.trim();
    }

    @Test
    public void readsTagsAndLeavesMissingOnesEmpty() {
        HashMap<String, String> map = new XMLTool(null).xmlStringToHashMap(character(""));
        assertEquals("31", map.get("maxHealth"));
        assertEquals("4", map.get("raceCode"));
        // A tag absent from the input still maps to an empty string.
        assertEquals("", map.get("currentHealth"));
    }

    @Test
    public void needsAVersionOfOneOrMore() {
        XMLTool tool = new XMLTool(null);
        assertTrue(tool.xmlStringToHashMap("<maxHealth>31</maxHealth>").isEmpty());
        assertTrue(tool.xmlStringToHashMap("<version>0</version><maxHealth>31</maxHealth>").isEmpty());
        // A version tag that is missing, zero or not a number gives an empty map.
        assertTrue(tool.xmlStringToHashMap("<version>x</version><maxHealth>31</maxHealth>").isEmpty());
    }

    @Test
    public void keepsValidPagePositionsAndOtherwiseFallsBackToTheDefaultOrder() {
        XMLTool tool = new XMLTool(null);
        // The magnitudes 3, 1, 2, 5 and 4 use each of 1 to 5 once, so the order is kept with its
        // signs.
        assertEquals("3 -1 2 5 -4", pageOrder(tool.xmlStringToHashMap(character(pages(3, -1, 2, 5, -4)))));
        // magnitudes summing to other than 15, a zero, one out of range, one missing
        assertEquals("1 2 3 4 5", pageOrder(tool.xmlStringToHashMap(character(pages(1, 1, 1, 1, 1)))));
        // 5, 0, 5, 4 and 1 also sum to 15, yet the map holds the default order.
        assertEquals("1 2 3 4 5", pageOrder(tool.xmlStringToHashMap(character(pages(5, 0, 5, 4, 1)))));
        // 6, 4, 3, 1 and 1 sum to 15 too, so a matching sum is not enough to keep an order.
        assertEquals("1 2 3 4 5", pageOrder(tool.xmlStringToHashMap(character(pages(6, 4, 3, 1, 1)))));
        // With only four positions given, the sum is 14 and the fifth tag is absent.
        assertEquals("1 2 3 4 5", pageOrder(tool.xmlStringToHashMap(character(pages(5, 4, 3, 2)))));
    }
}
