/*
 * Rolls dice for characters, actions and monsters, builds a one-line text record of each roll, and
 * returns the total. Every roll goes through getNumber on one Random shared by all instances. The
 * print helper appends each record as a new line to the TextView given at construction. With a
 * null TextView the totals are still computed and returned, but nothing is shown.
 */
package com.calletor.dmtools;

import android.widget.TextView;

import java.util.Random;

public class DiceRoller
{
    final static Random random = new Random();
    TextView textView;

    public DiceRoller(TextView textViewObj)
    {
        textView = textViewObj;
    }

    /**
     * Gives 0 to size - 1; a size of 0 or less gives 0, so getDie then returns 1.
     */
    static int getNumber(int size)
    {
        if (size > 0)
            return random.nextInt(size);
        else
            return 0;
    }

    static int getDie(int size)
    {
        return getNumber(size) + 1;
    }

    static int d20()
    {
        return getDie(20);
    }

    /**
     * Two d20s are always rolled. An advantageType of 0 uses the first, a positive one keeps the
     * higher and a negative one the lower, for example rolls 12 and 17 with mod 3 and advantage
     * give "Bob rolled (Stealth): 20 ([12][17]+3)".
     */
    public int printCharacterRoll(String characterName, String rollerDesc, int dieSize, int mod, int advantageType)
    {
        int roll = d20();
        int adv_dis_roll = d20();
        String rollInfo = characterName + " rolled (" + rollerDesc + "): ";
        int result;
        String d20String;
        if (advantageType == 0)
        {
            result = roll + mod;
            d20String = " ([" + Integer.toString(roll) + "]";
        } else if (advantageType > 0)
        {
            result = Math.max(roll, adv_dis_roll) + mod;
            d20String = " ([" + Integer.toString(roll) + "][" + Integer.toString(adv_dis_roll) + "]";
        } else
        {
            result = Math.min(roll, adv_dis_roll) + mod;
            d20String = " ([" + Integer.toString(roll) + "][" + Integer.toString(adv_dis_roll) + "]";
        }
        rollInfo += Integer.toString(result) + d20String;
        // A zero modifier is left out of the text; a negative one already carries its minus sign.
        if (mod > 0)
            rollInfo += "+" + Integer.toString(mod);
        else if (mod < 0)
            rollInfo += Integer.toString(mod);
        rollInfo += ")";
        print(rollInfo);
        return result;
    }

    /**
     * Returns only the damage total, that is the dice plus damageBonus; the attack total is shown
     * in the text but never added to the result.
     */
    public int printActionRoll(String characterName, Action action, int advantage)
    {
        int result = 0;
        // DISPLAY_DEFAULT always prints. DISPLAY_DAMAGE_ONLY prints only when there is at least one
        // dice group, and otherwise returns 0 with no output.
        if (action.displayType == Action.DISPLAY_DEFAULT || (action.displayType == Action.DISPLAY_DAMAGE_ONLY && action.dice.size() >= 1))
        {
            String rollInfo = characterName + " rolled (" + action.name + "): ";
            String formula = "";
            // The attack prefix is built only for DISPLAY_DEFAULT, so DISPLAY_DAMAGE_ONLY shows
            // damage alone.
            if (action.displayType == Action.DISPLAY_DEFAULT)
            {
                if (action.type == Action.TYPE_ATTACK)
                {
                    int roll = getDie(20);
                    int adv_dis_roll = d20();
                    String attack = " ([" + Integer.toString(roll) + "]";
                    if (advantage != 0)
                        attack += "[" + Integer.toString(adv_dis_roll) + "]";
                    if (action.mainBonus > 0)
                        attack += "+" + Integer.toString(action.mainBonus);
                    else if (action.mainBonus < 0)
                        attack += Integer.toString(action.mainBonus);
                    // Picks the kept d20 the same way as printCharacterRoll, then adds mainBonus,
                    // for example rolls 8 and 15 with disadvantage and bonus 5 give 13.
                    int attackResult = (advantage > 0 ? Math.max(roll, adv_dis_roll) : advantage < 0 ? Math.min(roll, adv_dis_roll) : roll) + action.mainBonus;
                    rollInfo += Integer.toString(attackResult) + attack + ") ";
                } else if (action.type == Action.TYPE_DC)
                {
                    //do nothing
                }
            }
            int roll;
            // Each die is rolled on its own and shown in brackets, with a space between groups,
            // for example 2d6 + 1d4 with bonus 2 might give "[3][5] [2]+2" and a total of 12.
            for (int i = 0; i < action.dice.size(); i++)
            {
                for (int j = 0; j < action.dice.getDieNumber(i); j++)
                {
                    roll = getDie(action.dice.getDieSize(i));
                    result += roll;
                    formula += "[" + Integer.toString(roll) + "]";
                }
                if (i < action.dice.size()-1)
                    formula += " ";
            }
            if (action.damageBonus > 0)
                formula += "+" + Integer.toString(action.damageBonus);
            else if (action.damageBonus < 0)
                formula += Integer.toString(action.damageBonus);
            result += action.damageBonus;
            rollInfo += Integer.toString(result) + " (" + formula + ")";
            print(rollInfo);
        }
        return result;
    }

    public int printMonsterAbilityCheck(Monster monster, int type, int id, int advantage)
    {
        int result = 0;
        // types: 1 = ability, 2 = skill, otherwise saving throw
        if (id >= 0 && (id < 6 || (id < 18 && type == 2)))
        {
            int roll = d20();
            int adv_dis_roll = d20();
            String rollInfo;
            String formula;
            int mod;

            if (type == 1)
            {
                mod = monster.getAbilityMod(id);
                rollInfo = monster.name + " rolled (" + monster.abilityNames[id] + "): ";
            } else if (type == 2)
            {
                mod = monster.getSkillValue(id);
                rollInfo = monster.name + " rolled (" + monster.skillNames[id] + "): ";
            } else
            {
                String[] abilityNames = {"Str", "Dex", "Con", "Int", "Wis", "Cha"};
                mod = monster.getSaveValue(id);
                rollInfo = monster.name + " rolled (" + abilityNames[id] + " save): ";
            }

            // With advantage both d20s appear in the formula, though only the kept one counts
            // toward the result.
            result = (advantage > 0 ? Math.max(roll, adv_dis_roll) : advantage < 0 ? Math.min(roll, adv_dis_roll) : roll) + mod;
            formula = " ([" + Integer.toString(roll) + "]";
            if (advantage != 0)
                formula += "[" + Integer.toString(adv_dis_roll) + "]";
            if (mod > 0)
                formula += "+" + Integer.toString(mod);
            else if (mod < 0)
                formula += Integer.toString(mod);
            formula += ")";
            rollInfo += Integer.toString(result) + formula;
            print(rollInfo);
        }
        return result;
    }

    public int printMonsterHitPoints(Monster monster)
    {
        int result = 0;
        String formula = " (";
        int roll;
        int number = 0;
        // number counts every hit die across all groups, since the modifier is applied once per
        // die.
        for (int i = 0; i < monster.hitDice.size(); i++)
        {
            for (int j = 0; j < monster.hitDice.getDieNumber(i); j++)
            {
                number++;
                roll = getDie(monster.hitDice.getDieSize(i));
                result += roll;
                formula += "[" + Integer.toString(roll) + "]";
            }
        }
        // constitution modifier per hit die
        int mod = number * monster.getAbilityMod(2);
        if (mod > 0)
            formula += "+" + Integer.toString(mod);
        else if (mod < 0)
            formula += Integer.toString(mod);
        result += mod;
        String rollInfo = monster.name + " rolled (HP): " + Integer.toString(result) + formula;
        rollInfo += ")";
        print(rollInfo);
        return result;
    }

    /**
     * Adds the new record on its own line below any text already in the view.
     */
    private void print(String result)
    {
        if (textView != null)
        {
            String text = textView.getText().toString();
            if (text.length() > 0)
                text += "\n";
            text += result;
            textView.setText(text);
        }
    }
}
