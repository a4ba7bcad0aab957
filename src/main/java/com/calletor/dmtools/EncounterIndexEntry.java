/*
 * A vertical list row that shows one Encounter: its name, monster total and experience in a title
 * strip, with a collapsible body that holds child rows for monsters, NPCs, traps and treasure,
 * plus a notes block. setEncounter fills the title text and applies the encounter's stored display
 * state. showDetails shows or hides each section and hides any section whose list is empty. The
 * child rows are built the first time the details are shown, and after that every setEncounter
 * rebuilds them. Clicks on child rows are forwarded to the listener fields.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EncounterIndexEntry extends LinearLayout {
	
	//properties
	Encounter encounter;
	
	//layouts
	LinearLayout title, body, npcs, traps, treasure, notes;
	TextView name, info1, info2;
	LinearLayout npcEntries, trapEntries, treasureEntries;
	TextView noteText;
	
	//listeners
	boolean loadedChildEntries = false;
	/**
	 * Click listeners are read when a click happens, not when rows are built, so they can be
	 * assigned or replaced at any time.
	 */
	View.OnClickListener monsterClickListener, npcClickListener, trapClickListener, treasureClickListener;
	/**
	 * Long-click listeners are checked while child rows are built. If one is null at that moment,
	 * those rows get no long-click handler until the rows are rebuilt.
	 */
	View.OnLongClickListener monsterLongClickListener, npcLongClickListener, trapLongClickListener, treasureLongClickListener;
	
	//stub entry
	boolean isStub = false;
	
	public EncounterIndexEntry(Context context) {
		super(context);
		DefaultSettings(context);
	}
	
	public EncounterIndexEntry(Context context, AttributeSet attrs) {
		super(context, attrs);
		DefaultSettings(context);
	}
	
	private void DefaultSettings(Context context) {
		
		this.setOrientation(VERTICAL);
		this.setBackgroundResource(R.drawable.encounter_entry_background);
                
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true puts the layout's children directly under this view.
		// The getChildAt indexes below therefore depend on the layout's order: title, body, npcs,
		// traps, treasure, notes. Reordering the layout breaks these casts.
		inflater.inflate(R.layout.encounter_index_entry, this, true); 
		
		//parent layouts
		title = (LinearLayout) this.getChildAt(0);
        body = (LinearLayout) this.getChildAt(1);
        npcs = (LinearLayout) this.getChildAt(2);
        traps = (LinearLayout) this.getChildAt(3);
        treasure = (LinearLayout) this.getChildAt(4);
        notes = (LinearLayout) this.getChildAt(5);
        
        //titles
        name = (TextView) title.getChildAt(0);
        info1 = (TextView) title.getChildAt(1);
        info2 = (TextView) title.getChildAt(2);
        
        //child layouts
        npcEntries = (LinearLayout) npcs.getChildAt(1);
        trapEntries = (LinearLayout) traps.getChildAt(1);
        treasureEntries = (LinearLayout) treasure.getChildAt(1);
        noteText = (TextView) notes.getChildAt(1);
	}

	public void setName(String name) {
		this.name.setText(name);
	}
	
	public void setNumberOfMonstersText(int number) {
		info1.setText(Integer.toString(number));
	}
	
	public void setExperienceText(int experience) {
		info2.setText(Integer.toString(experience));
	}
	
	public void setNoteText(String text) {
		noteText.setText(text);
	}
	
	/**
	 * State 1 expands and any other value collapses. A stub row always collapses and never writes
	 * the state back to the encounter. Before an encounter is set, nothing happens.
	 */
	public void setDisplayState(int state) {
		if (encounter != null) {
			if (!isStub) {
				encounter.displayState = state;
				showDetails(encounter.displayState == 1);
			} else {
				showDetails(false);
			}
		}
	}
	
	public void toggleDisplayState() {
		if (encounter != null) {
			// Flips between 0 and 1: a state of 1 gives 0 and 0 gives 1.
			setDisplayState((encounter.displayState + 1) % 2);
		}
	}
	
	/**
	 * The encounter must be non-null because its fields are read straight away. Rows are rebuilt
	 * here only if they were built before; otherwise they wait until showDetails first expands the
	 * row.
	 */
	public void setEncounter(Encounter encounter) {
		this.encounter = encounter;
		setName(encounter.name);
		setNumberOfMonstersText(encounter.getTotalMonsters());
		setExperienceText(encounter.getExperience());
		setDisplayState(encounter.displayState);
		
		if (loadedChildEntries) {
			loadChildEntries();
		}
		
		setNoteText(encounter.getNotesAsString());
	}
	
	/**
	 * Only turning stub mode on has an effect, and only after setEncounter. Passing false, or
	 * calling with no encounter set, leaves the flag unchanged.
	 */
	public void setIsStub(boolean stub) {
		if (stub && encounter != null) {
			isStub = true;
			setDisplayState(encounter.displayState);
		}
	}

	public void showDetails(boolean show) {
		// The body follows show alone, so it is visible even when the encounter has no monsters.
		// The other sections also need a non-empty list.
		body.setVisibility((show) ? View.VISIBLE : View.GONE);
		npcs.setVisibility((show && encounter != null && encounter.npcs.size() > 0) ? View.VISIBLE : View.GONE);
        traps.setVisibility((show && encounter != null && encounter.traps.size() > 0) ? View.VISIBLE : View.GONE);
        treasure.setVisibility((show && encounter != null && encounter.treasures.size() > 0) ? View.VISIBLE : View.GONE);
        notes.setVisibility((show && encounter != null && encounter.notes.size() > 0) ? View.VISIBLE : View.GONE);
		if (show && !loadedChildEntries) {
			loadChildEntries();
		}
	}
	
	/**
	 * Every container is cleared before rows are added, so repeated calls replace the rows rather
	 * than append to them. The encounter must be set. Each item list is paired by index with its
	 * count list, so numberOfMonsters.get(i) belongs to monsters.get(i).
	 */
	public void loadChildEntries() {
		//first, set the flag
		loadedChildEntries = true;
		
		//monsters
		body.removeAllViews();
		for (int i=0; i<encounter.monsters.size(); i++) {
			final MonsterIndexEntry entry = new MonsterIndexEntry(getContext());
			entry.setMonster(encounter.monsters.get(i));
			// Monster, NPC and trap rows all get encounter type 1 and their count. Treasure rows
			// below get neither.
			entry.setEncounterType(1);
			entry.setNumber(encounter.numberOfMonsters.get(i));
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The child row first toggles its own details, then passes the click on with
					// itself as v.
					entry.toggleDisplayState();
					if (monsterClickListener != null) {
						monsterClickListener.onClick(v);
					}
				}
			});
			if (monsterLongClickListener != null) {
				entry.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return monsterLongClickListener.onLongClick(v);
					}
				});
			}
			body.addView(entry);
		}
		
		//NPCs
		npcEntries.removeAllViews();
		for (int i=0; i<encounter.npcs.size(); i++) {
			final NPCIndexEntry npcEntry = new NPCIndexEntry(getContext());
			npcEntry.setNPC(encounter.npcs.get(i));
			npcEntry.setEncounterType(1);
			npcEntry.setNumber(encounter.numberOfNPCs.get(i));
			npcEntry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					npcEntry.toggleDisplayState();
					if (npcClickListener != null) {
						npcClickListener.onClick(v);
					}
				}
			});
			if (npcLongClickListener != null) {
				npcEntry.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return npcLongClickListener.onLongClick(v);
					}
				});
			}
			npcEntries.addView(npcEntry);
		}
		
		//traps
		trapEntries.removeAllViews();
		for (int i=0; i<encounter.traps.size(); i++) {
			final TrapIndexEntry entry = new TrapIndexEntry(getContext());
			entry.setTrap(encounter.traps.get(i));
			entry.setEncounterType(1);
			entry.setNumber(encounter.numberOfTraps.get(i));
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					entry.toggleDisplayState();
					if (trapClickListener != null) {
						trapClickListener.onClick(v);
					}
				}
			});
			if (trapLongClickListener != null) {
				entry.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return trapLongClickListener.onLongClick(v);
					}
				});
			}
			trapEntries.addView(entry);
		}
		
		//treasure
		treasureEntries.removeAllViews();
		for (int i=0; i<encounter.treasures.size(); i++) {
			final TreasureIndexEntry entry = new TreasureIndexEntry(getContext());
			entry.setTreasure(encounter.treasures.get(i));
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					entry.toggleDisplayState();
					if (treasureClickListener != null) {
						treasureClickListener.onClick(v);
					}
				}
			});
			if (treasureLongClickListener != null) {
				entry.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return treasureLongClickListener.onLongClick(v);
					}
				});
			}
			treasureEntries.addView(entry);
		}
	}
}
