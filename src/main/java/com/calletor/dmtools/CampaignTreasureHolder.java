/*
 * Adds a list of treasures to a campaign object that already holds notes. The list is stored as a
 * count followed by treasure ids. getTreasureCodesAsString writes that form, and
 * setTreasureWithString reads it back by matching the ids against loaded treasures. establishLinks
 * instead resolves the ids queued in treasureQueue through a DataManager.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.List;

public class CampaignTreasureHolder extends CampaignObject
{
    List<Treasure> treasures;
    List<Integer> treasureQueue = null;

    public CampaignTreasureHolder()
    {
        this.dataId = -1;
        this.name = "";

        this.treasures = new ArrayList<>();
        this.notes = new ArrayList<>();
    }

    /**
     * The count comes first. For example, "2,5,9" with "," gives temp {2,5,9}; its length 3 equals
     * 2+1, so the first treasure with id 5 and the first with id 9 are appended. A wrong count or
     * a lone "0" adds nothing. String.split treats deliminator as a regular expression, and
     * treasures already in the list are kept.
     */
    public void setTreasureWithString(String codes, String deliminator, List<Treasure> treasureList)
    {
        if(codes.length() > 0)
        {
            String[] codeList = codes.split(deliminator);
            if(codeList.length > 1)
            {
                int[] temp = new int[codeList.length];
                for(int i = 0; i < codeList.length; i++)
                    temp[i] = safeParseInt(codeList[i]);

                if(temp.length == temp[0]+1)
                {
                    for (int i = 0; i < temp[0]; i++)
                    {
                        for (int j = 0; j < treasureList.size(); j++)
                        {
                            if (temp[i + 1] == treasureList.get(j).dataId)
                            {
                                treasures.add(treasureList.get(j));
                                j = treasureList.size();
                            }
                        }
                    }
                }
            }
        }
    }

    // The "deliminator" parameter here is so that someone does not use a deliminator that is used for storage elsewhere
    // The number of treasures is placed at the start
    public String getTreasureCodesAsString(String deliminator)
    {
        // An empty list gives "0", which setTreasureWithString reads back as nothing.
        String print = Integer.toString(treasures.size());

        for(int i = 0; i < treasures.size(); i++)
        {
            print += deliminator + Integer.toString(treasures.get(i).dataId);
        }

        return print;
    }

    public void addTreasure(Treasure treasure)
    {
        treasures.add(treasure);
    }


    @Override
    public void establishLinks(DataManager dataManager)
    {
        // Notes are resolved first, through the inherited queue.
        super.establishLinks(dataManager);

        if(treasureQueue != null)
        {
            for(int i = 0; i < treasureQueue.size(); i++)
            {
                Treasure treasure = dataManager.getTreasureById(treasureQueue.get(i).intValue());
                if(treasure != null)
                {
                    treasures.add(treasure);
                }
            }

            // Clearing the queue stops a second call from adding the same treasures again. Ids
            // with no matching treasure are dropped.
            treasureQueue = null;
        }
    }
}
