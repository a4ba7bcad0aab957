package com.calletor.dmtools;

public class ChallengeRating
{
    /**
     * XP per challenge rating 1 to 30, indexed by cr-1.
     */
    static int xp[] =   {200, 450, 700, 1100, 1800, 2300, 2900, 3900, 5000, 5900,
                        7200, 8400, 10000, 11500, 13000, 15000, 18000, 20000, 22000,
                        25000, 33000, 41000, 50000, 62000, 75000, 90000, 105000, 120000,
                        135000, 155000};

    /**
     * Fractional ratings use negative codes: -2 for 1/2, -4 for 1/4 and -8 for 1/8. Any other
     * value, including 0, gives 0 XP.
     */
    public static int experience(int cr)
    {
        if(cr == -2)
            return 100;
        if(cr == -4)
            return 50;
        if(cr == -8)
            return 25;
        if(cr > 0 && cr <= 30)
            return xp[cr-1];

        return 0;
    }

    public static int floatToCRCode(float value)
    {
        int cr = 0;

        // Whole values are truncated, so 2.7 gives 2. Fractions away from the three tolerances,
        // such as 0.3, give 0.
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
            cr = Integer.parseInt(string);
        }
        catch(Exception e)
        {
            // Keeps only '/', '.' and digits 1 to 9, so "1/2" and "CR 1/4" parse but "0.5" becomes
            // ".5"; the check runs after each character, so the last match wins.
            String parse = "";
            for(int i = 0; i < string.length(); i++)
            {
                char temp = string.charAt(i);
                if(temp == '/' || temp == '.' ||temp >= '1' && temp <= '9')
                {
                    parse += temp;
                }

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
        }

        return cr;
    }
}
