/*
 * Shows an editing dialog for one encounter or location, fills it from a DataManager and writes
 * the result back when Save is pressed. setDataManager must run before the dialog is created,
 * because it decides between Encounter and Location and picks the stored item to edit;
 * onCreateDialog builds a fresh object when none was picked. Collapsible sections list the
 * monsters, traps, NPCs, treasure and notes, and each load method rebuilds its section from
 * currentEncounter after an add, select, remove or edit flow changes it. updateTextViews derives
 * monster XP, a party-size multiplier and four difficulty thresholds from the monster counts and
 * the party rows. A long press lets the user drag monster rows to reorder them.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A DialogFragment whose state lives in the fields below; the view fields are only set once
 * onCreateDialog has inflated the layout, so methods that touch them must not run before that.
 */
public class EncounterEditDialog extends DialogFragment {
	
	/**
	 * Containers of the easy, medium, hard and deadly threshold labels; highlightCurrentRange
	 * gives at most one of them a background.
	 */
	LinearLayout deadlyLayout;
	LinearLayout easyLayout;
	LinearLayout hardLayout;
	LinearLayout mediumLayout;

	/**
	 * Tappable section headers; each one toggles the matching section below and its arrow.
	 */
	RelativeLayout monsterHeader;
	RelativeLayout notesHeader;
	RelativeLayout partyHeader;
	RelativeLayout trapsHeader;
	RelativeLayout npcsHeader;
	RelativeLayout treasureHeader;

	/**
	 * Collapsible bodies; each toggle method switches one between GONE and VISIBLE.
	 */
	LinearLayout monsterSection;
	LinearLayout notesSection;
	LinearLayout partySection;
	LinearLayout trapsSection;
	LinearLayout npcsSection;
	LinearLayout treasureSection;
	
	/**
	 * Holds one PlayerLevelCountEntry per party level row; the XP threshold and multiplier methods
	 * read their level and count from these children.
	 */
	LinearLayout partySettingsLayout;

	/**
	 * Monster rows sit in a RelativeLayout, each placed BELOW the one before, so the drag code can
	 * move them by changing top margins.
	 */
	RelativeLayout monsterLayout;
	LinearLayout trapsLayout;
	LinearLayout npcsLayout;
	LinearLayout notesLayout;
	LinearLayout treasureLayout;

	TextView title;
	TextView monsterArrow;
	TextView notesArrow;
	TextView partyArrow;
	TextView trapsArrow;
	TextView npcsArrow;
	TextView treasureArrow;
	TextView deadly;
	TextView hard;
	TextView medium;
	TextView easy;
	
	/**
	 * Show the raw monster XP, the multiplier and the adjusted total.
	 */
	TextView subtotal;
	TextView multiplier;
	TextView total;
	
	EditText name;
	EditText type;

	ImageButton addMonsterButton;
	ImageButton removeMonsterButton;
	ImageButton addTrapButton;
	ImageButton removeTrapButton;
	ImageButton addNPCButton;
	ImageButton removeNPCButton;
	ImageButton addTreasureButton;
	ImageButton removeTreasureButton;
	Button addLevelButton;
	Button addNoteButton;

	
	/**
	 * When set, a newly inserted encounter or location is also added to this adventure by
	 * saveEncounter.
	 */
	Adventure targetAdventure;
	/**
	 * The object being edited; every list, count and note change in this dialog goes to it, and
	 * saveEncounter writes it out.
	 */
	Encounter currentEncounter;
	DataManager manager;

	ScrollView scroll;
	
	/**
	 * Not read by any method here.
	 */
	boolean save = false;
	/**
	 * Index into manager.encounterList or manager.locationList of the stored item being edited; -1
	 * when no stored item was chosen.
	 */
	int positionInList = -1;
	/**
	 * Set at the end of onCreateDialog so setCurrentEncounter knows the monster views exist and
	 * can be rebuilt.
	 */
	boolean isDoneLoading = false;
	
	/**
	 * Called from onDismiss after the keyboard is hidden, letting the opener refresh its own
	 * views.
	 */
	DialogInterface.OnDismissListener dismissListener;

	/**
	 * Chooses Location instead of Encounter for the new object, the title and the save path.
	 */
	boolean isLocation = false;
	
	/**
	 * Height of the monster row being dragged, and the raw screen Y where the press began; the
	 * drag distance is measured from that Y.
	 */
	int frameHeight = 0;
	int dy = 0;
	/**
	 * Per-level XP thresholds, twenty entries indexed by party level minus one;
	 * calculateExperienceRanges multiplies each by the number of players at that level and sums
	 * them.
	 */
	int[] easyEncounterDifficulty = {25,50,75,125,250,300,350,450,550,600,800,1000,1100,1250,1400,1600,2000,2100,2400,2800};
	int[] mediumEncounterDifficulty = {50,100,150,250,500,600,750,900,1100,1200,1600,2000,2200,2500,2800,3200,3900,4200,4900,5700};
	int[] hardEncounterDifficulty = {75,150,225,375,750,900,1100,1400,1600,1900,2400,3000,3400,3800,4300,4800,5900,6300,7300,8500};
	int[] deadlyEncounterDifficulty = {100,200,400,500,1100,1400,1700,2100,2400,2800,3600,4500,5100,5700,6400,7200,8800,9500,10900,12700};
	/**
	 * Eight multipliers indexed by the range that calculatePartyMultiplier computes, from 0 to 7.
	 */
	float[] encounterMultiplier = {0.5f,1f,1.5f,2f,2.5f,3f,4f,5f};
	/**
	 * Minimum monster counts per range; the loop only reads entries 2 to 6, so 2 monsters give
	 * range 2, 3 give 3, 7 give 4, 11 give 5 and 15 or more give 6.
	 */
	int[] encounterSizeRanges = {-99,0,2,3,7,11,15};
	/**
	 * Summed easy, medium, hard and deadly thresholds for the whole party, filled by
	 * calculateExperienceRanges.
	 */
	int[] experienceRanges = {0,0,0,0};
	/**
	 * Stays 1 until calculatePartyMultiplier first runs.
	 */
	float experienceMultiplier = 1f;
	int subtotalXP = 0;
	int totalXP = 0;

	/**
	 * Neighbours of the dragged row that it would swap with next; null when there is no row on
	 * that side.
	 */
	View above = null;
	View below = null;

	/**
	 * The dragged row's top at press time, and how many pixels of neighbour shifting have already
	 * been counted, so the next swap test starts from the row's new slot.
	 */
	int frameMargin = 0;
	int moveDown = 0;
	int moveUp = 0;
	int frameOffset = 0;
	
	/**
	 * Inflates the layout and binds every view, connects the header, add, remove and level
	 * buttons, then fills all sections from currentEncounter. That order matters: the load methods
	 * and updateTextViews write into the views bound here, and the Save handler reads the name and
	 * type fields. The party rows and totals are filled only when a manager is set, because the
	 * party comes from manager.campaignPlayerList.
	 */
	public Dialog onCreateDialog(Bundle SavedInstanceState){
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
        View view=getActivity().getLayoutInflater().inflate(R.layout.encounter_edit_dialog,null);
        alert_dial.setView(view); 

        scroll = (ScrollView)view.findViewById(R.id.encounter_scrollView);
        
        title = (TextView)view.findViewById(R.id.title_textView);

        
        monsterHeader = (RelativeLayout)view.findViewById(R.id.monster_header_layout);
        notesHeader = (RelativeLayout)view.findViewById(R.id.notes_header_layout);
        partyHeader = (RelativeLayout)view.findViewById(R.id.party_header_layout);
        trapsHeader = (RelativeLayout)view.findViewById(R.id.traps_header_layout);
        npcsHeader = (RelativeLayout)view.findViewById(R.id.npcs_header_layout);
        treasureHeader = (RelativeLayout)view.findViewById(R.id.treasure_header_layout);

        
        monsterSection = (LinearLayout)view.findViewById(R.id.monster_section_layout);
        notesSection = (LinearLayout)view.findViewById(R.id.notes_section_layout);
        partySection = (LinearLayout)view.findViewById(R.id.party_section_layout);
        trapsSection = (LinearLayout)view.findViewById(R.id.traps_section_layout);
        npcsSection = (LinearLayout)view.findViewById(R.id.npcs_section_layout);
        treasureSection = (LinearLayout)view.findViewById(R.id.treasure_section_layout);

        
        notesLayout = (LinearLayout)view.findViewById(R.id.notes_layout);
        monsterLayout = (RelativeLayout)view.findViewById(R.id.monster_layout);
        trapsLayout = (LinearLayout)view.findViewById(R.id.traps_layout);
        npcsLayout = (LinearLayout)view.findViewById(R.id.npcs_layout);
        npcsLayout = (LinearLayout)view.findViewById(R.id.npcs_layout);
        treasureLayout = (LinearLayout)view.findViewById(R.id.treasure_layout);

        easyLayout = (LinearLayout)view.findViewById(R.id.easy_layout);
        mediumLayout = (LinearLayout)view.findViewById(R.id.medium_layout);
        hardLayout = (LinearLayout)view.findViewById(R.id.hard_layout);
        deadlyLayout = (LinearLayout)view.findViewById(R.id.deadly_layout);
        
        
        
        partySettingsLayout = (LinearLayout)view.findViewById(R.id.party_settings_layout);

        
        monsterArrow = (TextView)view.findViewById(R.id.monster_arrow_textView);
        notesArrow = (TextView)view.findViewById(R.id.notes_arrow_textView);
        partyArrow = (TextView)view.findViewById(R.id.party_arrow_textView);
        trapsArrow = (TextView)view.findViewById(R.id.traps_arrow_textView);
        npcsArrow = (TextView)view.findViewById(R.id.npcs_arrow_textView);
        treasureArrow = (TextView)view.findViewById(R.id.treasure_arrow_textView);
        
        subtotal = (TextView)view.findViewById(R.id.subtotal_textView);
        multiplier = (TextView)view.findViewById(R.id.multiplier_textView);
        total = (TextView)view.findViewById(R.id.total_xp_textView);
        easy = (TextView)view.findViewById(R.id.experience_easy_textView);
        medium = (TextView)view.findViewById(R.id.experience_medium_textView);
        hard = (TextView)view.findViewById(R.id.experience_hard_textView);
        deadly = (TextView)view.findViewById(R.id.experience_deadly_textView);
        
        
        name = (EditText)view.findViewById(R.id.encounter_name_editText);
        type = (EditText)view.findViewById(R.id.encounter_type_editText);
        

        addMonsterButton = (ImageButton)view.findViewById(R.id.add_monster_button);
        removeMonsterButton = (ImageButton)view.findViewById(R.id.remove_monster_button);
        addTrapButton = (ImageButton)view.findViewById(R.id.add_trap_button);
        removeTrapButton = (ImageButton)view.findViewById(R.id.remove_trap_button);
        addNPCButton = (ImageButton)view.findViewById(R.id.add_npc_button);
        removeNPCButton = (ImageButton)view.findViewById(R.id.remove_npc_button);
        addTreasureButton = (ImageButton)view.findViewById(R.id.add_treasure_button);
        removeTreasureButton = (ImageButton)view.findViewById(R.id.remove_treasure_button);
        addLevelButton = (Button)view.findViewById(R.id.add_level_button);
        addNoteButton = (Button)view.findViewById(R.id.add_note_button);
        
        
        // Keeps the scroll view from taking touch gestures while the dialog is being built; the
        // drag listener later sets this again on every touch event.
        scroll.requestDisallowInterceptTouchEvent(true);
       
        monsterHeader.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		toggleMonsterSection();
        	}
        });
        
        notesHeader.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		toggleNotesSection();
        	}
        });
        
        partyHeader.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		togglePartySection();
        	}
        });
        
        trapsHeader.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		toggleTrapsSection();
        	}
        });
        
        npcsHeader.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		toggleNPCsSection();
        	}
        });
        
        treasureHeader.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		toggleTresureSection();
        	}
        });
        
        // The popup ids pick the action: 1 opens the picker over the manager's existing monsters,
        // and 2 makes a new monster unless the manager reports the limit is reached, in which case
        // it shows the limit dialog.
        addMonsterButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		PopupMenu popup = new PopupMenu(getActivity(), v);
				popup.getMenu().add(Menu.NONE, 1, 1, "Add Monster");
				popup.getMenu().add(Menu.NONE, 2, 2, "New Monster");
        		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
            		public boolean onMenuItemClick(MenuItem item){
            			if (item.getItemId() == 1) showSelectMonsterDialog();
            			else if (item.getItemId() == 2) {
        					if(manager.maxMonsters()) manager.showAtMaxDialog("Monster", getActivity());
            				else showMonsterEditDialog();
            			}
            			return false;
            		}
            	});
 				popup.show();
        	}
        });
        removeMonsterButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		showRemoveMonsterPopup(removeMonsterButton);
        	}
        });
        // Same two-item popup for traps, checked against the trap limit.
        addTrapButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		PopupMenu popup = new PopupMenu(getActivity(), v);
				popup.getMenu().add(Menu.NONE, 1, 1, "Add Trap");
				popup.getMenu().add(Menu.NONE, 2, 2, "New Trap");
        		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
            		public boolean onMenuItemClick(MenuItem item){
            			if (item.getItemId() == 1) showSelectTrapDialog();
            			else if (item.getItemId() == 2){
        					if(manager.maxTraps()) manager.showAtMaxDialog("Trap", getActivity());
            				else showTrapEditDialog();
            			}
            			return false;
            		}
            	});
 				popup.show();
        	}
        });
        removeTrapButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		showRemoveTrapPopup(removeTrapButton);
        	}
        });
        // Same two-item popup for NPCs, checked against the NPC limit.
        addNPCButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		PopupMenu popup = new PopupMenu(getActivity(), v);
				popup.getMenu().add(Menu.NONE, 1, 1, "Add NPC");
				popup.getMenu().add(Menu.NONE, 2, 2, "New NPC");
        		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
            		public boolean onMenuItemClick(MenuItem item){
            			if (item.getItemId() == 1) showSelectNPCDialog();
            			else if (item.getItemId() == 2) {
        					if(manager.maxNPCs()) manager.showAtMaxDialog("NPC", getActivity());
            				else showNPCEditDialog();
            			}
            			return false;
            		}
            	});
 				popup.show();
        	}
        });
        removeNPCButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		showRemoveNPCPopup(removeNPCButton);
        	}
        });
        // Same two-item popup for treasure parcels, checked against the treasure limit.
        addTreasureButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		PopupMenu popup = new PopupMenu(getActivity(), v);
				popup.getMenu().add(Menu.NONE, 1, 1, "Add Treasure Parcel");
				popup.getMenu().add(Menu.NONE, 2, 2, "New Treasure Parcel");
        		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
            		public boolean onMenuItemClick(MenuItem item){
            			if (item.getItemId() == 1) showSelectTreasureDialog();
            			else if (item.getItemId() == 2){
        					if(manager.maxTreasure()) manager.showAtMaxDialog("Treasure", getActivity());
            				else showTreasureEditDialog();
            			}
            			return false;
            		}
            	});
 				popup.show();
        	}	
        });
        removeTreasureButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		showRemoveTreasurePopup(removeTreasureButton);
        	}
        });
        // Adds a level-1 row with a count of 0, so the totals stay the same until the user edits
        // the count.
        addLevelButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		addPlayerLevelEntry(1,0);
        	}
        });
        // "New Note" adds a note straight into the encounter with no editor dialog and rebuilds
        // the notes list; "Add Note" opens the picker.
        addNoteButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		PopupMenu popup = new PopupMenu(getActivity(), v);
				popup.getMenu().add(Menu.NONE, 1, 1, "Add Note");
				popup.getMenu().add(Menu.NONE, 2, 2, "New Note");
				popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
            		public boolean onMenuItemClick(MenuItem item){
            			if (item.getItemId() == 1) showSelectNoteDialog();
            			else if (item.getItemId() == 2) {
            				currentEncounter.addNote();
            				loadNotesFromEncounter();
            			} 
            			return false;
            		}
				});
				popup.show();
        	}
        });

        // The title is put together as "New" or "Edit" plus "Encounter" or "Location", e.g. "New
        // Location" when isLocation is set and no stored item was picked.
        String edit = "Edit ";
        String typeName = "Encounter";
        if(isLocation) typeName = "Location";

        // A null here means setDataManager was not called or its position was out of range, so the
        // dialog creates a blank object of the right kind.
        if(currentEncounter == null){
        	edit = "New ";
        	if(!isLocation) currentEncounter = new Encounter();
        	else currentEncounter = new Location();
        }
        
        // Each section is rebuilt before the totals are worked out, because updateTextViews reads
        // currentEncounter's monster counts and the party rows.
        loadMonstersFromEncounter();
        loadTrapsFromEncounter();
        loadNPCsFromEncounter();
        loadTreasureFromEncounter();
        loadNotesFromEncounter();

        
        
        name.setText(currentEncounter.name);
        type.setText(currentEncounter.type);
        
        // Without a manager there is no player list, so the party rows stay empty and the totals
        // keep whatever the layout shows.
        if(manager != null) {
        	loadPlayerLevelsFromPlayerList();
        	updateTextViews();
        }
        
        title.setText(edit + typeName);
        isDoneLoading = true;
        
        // Save writes the fields and the object through saveEncounter.
        alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener()  {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveEncounter();
			}
        });
        // Cancel only closes the dialog, so no edit is written back through the manager.
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener()  {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
        });


        Dialog dialog = alert_dial.create();
        // Keeps the soft keyboard from opening with the dialog even though the name field can take
        // focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}
	
	/**
	 * Shows or hides the monster section and switches its arrow to an up-pointing triangle when
	 * open and a down-pointing one when closed.
	 */
	public void toggleMonsterSection(){
		scroll.requestFocus();
		if (monsterSection.getVisibility() == View.GONE){
			monsterSection.setVisibility(View.VISIBLE);
			monsterArrow.setText("\u25B2");
		}
		else {
			monsterSection.setVisibility(View.GONE);
			monsterArrow.setText("\u25BC");
		}
	}

	/**
	 * Same toggle for the notes section.
	 */
	public void toggleNotesSection(){
		scroll.requestFocus();
		if (notesSection.getVisibility() == View.GONE){
			notesSection.setVisibility(View.VISIBLE);
			notesArrow.setText("\u25B2");
		}
		else {
			notesSection.setVisibility(View.GONE);
			notesArrow.setText("\u25BC");
		}
	}

	/**
	 * Same toggle for the party section, which holds the level rows.
	 */
	public void togglePartySection(){
		scroll.requestFocus();
		if (partySection.getVisibility() == View.GONE){
			partySection.setVisibility(View.VISIBLE);
			partyArrow.setText("\u25B2");
		}
		else {
			partySection.setVisibility(View.GONE);
			partyArrow.setText("\u25BC");
		}
	}

	/**
	 * Same toggle for the traps section.
	 */
	public void toggleTrapsSection(){
		scroll.requestFocus();
		if (trapsSection.getVisibility() == View.GONE){
			trapsSection.setVisibility(View.VISIBLE);
			trapsArrow.setText("\u25B2");
		}
		else {
			trapsSection.setVisibility(View.GONE);
			trapsArrow.setText("\u25BC");
		}
	}

	/**
	 * Same toggle for the NPCs section.
	 */
	public void toggleNPCsSection(){
		scroll.requestFocus();
		if (npcsSection.getVisibility() == View.GONE){
			npcsSection.setVisibility(View.VISIBLE);
			npcsArrow.setText("\u25B2");
		}
		else {
			npcsSection.setVisibility(View.GONE);
			npcsArrow.setText("\u25BC");
		}
	}

	/**
	 * Same toggle for the treasure section.
	 */
	public void toggleTresureSection(){
		scroll.requestFocus();
		if (treasureSection.getVisibility() == View.GONE){
			treasureSection.setVisibility(View.VISIBLE);
			treasureArrow.setText("\u25B2");
		}
		else {
			treasureSection.setVisibility(View.GONE);
			treasureArrow.setText("\u25BC");
		}
	}
	
	/**
	 * Opens the monster picker over the manager's full monster list with currentEncounter as its
	 * target; when the picker closes, the monster rows and totals are rebuilt from whatever it
	 * changed.
	 */
	public void showSelectMonsterDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SelectMonsterDialog monsterDialog = new SelectMonsterDialog();
		monsterDialog.monsters = manager.monsterList;
		monsterDialog.encounter = currentEncounter;

		monsterDialog.dismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				loadMonstersFromEncounter();
				updateTextViews();
			}
		};

		monsterDialog.show(fm, "monster_select_dialog");
	}
	
	/**
	 * Note picker; only the notes list is rebuilt afterwards, since notes play no part in the XP
	 * totals.
	 */
	public void showSelectNoteDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SelectNoteDialog noteDialog = new SelectNoteDialog();
		noteDialog.notes = manager.noteList;
		noteDialog.target = currentEncounter;
		noteDialog.dismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				loadNotesFromEncounter();
			}
		};
		
		noteDialog.show(fm, "select_note_dialog");
	}
	
	/**
	 * Trap picker, set up like the monster picker.
	 */
	public void showSelectTrapDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SelectTrapDialog trapDialog = new SelectTrapDialog();
		trapDialog.traps = manager.trapList;
		trapDialog.encounter = currentEncounter;

		trapDialog.dismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				loadTrapsFromEncounter();
				updateTextViews();
			}
		};

		trapDialog.show(fm, "trap_select_dialog");
	}
	
	/**
	 * NPC picker, set up like the monster picker.
	 */
	public void showSelectNPCDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SelectNPCDialog npcDialog = new SelectNPCDialog();
		npcDialog.npcs = manager.npcList;
		npcDialog.encounter = currentEncounter;

		npcDialog.dismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				loadNPCsFromEncounter();
				updateTextViews();
			}
		};

		npcDialog.show(fm, "npc_select_dialog");
	}
	
	/**
	 * Treasure picker; its target field is named holder rather than encounter.
	 */
	public void showSelectTreasureDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SelectTreasureDialog treasureDialog = new SelectTreasureDialog();
		treasureDialog.treasures = manager.treasureList;
		treasureDialog.holder = currentEncounter;

		treasureDialog.dismissListener = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				loadTreasureFromEncounter();
				updateTextViews();
			}
		};

		treasureDialog.show(fm, "treasure_select_dialog");
	}
	
	/**
	 * Lists the monsters by name with the list index as both item id and order, so the chosen id
	 * is the index to remove. Removal happens in the confirmation dialog's dismiss listener, which
	 * then rebuilds the rows and the totals.
	 */
	public void showRemoveMonsterPopup(View v){
		PopupMenu popup = new PopupMenu(getActivity(), v);
		for(int i = 0; i<currentEncounter.monsters.size(); i++)	popup.getMenu().add(Menu.NONE, i, i, currentEncounter.monsters.get(i).name);
		
		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
    		public boolean onMenuItemClick(MenuItem item){
				FragmentManager fm = getActivity().getSupportFragmentManager();
				SimpleTextDialog textDialog = new SimpleTextDialog();
				textDialog.textHeader = "Remove " + currentEncounter.monsters.get(item.getItemId()).name + "?";
				textDialog.positiveButtonText = "Remove";

				textDialog.dismissListener = new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						currentEncounter.removeMonster(item.getItemId());
						loadMonstersFromEncounter();
						updateTextViews();
					}
				};

				textDialog.show(fm, "remove_dialog");

    			return false;
    		}
    	});
        popup.show();
	}
	
	/**
	 * Same index-as-id popup for traps; this dismiss listener only rebuilds the trap rows.
	 */
	public void showRemoveTrapPopup(View v){
		PopupMenu popup = new PopupMenu(getActivity(), v);
		for(int i = 0; i<currentEncounter.traps.size(); i++) popup.getMenu().add(Menu.NONE, i, i, currentEncounter.traps.get(i).name);
				
		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
    		public boolean onMenuItemClick(MenuItem item){
				FragmentManager fm = getActivity().getSupportFragmentManager();
				SimpleTextDialog textDialog = new SimpleTextDialog();
				textDialog.textHeader = "Remove " + currentEncounter.traps.get(item.getItemId()).name + "?";
				textDialog.positiveButtonText = "Remove";

				textDialog.dismissListener = new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						currentEncounter.removeTrap(item.getItemId());
						loadTrapsFromEncounter();
					}
				};

				textDialog.show(fm, "remove_dialog");
    			return false;
    		}
    	});
        popup.show();
	}
	
	/**
	 * Same index-as-id popup for NPCs; this dismiss listener only rebuilds the NPC rows.
	 */
	public void showRemoveNPCPopup(View v){
		PopupMenu popup = new PopupMenu(getActivity(), v);
		for(int i = 0; i<currentEncounter.npcs.size(); i++) popup.getMenu().add(Menu.NONE, i, i, currentEncounter.npcs.get(i).name);
		
		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
    		public boolean onMenuItemClick(MenuItem item){
				FragmentManager fm = getActivity().getSupportFragmentManager();
				SimpleTextDialog textDialog = new SimpleTextDialog();
				textDialog.textHeader = "Remove " + currentEncounter.npcs.get(item.getItemId()).name + "?";
				textDialog.positiveButtonText = "Remove";

				textDialog.dismissListener = new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						currentEncounter.removeNPC(item.getItemId());
						loadNPCsFromEncounter();
					}
				};

				textDialog.show(fm, "remove_dialog");
    			return false;
    		}
    	});
        popup.show();
	}
	
	/**
	 * Treasure is removed by index as soon as its menu item is picked, with no confirmation
	 * dialog.
	 */
	public void showRemoveTreasurePopup(View v){
		PopupMenu popup = new PopupMenu(getActivity(), v);
		for(int i = 0; i<currentEncounter.treasures.size(); i++) popup.getMenu().add(Menu.NONE, i, i, currentEncounter.treasures.get(i).name);
		
		popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){
    		public boolean onMenuItemClick(MenuItem item){
    			// item.getItemId() returns an int, so this calls List.remove(int) and removes by
    			// position, not by object.
    			currentEncounter.treasures.remove(item.getItemId());
    			loadTreasureFromEncounter();
    			return false;
    		}
    	});
        popup.show();
	}
	
	/**
	 * Opens the monster editor at position -1 with currentEncounter as its target, then rebuilds
	 * monsters and totals when it closes; nothing opens when there is no manager.
	 */
	public void showMonsterEditDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();

		MonsterEditor monsterDialog = new MonsterEditor();
		if(manager != null){
			monsterDialog.setDataManager(manager,-1);
			monsterDialog.targetEncounter = currentEncounter;
			
			monsterDialog.dismissListener = new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					loadMonstersFromEncounter();
					updateTextViews();
				}
			};
		
			monsterDialog.show(fm, "monster_editor");
		}
	}

	/**
	 * Trap editor, opened at position -1 with currentEncounter as target, the same way as the
	 * monster editor.
	 */
	public void showTrapEditDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();

		TrapEditDialog trapDialog = new TrapEditDialog();
		if(manager != null){
			trapDialog.setDataManager(manager,-1);

			trapDialog.targetEncounter = currentEncounter;

			trapDialog.dismissListener = new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					loadTrapsFromEncounter();
					updateTextViews();
				}
			};

			trapDialog.show(fm, "trap_edit_dialog");
		}
	}

	/**
	 * NPCs are edited in PlayerEditDialog, opened at position -1 with the extra flag set to true
	 * and currentEncounter as target.
	 */
	public void showNPCEditDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();

		PlayerEditDialog playerDialog = new PlayerEditDialog();
		if(manager != null){
			playerDialog.setDataManager(manager,-1,true);
			playerDialog.targetEncounter = currentEncounter;

			playerDialog.dismissListener = new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					loadNPCsFromEncounter();
					updateTextViews();
				}
			};

			playerDialog.show(fm, "player_edit_dialog");
		}
	}

	/**
	 * Treasure editor, opened at position -1 with currentEncounter as target.
	 */
	public void showTreasureEditDialog(){
		FragmentManager fm = getActivity().getSupportFragmentManager();

		TreasureEditDialog treasureDialog = new TreasureEditDialog();
		if(manager != null){
			treasureDialog.setDataManager(manager,-1);
	
			treasureDialog.targetEncounter = currentEncounter;
	
			treasureDialog.dismissListener = new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					loadTreasureFromEncounter();
					updateTextViews();
				}
			};
	
			treasureDialog.show(fm, "treasure_edit_dialog");
		}
	}

	/**
	 * Must be called before the dialog is shown. For a valid position it builds a new Encounter or
	 * Location from the stored entry, so this dialog works on a separate object and saveEncounter
	 * later applies it back to the entry at the same position. An out-of-range position, such as
	 * -1, leaves currentEncounter as it was.
	 */
	public void setDataManager(DataManager manager, int positionInList, boolean isLocation){
		this.manager = manager;
		this.positionInList = positionInList;
		this.isLocation = isLocation;
		
		if(!isLocation){
			if(positionInList >= 0 && positionInList < manager.encounterList.size()) currentEncounter = new Encounter(manager.encounterList.get(positionInList));
		}
		else{
			if(positionInList >= 0 && positionInList < manager.locationList.size()) currentEncounter = new Location(manager.locationList.get(positionInList));
		}
	}

	 /**
	  * Replaces the edited object with a new Encounter built from the given one; only the monster
	  * rows are rebuilt, and only once onCreateDialog has created them.
	  */
	 public void setCurrentEncounter(Encounter encounter){
		 currentEncounter = new Encounter(encounter);
		 if(isDoneLoading) loadMonstersFromEncounter();
	 }
		
	 // A long press on a monster entry lets it be dragged up and down past its neighbours.
	 public View.OnTouchListener dragListener = new View.OnTouchListener() {
		 // pressDown covers the press until the first move; longTouch stays true for the rest of
		 // an armed drag.
		 boolean pressDown = false;
		 boolean longTouch = false;
		 long clock = 0;
		 // Net slots moved, negative for up; ACTION_UP applies this offset to the monster lists.
		 int framePositionMovement = 0;

		 @Override
		 public boolean onTouch(View v, MotionEvent event) {
			 switch (event.getAction()) {
			 	case MotionEvent.ACTION_DOWN:
					pressDown = true;
					longTouch = false;
					clock = System.currentTimeMillis();
				
					// Switches every row to margin positioning first, so moving one row's margin
					// does not shift the rows anchored below it.
					prepMonsterLayoutForDrag();
					
					frameHeight = v.getHeight();
					frameMargin = v.getTop();
					
					frameOffset = 0;
					framePositionMovement = 0;
					dy = (int) event.getRawY();
					
					
					// Row ids start at 1, so id-2 is the previous child and id the next;
					// getChildAt gives null past either end, which the move tests check for.
					above = monsterLayout.getChildAt(v.getId() - 2);
					below = monsterLayout.getChildAt(v.getId());
		 		 	break;
		 	case MotionEvent.ACTION_UP:
					pressDown = false;
					
					// Giving the container back WRAP_CONTENT undoes the fixed height set for the
					// drag. The dragged monster and its count move by the slots it passed, and the
					// list is then rebuilt from the encounter in that order.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					monsterLayout.setLayoutParams(params);
					// Moves the monster and its count together so both lists stay aligned. For
					// example, the row with id 3 (index 2) dragged up two slots gives a movement
					// of -2: index 2 is removed and re-inserted at 0. With no drag the movement is
					// 0, so the item goes back where it was.
					currentEncounter.monsters.add(v.getId() - 1 + framePositionMovement, currentEncounter.monsters.remove(v.getId() - 1));
					currentEncounter.numberOfMonsters.add(v.getId() - 1 + framePositionMovement, currentEncounter.numberOfMonsters.remove(v.getId() - 1));
					loadMonstersFromEncounter();
		 		 break;
			 case MotionEvent.ACTION_MOVE:
				 	// Example: the first move arriving 600 ms after the press starts the drag; one
				 	// at 300 ms does not, and the gesture is released.
				 	if(pressDown && (System.currentTimeMillis()-clock > 500)) longTouch = true;
					pressDown = false;
					
				 	if(longTouch){
					 	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
					 	int y = ((int) event.getRawY()) - dy;

					 	// The row is only moved while its top stays between 0 and the container
					 	// height minus its own height, so it cannot leave the pinned container.
					 	lp.topMargin = frameMargin + y;
					 	if(lp.topMargin >= 0 && lp.topMargin < (monsterLayout.getHeight() - frameHeight)) v.setLayoutParams(lp);
					 	// Adding frameOffset measures the drag from the row's current slot.
					 	// Example with 100 px rows: a drag of -60 passes half of the row above,
					 	// which then shifts down; frameOffset becomes 100, so the same finger
					 	// position now counts as +40.
					 	y = y + frameOffset;
					 	if(above != null && y * -2 > above.getHeight()){
					 		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)above.getLayoutParams();
					 		params2.topMargin = above.getTop() + frameHeight;
						 	above.setLayoutParams(params2);
						 	framePositionMovement -= 1;
						 	frameOffset += frameHeight;
						 	below = above;
						 	// above.getId()-1 is that row's child index, and index-1 the child
						 	// before it; when that would be the dragged row itself, index is
						 	// stepped once more to skip it.
						 	int index = above.getId()-1;
						 	if (index == v.getId()) index -= 1;
						 	above = monsterLayout.getChildAt(index-1);
					 	}
					 	else if(below != null && (y * 2) > below.getHeight()){
					 		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)below.getLayoutParams();
					 		params2.topMargin = below.getTop() - frameHeight;
						 	below.setLayoutParams(params2);
					 		framePositionMovement += 1;
						 	frameOffset -= frameHeight;
						 	above = below;
						 	// Mirror of the upward case: below.getId()+1 minus one is the child
						 	// after the old neighbour, again skipping the dragged row.
						 	int index = below.getId()+1;
						 	if (index == v.getId()) index += 1;
						 	below = monsterLayout.getChildAt(index-1);
					 	}
				 	}
		 		 break;
		 	}
			 // While the press is armed or a drag is running, the scroll view must not steal the
			 // gesture; returning the same flag keeps the later move and up events coming to this
			 // listener.
			 scroll.requestDisallowInterceptTouchEvent(longTouch || pressDown);

			return (longTouch || pressDown);
		
		 }
		
	 };

	/**
	 * Turns the stacked layout into absolute positions: each row gets a top margin equal to the
	 * summed heights above it, and its BELOW anchor is set to -1, an id no row uses since ids
	 * start at 1. The container is then fixed at the total height. Example: three 100 px rows get
	 * margins 0, 100 and 200 inside a 300 px container.
	 */
	public void prepMonsterLayoutForDrag() {
		 int margin = 0;
		 for(int i=0; i < monsterLayout.getChildCount(); i++){
		   RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monsterLayout.getChildAt(i).getLayoutParams();
		   params.addRule(RelativeLayout.BELOW,-1);
		   params.topMargin = margin;
		   margin += monsterLayout.getChildAt(i).getHeight();
		 }
		 LinearLayout.LayoutParams total = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margin);
		 monsterLayout.setLayoutParams(total);
	 }
	
	/**
	 * Rebuilds every monster row from currentEncounter in list order, giving row i the id i+1 and
	 * anchoring it below the previous row. The drag listener and updateEncounterFromMonsterEntries
	 * both depend on this link between child index, id and list index. The remove button is shown
	 * only when at least one row was added.
	 */
	public void loadMonstersFromEncounter(){
		scroll.requestFocus();
		MonsterIndexEntry previous = null;
		monsterLayout.removeAllViews();
		removeMonsterButton.setVisibility(View.GONE);
		for(int i = 0; i<currentEncounter.monsters.size(); i++){
			final MonsterIndexEntry entry = new MonsterIndexEntry(getActivity());
			entry.setId(i+1);
			entry.setEncounterType(2);
			entry.setTextFromMonster(currentEncounter.monsters.get(i));
			// The count is set before the watcher is attached, so filling the row does not trigger
			// an update back into the encounter.
			entry.setNumber(currentEncounter.numberOfMonsters.get(i));
			entry.setOnTouchListener(dragListener);
			entry.editNumber.addTextChangedListener(new TextWatcher(){
			    @Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			    @Override
				public void onTextChanged(CharSequence s, int start, int before, int count){}
			    @Override
				public void afterTextChanged(Editable s){
			    	try{
			    		Integer.parseInt(s.toString());
			    	}
			    	catch(Exception e){}
		        	// Every edit to a count copies all row counts back into the encounter and
		        	// recomputes the totals.
		        	updateEncounterFromMonsterEntries();
			    }
			});

			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			if(previous != null) relativeParams.addRule(RelativeLayout.BELOW, previous.getId());
			monsterLayout.addView(entry,relativeParams);
			
			if(monsterLayout.getChildCount() > 0) removeMonsterButton.setVisibility(View.VISIBLE);
			else removeMonsterButton.setVisibility(View.GONE);
			
			previous = entry;
		}
	}
	
	/**
	 * Rebuilds the trap rows in list order, so child index i matches trap index i for
	 * updateEncounterFromTrapEntries.
	 */
	public void loadTrapsFromEncounter(){
		scroll.requestFocus();
		trapsLayout.removeAllViews();
		removeTrapButton.setVisibility(View.GONE);
		for(int i = 0; i<currentEncounter.traps.size(); i++){
			TrapIndexEntry entry = new TrapIndexEntry(getActivity());
			entry.setTrap(currentEncounter.traps.get(i));
			entry.setEncounterType(2);
			entry.setNumber(currentEncounter.numberOfTraps.get(i));
			entry.editNumber.addTextChangedListener(new TextWatcher(){
			    @Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			    @Override
				public void onTextChanged(CharSequence s, int start, int before, int count){}
			    @Override
				public void afterTextChanged(Editable s){
			    	try{
			    		Integer.parseInt(s.toString());
			    	}
			    	catch(Exception e){}
		        	updateEncounterFromTrapEntries();
			    }
			});

			trapsLayout.addView(entry);
			if(trapsLayout.getChildCount() > 0) removeTrapButton.setVisibility(View.VISIBLE);
			else removeTrapButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the NPC rows in list order, so child index i matches NPC index i for
	 * updateEncounterFromNPCEntries.
	 */
	public void loadNPCsFromEncounter(){
		scroll.requestFocus();
		npcsLayout.removeAllViews();
		removeNPCButton.setVisibility(View.GONE);
		for(int i = 0; i<currentEncounter.npcs.size(); i++){
			NPCIndexEntry entry = new NPCIndexEntry(getActivity());
			entry.setNPC(currentEncounter.npcs.get(i));
			entry.setEncounterType(2);
			entry.setNumber(currentEncounter.numberOfNPCs.get(i));
			entry.editNumber.addTextChangedListener(new TextWatcher(){
			    @Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			    @Override
				public void onTextChanged(CharSequence s, int start, int before, int count){}
			    @Override
				public void afterTextChanged(Editable s){
			    	try{
			    		Integer.parseInt(s.toString());
			    	}
			    	catch(Exception e){}
		        	updateEncounterFromNPCEntries();
			    }
			});

			npcsLayout.addView(entry);
			if(npcsLayout.getChildCount() > 0) removeNPCButton.setVisibility(View.VISIBLE);
			else removeNPCButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Treasure rows have no count field, so no watcher is attached.
	 */
	public void loadTreasureFromEncounter(){
		scroll.requestFocus();
		treasureLayout.removeAllViews();
		removeTreasureButton.setVisibility(View.GONE);
		for(int i = 0; i<currentEncounter.treasures.size(); i++){
			TreasureIndexEntry entry = new TreasureIndexEntry(getActivity());
			entry.setTreasure(currentEncounter.treasures.get(i));

			treasureLayout.addView(entry);
			if(treasureLayout.getChildCount() > 0) removeTreasureButton.setVisibility(View.VISIBLE);
			else removeTreasureButton.setVisibility(View.GONE);		}
	}
	
	/**
	 * Each note row captures its list position; its button removes that note and rebuilds the
	 * list, which gives the remaining rows new positions.
	 */
	public void loadNotesFromEncounter(){
		scroll.requestFocus();
		notesLayout.removeAllViews();
		for(int i = 0; i<currentEncounter.notes.size(); i++){
			NotesEntry entry = new NotesEntry(getActivity());
			entry.setNote(currentEncounter.notes.get(i));
			entry.notePosition = i;
			final int position = i;
			entry.buttonClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v){
					currentEncounter.notes.remove(position);
	 				loadNotesFromEncounter();
				}
			};
			
			notesLayout.addView(entry);
		}
	}
	
	/**
	 * Builds one party row per level of the enabled players, highest level first. Levels above 20
	 * are counted as 20, and levels below 1 are left out.
	 */
	public void loadPlayerLevelsFromPlayerList(){
		// levels[k] counts enabled players at level k+1; a player at level 25 lands in levels[19],
		// so three enabled players at levels 3, 3 and 5 give the rows (5, 1) and (3, 2).
		int[] levels = new int[20];
		List<Player> currentPlayers = manager.campaignPlayerList;
		
		for(int i = 0; i < currentPlayers.size(); i++){
			if(!currentPlayers.get(i).enabled) continue;
			int lvl = currentPlayers.get(i).level-1;
			if(lvl >=0 && lvl < 20) levels[lvl] += 1;
			else if (lvl >= 20) levels[19] += 1;
			
		}
		
		partySettingsLayout.removeAllViews();

		for(int i = 20; i>0; i--){
			if(levels[i-1] > 0){
				addPlayerLevelEntry(i,levels[i-1]);
			}
		}
	}
	
	/**
	 * The row's watcher calls updateTextViews, so editing a level or count recomputes the
	 * thresholds and the multiplier at once.
	 */
	public void addPlayerLevelEntry(int level, int count){
		scroll.requestFocus();
		PlayerLevelCountEntry entry = new PlayerLevelCountEntry(getActivity());
		entry.setLevel(level);
		entry.setCount(count);
		entry.editTextListener = new TextWatcher(){
		    @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		    @Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		    @Override
			public void afterTextChanged(Editable s){
		    	updateTextViews();
		    }
		};
		partySettingsLayout.addView(entry);

	}
	
	/**
	 * Writes each row's number into numberOfMonsters at the same index, which relies on the rows
	 * being in list order as loadMonstersFromEncounter builds them.
	 */
	public void updateEncounterFromMonsterEntries(){
		for(int i = 0; i<monsterLayout.getChildCount(); i++){
			MonsterIndexEntry entry = (MonsterIndexEntry)monsterLayout.getChildAt(i);
			currentEncounter.numberOfMonsters.set(i,entry.getEditNumber());
		}
		updateTextViews();
	}
	
	public void updateEncounterFromTrapEntries(){
		for(int i = 0; i<trapsLayout.getChildCount(); i++){
			TrapIndexEntry entry = (TrapIndexEntry)trapsLayout.getChildAt(i);
			currentEncounter.numberOfTraps.set(i,entry.getEditNumber());
		}
		updateTextViews();
	}
	
	public void updateEncounterFromNPCEntries(){
		for(int i = 0; i<npcsLayout.getChildCount(); i++){
			NPCIndexEntry entry = (NPCIndexEntry)npcsLayout.getChildAt(i);
			currentEncounter.numberOfNPCs.set(i,entry.getEditNumber());
		}
		updateTextViews();
	}
	
	/**
	 * Adds up, for each monster, the XP that ChallengeRating.experience gives for its challenge
	 * rating times its count; for example, 3 of a monster worth 100 and 1 worth 450 give 750.
	 */
	public void calculateTotalMonsterExperience(){
		int xp = 0;
		for(int i = 0; i < currentEncounter.monsters.size(); i++){
			int experience = ChallengeRating.experience(currentEncounter.monsters.get(i).challengeRating);
			xp += currentEncounter.numberOfMonsters.get(i) * experience; 
		}
		subtotalXP = xp;
	}
	
	/**
	 * Starts all four sums from zero each time and adds threshold times count for every party row;
	 * the lookup uses level minus one, so levels must lie from 1 to 20. Example: two level-1 rows
	 * of count 2 and one level-3 row of count 1 give easy 25*2 + 75 = 125.
	 */
	public void calculateExperienceRanges(){
		experienceRanges[0] = 0;
		experienceRanges[1] = 0;
		experienceRanges[2] = 0;
		experienceRanges[3] = 0;
		for(int i = 0; i < partySettingsLayout.getChildCount(); i++){
			PlayerLevelCountEntry entry = (PlayerLevelCountEntry)partySettingsLayout.getChildAt(i);
			int level = entry.getLevel()-1;
			int count = entry.getCount();
			experienceRanges[0] += easyEncounterDifficulty[level] * count;
			experienceRanges[1] += mediumEncounterDifficulty[level] * count;
			experienceRanges[2] += hardEncounterDifficulty[level] * count;
			experienceRanges[3] += deadlyEncounterDifficulty[level] * count;
		}
		
		easy.setText(Integer.toString(experienceRanges[0]));
		medium.setText(Integer.toString(experienceRanges[1]));
		hard.setText(Integer.toString(experienceRanges[2]));
		deadly.setText(Integer.toString(experienceRanges[3]));
	}
		
	/**
	 * Picks a range from the total monster count, shifts it one step up for fewer than 3 players
	 * or one step down for more than 5, and stores the multiplier for that range. Example: 4
	 * monsters give range 3; with 2 players it becomes 4, so the multiplier is 2.5. The range
	 * stays between 0 and 7, which matches the eight multiplier entries.
	 */
	public void calculatePartyMultiplier(){
		int party = 0;
		int monsters = 0;
		int range = 1;
		for(int i = 0; i < partySettingsLayout.getChildCount(); i++){
			PlayerLevelCountEntry entry = (PlayerLevelCountEntry)partySettingsLayout.getChildAt(i);
			party += entry.getCount();
		}
		for(int i = 0; i < currentEncounter.numberOfMonsters.size(); i++) monsters += currentEncounter.numberOfMonsters.get(i);
		
		for(int i = 2; i < 7; i++){
			// Adding 7 to i ends the loop at the first size threshold the count does not reach.
			if (monsters >= encounterSizeRanges[i]) range = i;
			else i += 7;
		}
		if (party < 3) range += 1;
		else if (party > 5) range -= 1;

		multiplier.setText(multiplierToString(range));
		experienceMultiplier = encounterMultiplier[range];
	}
	
	/**
	 * With any XP, easy is the default band and the highest threshold the total reaches from
	 * medium up replaces it; with 0 XP no band is highlighted. Example: thresholds 200, 400, 600
	 * and 800 and a total of 500 select medium.
	 */
	public void highlightCurrentRange(){
		int select = 0;
		if (totalXP > 0){
			for(int i = 1; i < 4; i++){
				if (totalXP >= experienceRanges[i]) select = i;
				else i += 4;
			}
		}
		else select = -1; 
		
		if(select == 0) easyLayout.setBackgroundResource(R.drawable.experience_background);
		else easyLayout.setBackgroundResource(0);
		if(select == 1) mediumLayout.setBackgroundResource(R.drawable.experience_background);
		else mediumLayout.setBackgroundResource(0);
		if(select == 2) hardLayout.setBackgroundResource(R.drawable.experience_background);
		else hardLayout.setBackgroundResource(0);
		if(select == 3) deadlyLayout.setBackgroundResource(R.drawable.experience_background);
		else deadlyLayout.setBackgroundResource(0);
	}
	
	/**
	 * The order matters: the subtotal and multiplier must be up to date before the total is worked
	 * out, and the thresholds before the band is highlighted.
	 */
	public void updateTextViews(){
		calculateTotalMonsterExperience();
		calculatePartyMultiplier();
		calculateExperienceRanges();
		
		// Example: a subtotal of 450 with a multiplier of 1.5 rounds to a total of 675.
		totalXP = Math.round(subtotalXP*experienceMultiplier);

		subtotal.setText(Integer.toString(subtotalXP));
		// Replaces the text calculatePartyMultiplier set with the multiplier looked up from the
		// table.
		multiplier.setText(multiplierToString(experienceMultiplier));
		total.setText(Integer.toString(totalXP));
		
		highlightCurrentRange();
	}
	
	/**
	 * Takes the name and type from the fields, then either inserts the object or updates the
	 * stored entry. A negative dataId marks an item not yet in the table; otherwise the entry at
	 * positionInList is updated in place, so that position must still point at the item being
	 * edited. The dialog closes either way, even without a manager.
	 */
	public void saveEncounter(){
		currentEncounter.name = name.getText().toString();
		currentEncounter.type = type.getText().toString();

		if (manager != null) {
			if(!isLocation){
				if(currentEncounter.dataId < 0) {
					manager.insertNewEncounterIntoTable(currentEncounter);
					if (targetAdventure != null) targetAdventure.addEncounter(currentEncounter);
				}
				else {
					// The note links are updated from the old entry before that entry is
					// overwritten with the edited values.
					manager.updateNoteLinks(currentEncounter, manager.encounterList.get(positionInList), 2);
					manager.encounterList.get(positionInList).updateEncounterWithEncounter(currentEncounter);
					manager.updateEncounterTableEntry(manager.encounterList.get(positionInList));
				}
			}
			else{
				// Location edits are saved through a new Location built from the edited object,
				// with the same insert-or-update split as encounters.
				Location currentLocation = new Location(currentEncounter);
				if(currentLocation.dataId < 0) {
					manager.insertNewLocationIntoTable(currentLocation);
					if (targetAdventure != null) targetAdventure.addLocation(currentLocation);
				}
				else {
					manager.updateNoteLinks(currentLocation, manager.locationList.get(positionInList), 8);
					manager.locationList.get(positionInList).updateLocationWithLocation(currentLocation);
					manager.updateLocationTableEntry(manager.locationList.get(positionInList));
				}
			}
		}
		dismiss();
	}
	
	 /**
	  * Hides the soft keyboard on the activity window, which can stay open after editing the name
	  * or a count, then forwards the dismissal to the opener's listener.
	  */
	 @Override
	 public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// This cast assumes the dialog is hosted by MainActivity; getActivity() can be null if the
		// fragment has already been detached, hence the check.
		MainActivity main = (MainActivity)getActivity();

		if (main != null) { 
			InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	    
	    if(dismissListener != null) dismissListener.onDismiss(dialog);
	 }

	/**
	 * Formats with at most one decimal place and a leading "x", so 1.5 becomes "x1.5", 2 becomes
	 * "x2" and 0.5 becomes "x0.5".
	 */
	public String multiplierToString(float value){
		return "x" + new DecimalFormat("0.#").format(value);
	}
}
