/*
 * Checks DiceArray over two die groups and over none.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DiceArrayTest {

    @Test
    public void textAverageTotalAndPrintOfSeveralGroups() {
        DiceArray dice = new DiceArray(2, 6);
        dice.addDie(1, 4);
        assertEquals("2d6 + 1d4", dice.getDiceAsText());
        // 2 × 3.5 + 2.5 = 9.5.
        assertEquals(9.5f, dice.getAverage(), 0.0001f);
        assertEquals(3, dice.getTotalDice());
        // The group count comes first, then each count and size pair.
        assertEquals("2,2,6,1,4", dice.print(","));
        // An index past the last group gives 0.
        assertEquals(0, dice.getDieNumber(2));
    }

    @Test
    public void emptyArray() {
        DiceArray dice = new DiceArray();
        assertEquals("", dice.getDiceAsText());
        assertEquals(0f, dice.getAverage(), 0f);
        // An empty array prints only its group count.
        assertEquals("0", dice.print(","));
    }
}
