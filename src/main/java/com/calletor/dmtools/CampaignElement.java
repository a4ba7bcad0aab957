package com.calletor.dmtools;

// Base class for the campaign data elements

public class CampaignElement
{
    int displayState = 0;

    // Master campaign data
    int dataId = -1;
    String name = "";
    int campaignCode = 0;

    public CampaignElement()
    {

    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean equals(CampaignElement campaignElement)
    {
        // Both id and name must match; a null name on this element throws rather than comparing.
        return (this.dataId == campaignElement.dataId) && (this.name.equals(campaignElement.name));
    }

    // Parses an integer, allowing a leading "+"; returns 0 if the text is not a number
    public static int safeParseInt(String string)
    {
        String temp = string;

        // Only one leading "+" is removed, so "+5" gives 5 while "++5" gives 0.
        if(temp.length() > 0 && temp.substring(0 , 1).equals("+"))
        {
            temp = temp.substring(1, temp.length());
        }

        int val = 0;
        try
        {
            val = Integer.parseInt(temp);
        }
        catch(Exception e)
        {
        }

        return val;
    }
}
