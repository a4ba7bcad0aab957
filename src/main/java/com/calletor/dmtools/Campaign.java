/*
 * Holds a campaign's id and name and converts them to and from a string map and a JSON object. The
 * map form uses the key "dataId" and the JSON form uses "campaignId", and both carry the id as
 * text.
 */
package com.calletor.dmtools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign extends CampaignElement
{
    public Campaign()
    {
        this.dataId = 0;
        this.name = "Campaign";
    }
    /**
     * Copies only the id and name. Other inherited fields keep their defaults.
     */
    public Campaign(Campaign source)
    {
        this.dataId = source.dataId;
        this.name  = source.name;
    }

    public void setCampaignWithMap(HashMap<String, String> dataMap)
    {
        // safeParseInt returns 0 for text that is not a number, so a bad id becomes 0 instead of
        // throwing.
        dataId = safeParseInt(dataMap.get("dataId"));
        name = dataMap.get("name");
    }

    /**
     * When update is false the id is left out, so the map carries only the name.
     */
    public HashMap<String, String> getCampaignAsHashMap(boolean update)
    {
        HashMap<String, String> dataMap = new HashMap<>();

        if(update)
            dataMap.put("dataId", Integer.toString(dataId));

        dataMap.put("name", name);

        return dataMap;
    }

    public JSONObject getCampaignAsJSONObject()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("campaignId", Integer.toString(dataId));
            jsonObject.put("name", name);
        }
        catch(JSONException e)
        {
            // On a JSON error the method returns null, not a partly filled object.
            jsonObject = null;
        }

        return jsonObject;
    }

    public static Campaign createCampaignFromJSONObject(JSONObject jsonObject)
    {
        Campaign campaign = null;

        // A null or empty object gives null, and so does a missing or non-numeric "campaignId"
        // through the catch. A missing name becomes "" through optString.
        if(jsonObject != null && jsonObject.length() != 0)
        {
            campaign = new Campaign();

            try
            {
                campaign.dataId = Integer.parseInt(jsonObject.getString("campaignId"));
                campaign.name = jsonObject.optString("name");
            }
            catch (Exception e)
            {
                campaign = null;
            }
        }

        return campaign;
    }
}
