/*
 * Holds an ordered list of dice groups, each a count and a number of sides, such as 2d6 + 1d8.
 * Groups are added through the constructors or addDie and read back by index. The same list is
 * turned into display text, an expected total, a delimited string or a JSON array. Index reads
 * return 0 for an index outside the list, so callers looping to size() never fail.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiceArray
{
    List<Dice> array;

    public DiceArray()
    {
        array = new ArrayList<Dice>();
    }

    public DiceArray(DiceArray toCopy)
    {
        // The new ArrayList holds the same Dice objects as the source, but groups added later to
        // either array do not appear in the other.
        array = new ArrayList<Dice>(toCopy.array);
    }

    public DiceArray(int diceNumber, int diceSize)
    {
        array = new ArrayList<Dice>();
        array.add(new Dice(diceNumber, diceSize));
    }

    public void addDie(int diceNumber, int diceSize)
    {
        Dice newDie = new Dice(diceNumber, diceSize);
        array.add(newDie);
    }

    public int getDieNumber(int dieIndex)
    {
        int dieNumber = 0;
        // An index below 0 or at or past size() leaves the result at 0 instead of throwing.
        if (dieIndex >= 0 && dieIndex < size())
            dieNumber = array.get(dieIndex).number;
        return dieNumber;
    }

    public int getDieSize(int dieIndex)
    {
        int dieSize = 0;
        if (dieIndex >= 0 && dieIndex < size())
            dieSize = array.get(dieIndex).size;
        return dieSize;
    }

    public int size()
    {
        return array.size();
    }

    /**
     * Joins each group's text with " + ", for example "2d6 + 1d8"; an empty array gives "".
     */
    public String getDiceAsText()
    {
        String text = "";

        for (int i = 0; i < array.size(); i++)
        {
            if (text.length() > 0)
                text += " + ";

            text += array.get(i).getDiceAsText();
        }

        return text;
    }

    /**
     * Each group adds number times the mean face (size + 1) / 2, for example 2d6 gives 2 * 3.5 = 7
     * and 2d6 + 1d8 gives 7 + 4.5 = 11.5; an empty array gives 0.
     */
    public float getAverage()
    {
        float average = 0;
        float dieAverage;
        for (int i = 0; i < array.size(); i++)
        {
            dieAverage = (float) (array.get(i).size + 1) / 2;
            average += (float) array.get(i).number * dieAverage;
        }
        return average;
    }

    public int getTotalDice()
    {
        int total = 0;
        for (int i = 0; i < array.size(); i++)
            total += array.get(i).number;
        return total;
    }

    /**
     * Writes the group count first, then each group's number and size, for example "," with 2d6 +
     * 1d8 gives "2,2,6,1,8".
     */
    public String print(String deliminator)
    {
        String print = Integer.toString(size());
        for (int i = 0; i < size(); i++)
        {
            print += deliminator + Integer.toString(getDieNumber(i)) + deliminator + Integer.toString(getDieSize(i));
        }
        return print;
    }

    public JSONArray getDiceArrayAsJSONArray()
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.size(); i++)
        {
            try
            {
                JSONObject diceJson = new JSONObject();
                // Both values are stored as JSON strings, not numbers, so readers must parse them.
                diceJson.put("number", Integer.toString(array.get(i).number));
                diceJson.put("size", Integer.toString(array.get(i).size));
                // If put throws, that group is left out and the loop goes on with the next one.
                jsonArray.put(diceJson);
            }
            catch (JSONException e)
            {
                // DO NOTHING
            }
        }
        return jsonArray;
    }

    /**
     * Inner (non-static) class, so each Dice belongs to an enclosing DiceArray; with no arguments
     * it is 1d6.
     */
    public class Dice
    {
        int number;
        int size;

        public Dice()
        {
            number = 1;
            size = 6;
        }

        public Dice(int diceNumber, int diceSize)
        {
            number = diceNumber;
            size = diceSize;
        }

        public String getDiceAsText()
        {
            return Integer.toString(number) + "d" + Integer.toString(size);
        }
    }
}
