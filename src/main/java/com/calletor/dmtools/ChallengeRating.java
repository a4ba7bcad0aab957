/*
 * Holds challenge-rating data and turns ratings written as floats or text into integer CR codes. A
 * whole rating is its own code. The fractions 1/2, 1/4 and 1/8 are coded as -2, -4 and -8, which
 * is the negated denominator. experience maps a code to its experience points.
 */
package com.calletor.dmtools;

public class ChallengeRating
{
    /**
     * Experience for CR 1 to 30 in order. experience reads xp[cr-1], so CR 1 gives 200 and CR 30
     * gives 155000.
     */
    static int xp[] =   {200, 450, 700, 1100, 1800, 2300, 2900, 3900, 5000, 5900,
                        7200, 8400, 10000, 11500, 13000, 15000, 18000, 20000, 22000,
                        25000, 33000, 41000, 50000, 62000, 75000, 90000, 105000, 120000,
                        135000, 155000};

    /**
     * Monster Statistics by Challenge Rating (Dungeon Master's Guide, p. 274), one row per rating
     * from CR 0 to CR 30 in order. Columns: CR code, proficiency bonus, armor class, hit points
     * (lowest, highest), attack bonus, damage per round (lowest, highest) and save DC.
     */
    static final int CODE = 0, PROFICIENCY = 1, ARMOR_CLASS = 2, HP_MIN = 3, HP_MAX = 4,
                        ATTACK_BONUS = 5, DAMAGE_MIN = 6, DAMAGE_MAX = 7, SAVE_DC = 8;
    /**
     * Rows follow rating order, so a row index is not a code. For example, row 1 holds code -8 and
     * row 4 holds code 1.
     */
    static int statistics[][] = {
                        {0,  2, 13,   1,   6,  3,   0,   1, 13},
                        {-8, 2, 13,   7,  35,  3,   2,   3, 13},
                        {-4, 2, 13,  36,  49,  3,   4,   5, 13},
                        {-2, 2, 13,  50,  70,  3,   6,   8, 13},
                        {1,  2, 13,  71,  85,  3,   9,  14, 13},
                        {2,  2, 13,  86, 100,  3,  15,  20, 13},
                        {3,  2, 13, 101, 115,  4,  21,  26, 13},
                        {4,  2, 14, 116, 130,  5,  27,  32, 14},
                        {5,  3, 15, 131, 145,  6,  33,  38, 15},
                        {6,  3, 15, 146, 160,  6,  39,  44, 15},
                        {7,  3, 15, 161, 175,  6,  45,  50, 15},
                        {8,  3, 16, 176, 190,  7,  51,  56, 16},
                        {9,  4, 16, 191, 205,  7,  57,  62, 16},
                        {10, 4, 17, 206, 220,  7,  63,  68, 16},
                        {11, 4, 17, 221, 235,  8,  69,  74, 17},
                        {12, 4, 17, 236, 250,  8,  75,  80, 17},
                        {13, 5, 18, 251, 265,  8,  81,  86, 18},
                        {14, 5, 18, 266, 280,  8,  87,  92, 18},
                        {15, 5, 18, 281, 295,  8,  93,  98, 18},
                        {16, 5, 18, 296, 310,  9,  99, 104, 18},
                        {17, 6, 19, 311, 325, 10, 105, 110, 19},
                        {18, 6, 19, 326, 340, 10, 111, 116, 19},
                        {19, 6, 19, 341, 355, 10, 117, 122, 19},
                        {20, 6, 19, 356, 400, 10, 123, 140, 19},
                        {21, 7, 19, 401, 445, 11, 141, 158, 20},
                        {22, 7, 19, 446, 490, 11, 159, 176, 20},
                        {23, 7, 19, 491, 535, 11, 177, 194, 20},
                        {24, 7, 19, 536, 580, 12, 195, 212, 21},
                        {25, 8, 19, 581, 625, 12, 213, 230, 21},
                        {26, 8, 19, 626, 670, 12, 231, 248, 21},
                        {27, 8, 19, 671, 715, 13, 249, 266, 22},
                        {28, 8, 19, 716, 760, 13, 267, 284, 22},
                        {29, 9, 19, 761, 805, 13, 285, 302, 22},
                        {30, 9, 19, 806, 850, 14, 303, 320, 23}};

    public static int experience(int cr)
    {
        // Fractional codes are handled before the table lookup; for example, -4 gives 50.
        if(cr == -2)
            return 100;
        if(cr == -4)
            return 50;
        if(cr == -8)
            return 25;
        if(cr > 0 && cr <= 30)
            return xp[cr-1];

        // CR 0, any other negative code and anything above 30 give 0.
        return 0;
    }

    public static int floatToCRCode(float value)
    {
        int cr = 0;

        // Ratings of 1 or more are truncated, so 2.7 gives 2. A rating of exactly zero gives 0.
        if(value == 0 || value >= 1f)
        {
            cr = (int) value;
        }
        else if(value > 0.4999f && value < 0.5001f)
        {
            cr = -2;
        }
        else if(value > 0.2499f && value < 0.2501f)
        {
            cr = -4;
        }
        else if(value > 0.1249f && value < 0.1251f)
        {
            cr = -8;
        }

        return cr;
    }

    public static int stringToCRCode(String string)
    {
        int cr = 0;

        try
        {
            // A plain integer such as "5" or "-3" comes back unchanged.
            cr = Integer.parseInt(string);
        }
        catch(Exception e)
        {
            // Collects '/', '.' and the digits 1 to 9 but skips '0', so "0.5" builds ".5" and
            // gives -2.
            String parse = "";
            for(int i = 0; i < string.length(); i++)
            {
                char temp = string.charAt(i);
                if(temp == '/' || temp == '.' ||temp >= '1' && temp <= '9')
                {
                    parse += temp;
                }

                // The check runs after every character and cr is never reset. Once a prefix
                // matches a fraction it sticks: "1/2 (100 XP)" builds "1/2" early and still gives
                // -2 although more digits follow.
                if(parse.length() > 0)
                {
                    if(parse.equals("1/2") || parse.equals(".5"))
                        cr = -2;
                    else if(parse.equals("1/4") || parse.equals(".25"))
                        cr = -4;
                    else if(parse.equals("1/8") || parse.equals(".125"))
                        cr = -8;
                }
            }
            // A whole number with a label or spaces around it, e.g. "CR 5" or " 12", is read as is.
            if(string.matches("[^0-9./]*[0-9]{1,9}[^0-9./]*"))
                cr = Integer.parseInt(string.replaceAll("[^0-9]", ""));
        }

        // Text in which no rating is recognised gives 0.
        return cr;
    }
}
