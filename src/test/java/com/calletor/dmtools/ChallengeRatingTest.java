/*
 * Checks the challenge rating code helpers: 1/8, 1/4 and 1/2 are coded as -8, -4 and -2, and whole
 * ratings as themselves. Code 0, codes above 30 and other negative codes give 0 experience, and
 * input that cannot be read becomes code 0.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChallengeRatingTest {

    @Test
    public void experienceOfFractionsWholeRatingsAndOutOfRange() {
        assertEquals(25, ChallengeRating.experience(-8));
        assertEquals(50, ChallengeRating.experience(-4));
        assertEquals(100, ChallengeRating.experience(-2));
        assertEquals(200, ChallengeRating.experience(1));
        assertEquals(1800, ChallengeRating.experience(5));
        assertEquals(155000, ChallengeRating.experience(30));
        assertEquals(0, ChallengeRating.experience(0));
        assertEquals(0, ChallengeRating.experience(31));
        assertEquals(0, ChallengeRating.experience(-3));
    }

    @Test
    public void floatsBecomeCodes() {
        assertEquals(-2, ChallengeRating.floatToCRCode(0.5f));
        assertEquals(-4, ChallengeRating.floatToCRCode(0.25f));
        assertEquals(-8, ChallengeRating.floatToCRCode(0.125f));
        // 2.7 becomes 2 and 0.3 becomes 0, so floats that are not whole ratings or one of the
        // three fractions are not rounded up.
        assertEquals(2, ChallengeRating.floatToCRCode(2.7f));
        assertEquals(0, ChallengeRating.floatToCRCode(0.3f));
    }

    @Test
    public void textBecomesCodes() {
        assertEquals(12, ChallengeRating.stringToCRCode("12"));
        assertEquals(-2, ChallengeRating.stringToCRCode("1/2"));
        // A "CR " prefix is skipped, and a decimal fraction gives the same code as the matching
        // fraction.
        assertEquals(-4, ChallengeRating.stringToCRCode("CR 1/4"));
        assertEquals(-8, ChallengeRating.stringToCRCode("0.125"));
        assertEquals(0, ChallengeRating.stringToCRCode("none"));
    }
}
