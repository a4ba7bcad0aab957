/*
 * Holds the creatures of an initiative list along with two options, plus lookups over creature
 * type and count.
 */
package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.List;

public class InitiativeData {

	//data members
	boolean groupMonsters = true;
	boolean rollMonsterHP = false;
	List<InitiativeCreature> creatureList;
	int startingPosition;
	
	public InitiativeData() {
		creatureList = new ArrayList<InitiativeCreature>();
		groupMonsters = true;
		startingPosition = 0;
	}
	
	/**
	 * Returns 0 for an empty list.
	 */
	public int getLargestType() {
		int largest = 0;
		for (int i=0; i<creatureList.size(); i++) {
			int temp = creatureList.get(i).type;
			if (temp > largest) {
				largest = temp;
			}
		}
		return largest;
	}
	
	/**
	 * Matches by equals and takes the first match. Returns 0 when nothing matches, which is also
	 * the default type.
	 */
	public int getMonsterTypeValue(Monster monster) {
		for (int i=0; i<creatureList.size(); i++) {
			if (creatureList.get(i).monster.equals(monster)) {
				return creatureList.get(i).type;
			}
		}
		return 0;
	}
	
	/**
	 * Returns 0 when no creature has the type. Counts 1 and 2 of one type give 2.
	 */
	public int getHighestCountForType(int type) {
		int count = 0;
		for (int i=0; i<creatureList.size(); i++) {
			if (creatureList.get(i).type == type) {
				if (creatureList.get(i).count > count) {
					count = creatureList.get(i).count;
				}
			}
		}
		return count;
	}
}
