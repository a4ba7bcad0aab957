/*
 * Holds one combatant's state in an initiative list: its Monster, count, initiative, health and
 * turn flags. It also restyles the CreatureEntry view linked to it. Rolls go through the shared
 * DiceRoller, which prints them under the creature's suffixed name. setCreatureEntry must come
 * before any setEntry method, since those use entry without a null check. Pressing an action
 * button on the entry rolls that action and then notifies actionClickListener.
 */
package com.calletor.dmtools;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class InitiativeCreature {
	
	Monster monster;
	CreatureEntry entry;
	DiceRoller diceRoller;
	View.OnClickListener actionClickListener;
	
	/**
	 * Health stays 0 here, unlike the other constructors.
	 */
	public InitiativeCreature(DiceRoller diceRoller) {
		monster = new Monster();
		this.diceRoller = diceRoller;
	}

    public InitiativeCreature(Monster monster, DiceRoller diceRoller) {
		this.monster = monster;
		currentHealth = monster.hitPoints;
		this.diceRoller = diceRoller;
	}
	
	public InitiativeCreature(Monster monster, int typeCode, DiceRoller diceRoller) {
		this.monster = monster;
		currentHealth = monster.hitPoints;
		type = typeCode;
		this.diceRoller = diceRoller;
	}
	
	//options
	int type = 0;
	int identifier = 1;
	int count = 1;
	int initiative = 0;
	int currentHealth = 0;
    int currentTempHP = 0;
	boolean delayed = false;
	boolean active = true;
	boolean dead = false;
	boolean takingTurn = false;
	
	public void setCreatureEntry(CreatureEntry ent) {
		//set
		entry = ent;
		if (entry != null) {
			//set click listeners for dice roller buttons
			entry.previewEntryRollClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The button's tag holds the action index as text. A missing or
						// non-numeric tag throws, and the exception is ignored.
						int index = Integer.parseInt(v.getTag().toString());
						previewEntryButtonWasPressed(index);
					} catch (Exception e) {
					}
				}
			};
		}
	}
	
	/**
	 * With identifier 1 and count 3, a monster named "Goblin" gives "Goblin 3". With identifier 0
	 * it gives just "Goblin".
	 */
	public String getNameWithSuffix() {
		String n = monster.name;
		if (identifier > 0) {
			n += " " + Integer.toString(count);
		}
		return n;
	}
	
	public void rollInitiative(int advantage, int bonus) {
		if (diceRoller != null) {
			String n = getNameWithSuffix();
			// Rolls a d20 with the bonus and advantage setting and stores the result. Without a
			// dice roller, initiative is left unchanged.
			initiative = diceRoller.printCharacterRoll(n, "Init", 20, bonus, advantage);
		}
	}
	
	public void rollHitPoints() {
		// Unlike rollInitiative, this does not check for a null diceRoller.
		currentHealth = diceRoller.printMonsterHitPoints(this.monster);
	}
	
	public void setInitiative(int initiative) {
		this.initiative = initiative;
	}
	
	public void setEntryNameWithInitiativeAndIdentifier() {
		String idstr = "";
		if (identifier > 0) {
			idstr = " " + Integer.toString(count);
		}
		// For example, initiative 15 gives "[15] Goblin 3".
		entry.setName("[" + Integer.toString(initiative) + "] " + monster.name + idstr);
	}
	
	public void setEntryIsInactiveOrDead() {
		entry.setInactiveOrDead(active, dead, takingTurn);
	}
	
    public void setEntryTakesTurn(boolean turn) {
    	takingTurn = turn;
        if (turn) {
        	// The active creature gets a pale green background and loses its delayed indent.
        	// Ending a turn restores the styling that matches the active and dead flags.
        	entry.setBackgroundColor(Color.rgb(225,255,225));
			setEntryisDelayed(false);
        } else {
        	setEntryIsInactiveOrDead();
        }
	}

	public void setEntryisDelayed(boolean delayed) {
		this.delayed = delayed;
		
		//update params
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) entry.getLayoutParams();
		if (delayed) {
			params.leftMargin = 40;
		} else {
			params.leftMargin = 0;
		}
		entry.setLayoutParams(params);
	}
	
	public void previewEntryButtonWasPressed(int actionNumber) {
    	// An out-of-range index is ignored. The listener is called with a null view.
    	if (diceRoller != null && actionNumber >= 0 && actionNumber < monster.actions.size())
        {
            diceRoller.printActionRoll(getNameWithSuffix(), monster.actions.get(actionNumber), 0);
            
            //update the listener
            if (actionClickListener != null) {
            	actionClickListener.onClick(null);
            }
        }
    }
}
