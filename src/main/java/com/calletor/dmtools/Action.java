/*
 * Models one monster action: an attack bonus or save DC, damage dice plus a flat bonus, free text,
 * and nested subactions. It converts to and from four forms: a string map for storage, an internal
 * JSON object, an export JSON format, and JSON converted from XML. The map and internal JSON forms
 * store subactions only as a count followed by ids. Those ids wait in idList until
 * loadAdvancedActionsFromIdList is called with the full list of loaded actions. The export form
 * nests whole subactions instead.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action extends CampaignElement{

	/**
	 * displayType decides what getActionAsTextWithoutName renders: nothing, the bonus or DC with
	 * damage, or damage alone. mainBonus means an attack bonus or a save DC, depending on type.
	 */
	int type, mainBonus,  damageBonus, damageType, displayType, frequency;
	/**
	 * idList holds "count, id, id…" joined by the separator, read from storage and not yet
	 * resolved into advancedActions.
	 */
	String details, idList = "";
	DiceArray dice;
	List<Action> advancedActions;
	
	//ACTION TYPES
	static final int TYPE_ATTACK = 1;
	static final int TYPE_DC = 2;

	//ACTION DISPLAY TYPES
	static final int DISPLAY_NONE = 0;
	static final int DISPLAY_DEFAULT = 1;
	static final int DISPLAY_DAMAGE_ONLY = 2;
	
	public Action(){
		dataId = -1;
		name = "";
		campaignCode = 0;
		type = TYPE_ATTACK;
		mainBonus = 0;
		damageBonus = 0;
		damageType = -1;
		details = "";
		displayType = DISPLAY_NONE;
		frequency = 0;
		dice= new DiceArray();
		advancedActions = new ArrayList<Action>();
	}
	
	/**
	 * Copies dice and subactions deeply, recursing through every level, so edits to the copy do
	 * not reach the source; idList is not copied.
	 */
	public Action(Action action){
		dataId = action.dataId;
		name = action.name;
		campaignCode = action.campaignCode;
		type = action.type;
		mainBonus = action.mainBonus;
		damageBonus = action.damageBonus;
		damageType = action.damageType;
		details = action.details;
		displayType = action.displayType;
		frequency = action.frequency;
		dice= new DiceArray(action.dice);
		duplicateAdvancedActionsFromAction(action);
	}
	
	public void duplicateAdvancedActionsFromAction(Action action){
		advancedActions = new ArrayList<Action>();
		for(int i=0; i<action.advancedActions.size(); i++){
			advancedActions.add(new Action(action.advancedActions.get(i)));
		}
	}
	
	public void updateActionWithAction(Action action){
		dataId = action.dataId;
		name = action.name;
		campaignCode = action.campaignCode;
		type = action.type;
		mainBonus = action.mainBonus;
		damageBonus = action.damageBonus;
		damageType = action.damageType;
		details = action.details;
		displayType = action.displayType;
		frequency = action.frequency;
		dice= new DiceArray(action.dice);
		// Builds a new list that holds the same subaction objects, so later edits to those
		// subactions are seen by both actions, unlike the copy constructor.
		advancedActions = new ArrayList<Action>(action.advancedActions);
	}
	
	public void setActionWithMap(HashMap<String, String> dataMap){
		// Needs exactly 11 entries, which is what getActionAsHashMap(true) writes; a map without
		// dataId has 10 and is ignored entirely. campaignCode is not read here.
		if(dataMap.size() == 11){
			dataId = safeParseInt(dataMap.get("dataId"));
			name = dataMap.get("name");
			type = safeParseInt(dataMap.get("type"));
			mainBonus = safeParseInt(dataMap.get("mainBonus"));
			damageBonus = safeParseInt(dataMap.get("damageBonus"));
			damageType = safeParseInt(dataMap.get("damageType"));
			details = dataMap.get("details");
			displayType = safeParseInt(dataMap.get("displayType"));
			frequency = safeParseInt(dataMap.get("frequency"));
			String damageDice = dataMap.get("dice");
			if(damageDice == null)
				damageDice = "";
			// The dice string holds a count followed by number/size pairs; for example, pieces
			// 2,1,8,2,6 add 1d8 and 2d6. Fewer than three pieces leaves dice unchanged.
			String[] diceList = damageDice.split("\u22a0");
			if(diceList.length > 2){
				int[] temp = new int[diceList.length];
				for(int i=0; i<diceList.length; i++){
					temp[i] = safeParseInt(diceList[i]);
				}
				dice = new DiceArray();
				for(int i=0; i<temp[0]; i++){
					dice.addDie(temp[i*2+1], temp[i*2+2]);
				}
			}
			// Kept as raw text; the subactions are resolved later by
			// loadAdvancedActionsFromIdList.
			idList = dataMap.get("advancedActions");
		}
	}
	
	public void loadAdvancedActionsFromIdList(List<Action> actionList){
		if(idList.length() > 0){
			String[] codeList = idList.split("\u22a0");
			if(codeList.length > 1){
				int[] temp = new int[codeList.length];
				for(int i=0; i<codeList.length; i++){
					temp[i] = safeParseInt(codeList[i]);
				}
				advancedActions = new ArrayList<Action>();
				// The id string is used only when its count matches the number of ids that follow.
				// For example, "2,5,9" parses to [2,5,9], length 3 == 2+1, and adds the actions
				// with ids 5 and 9. A mismatch still leaves advancedActions empty.
				if(temp.length == (temp[0] + 1)){
					for(int i=0; i<temp[0]; i++){
						for(int j=0; j<actionList.size(); j++){
							// Takes the first action with a matching id, and setting j ends the
							// search; ids with no match are skipped. The added objects are the
							// list's own instances, not copies.
							if(temp[i+1] == actionList.get(j).dataId){
								advancedActions.add(actionList.get(j));
								j = actionList.size();
							}	
						}	
					}
				}
			}
		}
	}
	
	public HashMap<String, String> getActionAsHashMap(boolean update){
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// dataId is written only for updates, which makes the map 11 entries long, the size
		// setActionWithMap requires.
		if(update){
			dataMap.put("dataId", Integer.toString(dataId));
		}
		dataMap.put("name", name);
		dataMap.put("type", Integer.toString(type));
		dataMap.put("mainBonus", Integer.toString(mainBonus));
		dataMap.put("damageBonus", Integer.toString(damageBonus));
		dataMap.put("damageType", Integer.toString(damageType));
		dataMap.put("details", details);
		dataMap.put("displayType", Integer.toString(displayType));
		dataMap.put("frequency", Integer.toString(frequency));
		dataMap.put("dice", dice.print("\u22a0"));
		dataMap.put("advancedActions", getAdvancedActionCodesAsString("\u22a0"));
		return dataMap;
	}
	
	public JSONObject getActionAsJSONObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			// Every number is stored as a string, which createActionFromJSONObject parses back
			// with Integer.parseInt.
			jsonObject.put("actionId", Integer.toString(dataId));
			jsonObject.put("name", name);
			jsonObject.put("type", Integer.toString(type));
			jsonObject.put("mainBonus", Integer.toString(mainBonus));
			jsonObject.put("damageBonus", Integer.toString(damageBonus));
			jsonObject.put("damageType", Integer.toString(damageType));
			jsonObject.put("details", details);
			jsonObject.put("displayType", Integer.toString(displayType));
			jsonObject.put("frequency", Integer.toString(frequency));
			JSONArray diceArray = dice.getDiceArrayAsJSONArray();
			if(diceArray.length() > 0){
				jsonObject.put("dice", diceArray);
			}
			if(advancedActions.size() > 0){
				JSONArray idListArray = new JSONArray();
				for(int i=0; i<advancedActions.size(); i++){
					idListArray.put(Integer.toString(advancedActions.get(i).dataId));
				}
				jsonObject.put("advancedActions", idListArray);
			}
		} catch (JSONException e) {
			return null;
		}
		return jsonObject;
	}
	
	/**
	 * Returns null for a null or empty object, or if any required key is missing or a number fails
	 * to parse. A bad single die is skipped without failing the whole action.
	 */
	public static Action createActionFromJSONObject(JSONObject jsonObject){
		if(jsonObject == null || jsonObject.length() == 0)
			return null;
		Action action = new Action();
		try{
			action.dataId = Integer.parseInt(jsonObject.getString("actionId"));
			action.name = jsonObject.getString("name");
			action.type = Integer.parseInt(jsonObject.getString("type"));
			action.mainBonus = Integer.parseInt(jsonObject.getString("mainBonus"));
			action.damageBonus = Integer.parseInt(jsonObject.getString("damageBonus"));
			action.damageType = Integer.parseInt(jsonObject.getString("damageType"));
			action.details = jsonObject.getString("details");
			action.displayType = Integer.parseInt(jsonObject.getString("displayType"));
			action.frequency = Integer.parseInt(jsonObject.getString("frequency"));
			
			JSONArray jsonArray = jsonObject.optJSONArray("dice");
			if(jsonArray != null){
			   for (int i=0; i<jsonArray.length(); i++){
			      JSONObject dieObject = jsonArray.getJSONObject(i);
			      if(dieObject != null){
			    	  try{
			    		  int number = Integer.parseInt(dieObject.getString("number"));
						  int size = Integer.parseInt(dieObject.getString("size"));
						  action.dice.addDie(number, size);
			    	  }catch(Exception e1){}
			      }
			   }
			}
			
			JSONArray idListArray = jsonObject.optJSONArray("advancedActions");
			if(idListArray != null && idListArray.length() > 0){
				// Rebuilds the "count, id, id…" form that setActionWithMap stores, so
				// loadAdvancedActionsFromIdList resolves ids from either source.
				action.idList = Integer.toString(idListArray.length());
				for (int i=0; i<idListArray.length(); i++){
					action.idList += "\u22a0" + idListArray.getString(i);
				}
			}	
		}catch(Exception e){
			return null;			
		}
		return action;
	}
	
	/**
	 * For example, two subactions with ids 5 and 9 give "2" + d + "5" + d + "9".
	 */
	public String getAdvancedActionCodesAsString(String deliminator){
		String print = Integer.toString(advancedActions.size());
		for(int i=0; i<advancedActions.size(); i++){
			print += deliminator + Integer.toString(advancedActions.get(i).dataId);
		}
		return print;
	}
	
	public void addDie(int dieNumber, int dieSize){
		dice.addDie(dieNumber, dieSize);
	}
	
	/**
	 * With dice text T, a bonus of 3 gives "T + 3" and -2 gives "T - 2". With no dice text, only a
	 * nonzero bonus is shown, for example "4"; a zero bonus gives "".
	 */
	public String getDamageAsString(){
		String text = dice.getDiceAsText();
		if(text.length() > 0){
			if(damageBonus > 0){
				text += " + " + Integer.toString(damageBonus);
			}else if (damageBonus < 0){
				text += " - " + Integer.toString(Math.abs(damageBonus));
			}
		}else if(damageBonus != 0){
			text = Integer.toString(damageBonus);
		}
		return text;
	}
	
	public boolean containsText(String text){
		return  name.contains(text) || details.contains(text);
	}
	
	/**
	 * Recurses into every subaction. The child's own newlines are not indented again, so each
	 * nested line carries the same two-space indent at any depth.
	 */
	public String getActionAndSubactionsAsText(){
		String text = getActionAsText();
		for(int i=0; i<getNumberOfSubActions(); i++){
			text += "\n  " + advancedActions.get(i).getActionAndSubactionsAsText();
		}
		return text;
	}
	
	public String getActionAsText(){
		return name + ": " + getActionAsTextWithoutName();
	}
	
	public String getActionAsTextWithoutName(){
		String action = "";
		// A DC action with mainBonus 13 gives "DC13 " + damage; an attack gives "+5 " or "-1 " +
		// damage. DISPLAY_NONE renders only the details.
		if(displayType == Action.DISPLAY_DEFAULT){
			if(type == TYPE_DC){
				action +=  "DC" + Integer.toString(mainBonus);
			}else{
				if(mainBonus >= 0){
					action +=  "+";
				}
				action +=  Integer.toString(mainBonus);
			}
			action += " " + getDamageAsString();	
		}else if(displayType == DISPLAY_DAMAGE_ONLY){
			action = getDamageAsString();
		}
		
		// The "; " is added only when both the rendered part and the details are non-empty.
		if(action.length() > 0 && details.length() > 0){
			action += "; ";
		}
		
		action += details; 
		
		return action;
	}
	
	public String getActionNameAndDamageAsText(){
		return name + ": " + getDamageAsString(); 
	}
	
	public int getNumberOfSubActions(){
		return advancedActions.size();
	}
	
	/**
	 * Adds the average of every subaction at every depth to this action's dice average and flat
	 * bonus.
	 */
	public float getAverageDamage(){
		float average = dice.getAverage() + (float)damageBonus;
		for(int i=0; i<advancedActions.size(); i++){
			average += advancedActions.get(i).getAverageDamage();
		}
		return average;
	}
	
	public boolean hasSubactionWithId(int id){
		for(int i=0; i<advancedActions.size(); i++){
			Action action = advancedActions.get(i);
			if(action.dataId == id){
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Removes only the first subaction with this id.
	 */
	public void removeSubactionWithId(int id){
		for(int i=0; i<advancedActions.size(); i++){
			Action action = advancedActions.get(i);
			if(action.dataId == id){
				advancedActions.remove(i);
				break;
			}
			
		}
	}
	
	//JSON export: name, desc, attack_bonus or save_dc, damage_dice, damage_bonus, frequency, subactions
	public JSONObject getActionAsJSON(){
		JSONObject actionObject = new JSONObject();
		try{
			actionObject.put("name", name);
			actionObject.put("desc", details);
			// A type other than attack or DC writes neither key.
			if(type == Action.TYPE_ATTACK){
				actionObject.put("attack_bonus", mainBonus);
			}else if (type == Action.TYPE_DC){
				actionObject.put("save_dc", mainBonus);
			}
			if(dice.size() > 0)
				actionObject.put("damage_dice", dice.getDiceAsText());
			if(damageBonus != 0)
				actionObject.put("damage_bonus", damageBonus);
			if(frequency != 0)
				actionObject.put("frequency", frequency);
			if(advancedActions.size() > 0){
				JSONArray subActionArray = new JSONArray();
				for(int i=0; i<advancedActions.size(); i++){
					subActionArray.put(advancedActions.get(i).getActionAsJSON());
				}
				actionObject.put("subactions", subActionArray);
			}
			
		}catch(Exception e){}
		return actionObject;
	}
	
	public void setActionWithJSON(JSONObject actionObject){
		// Subactions are reset here, but dice are not cleared, so parsed dice are appended to any
		// dice the action already has.
		advancedActions = new ArrayList<Action>();
		try{
			if(actionObject.has("name"))
				name = actionObject.getString("name");
			if(actionObject.has("desc"))
				details = actionObject.getString("desc");
			if(actionObject.has("attack_bonus")){
				mainBonus = actionObject.getInt("attack_bonus");
				type = Action.TYPE_ATTACK;
				displayType = Action.DISPLAY_DEFAULT;
			}
			// When both keys are present, save_dc is read second and wins.
			if(actionObject.has("save_dc")){
				mainBonus = actionObject.getInt("save_dc");
				type = Action.TYPE_DC;
				displayType = Action.DISPLAY_DEFAULT;
			}
			if(actionObject.has("damage_dice")){
				String diceListText = actionObject.getString("damage_dice");
				if(diceListText.length() > 2){
					if(displayType != Action.DISPLAY_DEFAULT){
						displayType = Action.DISPLAY_DAMAGE_ONLY;
					}
					// For example, "2d6 + 1d4" splits into "2d6" and "1d4", then each splits on
					// "d" into a count and a size; pieces of two characters or fewer are skipped.
					String[] diceList = diceListText.split(" \\+ ");
					for(int i=0; i<diceList.length; i++){
						if(diceList[i].length() > 2){
							String[] diceText = diceList[i].split("d");
							if(diceText.length == 2){
								int num = safeParseInt(diceText[0]);
								int size = safeParseInt(diceText[1]);
								dice.addDie(num, size);
							}
						}
					}
				}
			}
			if(actionObject.has("damage_bonus")){
				damageBonus = actionObject.getInt("damage_bonus");
			}
			if(actionObject.has("frequency")){
				frequency = actionObject.getInt("frequency");
			}
			if(actionObject.has("subactions")){
				JSONArray subActionsArray = actionObject.getJSONArray("subactions");
				for(int i=0; i<subActionsArray.length(); i++){
					JSONObject subActionObject = subActionsArray.getJSONObject(i);
					Action subaction = new Action();
					subaction.setActionWithJSON(subActionObject);
					advancedActions.add(subaction);
				}
			}
		}catch(Exception e){}
	}
	
	//Reads an action from an XML element converted to JSON; "attack" holds "name|bonus|damage"
	public void setActionFromXMLObject(JSONObject XMLObject) throws JSONException{
		// Unlike setActionWithJSON, this clears the dice first, and displayType falls back to
		// DISPLAY_NONE unless an attack is found.
		dice = new DiceArray();
		
		if(XMLObject.has("name")){
			name = XMLObject.getString("name");
		}
		
		if(XMLObject.has("text")){
			String textString = "";
			// A text array is joined with newlines into one details string.
			if(XMLObject.get("text") instanceof JSONArray){
				JSONArray textArray = XMLObject.getJSONArray("text");
				for(int i=0; i<textArray.length(); i++){
					if(textString.length() > 0)
						textString += "\n";
					textString += (textArray.get(i)).toString();
				}
			}else{
				textString = XMLObject.getString("text");
			}
			details = textString;
		}
		
		displayType = Action.DISPLAY_NONE;
		
		if(XMLObject.has("attack")){
			String[] attackList = XMLObject.getString("attack").split("\\|");
			// For example, "Bite|5|1d8+2" splits into name, "5" and "1d8+2", which makes this an
			// attack with bonus 5.
			if(attackList.length >= 2 && attackList[1].length() > 0){
				mainBonus = safeParseInt(attackList[1]);
				type = Action.TYPE_ATTACK;
				displayType = Action.DISPLAY_DEFAULT;
			}
			if(attackList.length >= 3 && attackList[2].length() > 0){
				String damageString = attackList[2].replace(" ", "");
				// Splitting on every non-digit leaves only the numbers: "1d8+2" becomes [1,8,2],
				// and a lone "5" becomes [5], which is read as a flat bonus.
				String[] damageList = damageString.split("\\D");
				if(damageList.length == 1){
					damageBonus = safeParseInt(damageString);
				}else if(damageList.length >= 2){
					int num =	safeParseInt(damageList[0]);
					int size =	safeParseInt(damageList[1]);
					this.dice.addDie(num, size);
					
					// An odd count of numbers holds a flat bonus at index 2, e.g. "1d8+2"; an even
					// count has only dice, e.g. "1d8+1d6".
					if(damageList.length % 2 == 1){
						int bonus = 0;
						bonus = safeParseInt(damageList[2]);
						// A "-" anywhere in the damage text makes the bonus negative: "2d6-1"
						// gives 2d6 with a bonus of -1.
						if(damageString.contains("-")){
							bonus *= -1;
						}
						damageBonus = bonus;
					}
					
					// Pairs after the first die and any bonus are extra dice, e.g. "1d8+2+1d6" and
					// "1d8+1d6" add 1d6.
					for(int i=2+damageList.length%2; i<damageList.length-1; i+=2){
						num =	safeParseInt(damageList[i]);
						size =	safeParseInt(damageList[i+1]);
						this.dice.addDie(num, size);
					}
				}
				// Damage without a parsed attack bonus shows damage alone.
				if(displayType != Action.DISPLAY_DEFAULT){
					displayType = Action.DISPLAY_DAMAGE_ONLY;
				}
			}
		}
	}
}
