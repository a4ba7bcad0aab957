/*
 * Edits one Player or NPC in a form dialog and saves it through a DataManager. setDataManager is
 * called before the dialog is shown: it records the list position and NPC flag and builds
 * currentMonster from the stored entry. onCreateDialog inflates the form, wires the listeners and
 * creates a blank Player or NPC when no entry was loaded, then fills every field through
 * updateTextFields. The action, note, bonus and CR sub-dialogs change currentMonster's lists
 * directly, and their dismiss listeners rebuild the matching rows. Save copies the form into
 * currentMonster with setCurrentMonsterStats, then either inserts it or syncs its actions, notes
 * and table entry with the stored version.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PlayerEditDialog extends DialogFragment{

	ScrollView scroll;
	TextView title;
	EditText name;
	AutoCompleteTextView size;
	AutoCompleteTextView type;
	AutoCompleteTextView subtype;
	AutoCompleteTextView alignment;
	EditText armorClass;
	EditText hitPoints;
	/**
	 * Six fixed hit-dice rows, matching the six-slot arrays below. Only the first numberOfHitDice
	 * rows are read back on save.
	 */
	LinearLayout[] hitDiceLayouts = new LinearLayout[6];
	EditText[] hitDiceSize = new EditText[6];
	EditText[] hitDiceNumber = new EditText[6];
	ImageButton addHitDiceButton;
	EditText speed;
	/**
	 * One field per ability score, indexed 0 to 5. The initiative button reads index 1.
	 */
	EditText[] abilityScores = new EditText[6];
	EditText saves;
	Button editSavesButton;
	EditText skills;
	Button editSkillsButton;
	AutoCompleteTextView damageVulnerabilities;
	AutoCompleteTextView damageResistances;
	AutoCompleteTextView damageImmunities;
	AutoCompleteTextView conditionImmunities;
	EditText senses;
	AutoCompleteTextView languages;
	AutoCompleteTextView challengeRating;
	Button calculateCRButton;
	Button dexButton;
	Button specialAbilitiesButton;
	Button actionsButton;
	Button reactionsButton;
	Button legendaryActionsButton;
	LinearLayout specialAbilitiesLayout;
	LinearLayout actionsLayout;
	LinearLayout reactionsLayout;
	LinearLayout legendaryActionsLayout;
	
	RadioButton advancedRadio, simpleRadio;
	RadioGroup playerModeRadioGroup;
	Button xpButton;
	LinearLayout advancedOneLayout, advancedTwoLayout;
	EditText classInfo, level, experience, initiative;
	
	RelativeLayout notesHeader;
	LinearLayout notesSection, notesLayout;
	Button addNoteButton;
	TextView notesArrow;
	
	/**
	 * The entry being edited. It is declared as Player but holds an NPC when isNPC is set, because
	 * the code assigns an NPC to it. Every sub-dialog and rebuild method works on this object.
	 */
	Player currentMonster;
	/**
	 * When set, a newly created NPC is added to this encounter with a count of 1 as it is saved.
	 * It is not used when an existing NPC is updated.
	 */
	Encounter targetEncounter;
	DataManager manager;
	/**
	 * Index into the manager's playerList or npcList. -1 means no stored entry. saveMonster uses
	 * it as an index when it updates an existing entry, so it must be valid in that case.
	 */
	int positionInList = -1;
	/**
	 * Chooses the list in the manager, the class created for a new entry, the title word and the
	 * save branch.
	 */
	boolean isNPC = false;
	/**
	 * Number of visible hit-dice rows. It starts at 1, so the first click on the add button
	 * reveals row index 1. It is capped at 6 by that button and reset by updateTextFields.
	 */
	int numberOfHitDice = 1;
	
	/**
	 * Optional callback that onDismiss calls after it hides the keyboard, so the caller can
	 * refresh its own views.
	 */
	DialogInterface.OnDismissListener dismissListener;
	
	/**
	 * Fixed suggestion lists for the auto-complete fields. Users may still type any text, and
	 * setCurrentMonsterStats stores it as typed.
	 */
	String[] monsterSizes = new String[] {
			"Tiny","Small","Medium","Large","Huge","Gargantuan"};
	String[] monsterTypes = new String[] {
			"Aberration","Beast","Celestial","Construct","Dragon","Elemental","Fey",
			"Fiend","Giant","Humanoid","Monstrosity","Ooze","Plant","Undead"};
	String[] monsterSubtypes = new String[] {
			"Aarakocra","Goblinoid","Bullywug","Demon","Shapechanger","Devil",
			"Dwarf","Elf","Titan","Gith","Gnoll","Gnome","Grimlock","Human","Kenku",
			"Kobold","Kuo-toa","Lizardfolk","Merfolk","Orc","Quaggoth","Sahuagin",
			"Thri-kreen","Troglodyte","Yuan-ti","Yugoloth"};
	String[] monsterAlignments = new String[] {
			"Chaotic Evil","Chaotic Good","Chaotic Neutral","Lawful Evil",
			"Lawful Good","Lawful Neutral","Neutral","Neutral Evil","Neutral Good",
			"Unaligned"};
	String[] damageTypes = new String[] {
			"Acid","Bludgeoning","Cold","Fire","Force","Lightning","Necrotic",
			"Piercing","Poison","Psychic","Radiant","Slashing","Thunder"};
	String[] conditionTypes = new String[] {
			"Blinded","Charmed","Deafened","Frightened","Grappled","Incapacitated",
			"Invisible","Paralyzed","Petrified","Poisoned","Prone","Restrained",
			"Stunned","Unconscious"};
	/**
	 * Suggestions for challenge rating. Whole numbers are typed directly, and getCRCode turns the
	 * text into a code.
	 */
	String[] challengeRatingFractions = new String[] {
			"1/8", "1/4", "1/2", "1"};
	String[] languageList = new String[] {
			"Abyssal","Celestial","Common","Deep Speech","Draconic","Dwarvish",
			"Elvish","Giant","Goblin","Halfling","Infernal","Orc","Primordial",
			"Sylvan","Undercommon"};
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds an AlertDialog around a custom layout, so Save and Cancel come from the builder
		// and not from the layout.
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
   		
   		LayoutInflater inflater = getActivity().getLayoutInflater();
   		
    	// Inflated with a null root because the AlertDialog provides the container once setView is
    	// called.
    	View view = inflater.inflate(R.layout.player_edit_dialog, null);
    	alert_dial.setView(view);
    	
    	scroll = (ScrollView) view.findViewById(R.id.player_edit_scrollView);
    	title = (TextView) view.findViewById(R.id.title_textView);
    	name = (EditText) view.findViewById(R.id.name_editText);
    	size = (AutoCompleteTextView) view.findViewById(R.id.size_editText);
    	type = (AutoCompleteTextView) view.findViewById(R.id.type_editText);
    	subtype = (AutoCompleteTextView) view.findViewById(R.id.subtype_editText);
    	alignment = (AutoCompleteTextView) view.findViewById(R.id.alignment_editText);
    	armorClass = (EditText) view.findViewById(R.id.armor_class_editText);
    	hitPoints = (EditText) view.findViewById(R.id.hit_points_editText);
    	// Looks up the numbered view ids by name for the six hit-dice rows and the six ability
    	// scores. For example, i = 2 resolves "hit_die2_layout", "hit_dice_number2_editText",
    	// "hit_dice_size2_editText" and "ability_score2_editText".
    	for(int i=0; i<6; i++){
        	int resID = getResources().getIdentifier("hit_die" + Integer.toString(i) + "_layout", "id", getActivity().getPackageName());
        	hitDiceLayouts[i] = (LinearLayout) view.findViewById(resID);
        	resID = getResources().getIdentifier("hit_dice_number" + Integer.toString(i) + "_editText", "id", getActivity().getPackageName());
        	hitDiceNumber[i] = (EditText) view.findViewById(resID);
        	resID = getResources().getIdentifier("hit_dice_size" + Integer.toString(i) + "_editText", "id", getActivity().getPackageName());
        	hitDiceSize[i] = (EditText) view.findViewById(resID);
        	resID = getResources().getIdentifier("ability_score" + Integer.toString(i) + "_editText", "id", getActivity().getPackageName());
        	abilityScores[i] = (EditText) view.findViewById(resID);
    	}
    	addHitDiceButton = (ImageButton) view.findViewById(R.id.addHitDieButton);
    	speed = (EditText) view.findViewById(R.id.speed_editText);
    	saves = (EditText) view.findViewById(R.id.saves_editText);
    	editSavesButton = (Button) view.findViewById(R.id.edit_saves_button);
    	skills = (EditText) view.findViewById(R.id.skills_editText);
    	editSkillsButton = (Button) view.findViewById(R.id.edit_skills_button);
    	damageVulnerabilities = (AutoCompleteTextView) view.findViewById(R.id.damage_vulnerabilities_editText);
    	damageResistances = (AutoCompleteTextView) view.findViewById(R.id.damage_resistances_editText);
    	damageImmunities = (AutoCompleteTextView) view.findViewById(R.id.damage_immunities_editText);
    	conditionImmunities = (AutoCompleteTextView) view.findViewById(R.id.condition_immunities_editText);
    	senses = (EditText) view.findViewById(R.id.senses_editText);
    	languages = (AutoCompleteTextView) view.findViewById(R.id.languages_editText);
    	challengeRating = (AutoCompleteTextView) view.findViewById(R.id.cr_editText);
    	calculateCRButton = (Button) view.findViewById(R.id.calculate_cr_button);
    	dexButton = (Button) view.findViewById(R.id.initiative_dex_button);
    	specialAbilitiesButton = (Button) view.findViewById(R.id.add_special_ability_button);
    	actionsButton = (Button) view.findViewById(R.id.add_action_button);
    	reactionsButton = (Button) view.findViewById(R.id.add_reaction_button);
    	legendaryActionsButton = (Button) view.findViewById(R.id.add_legendary_action_button);
    	specialAbilitiesLayout = (LinearLayout) view.findViewById(R.id.special_abilities_layout);
    	actionsLayout = (LinearLayout) view.findViewById(R.id.actions_layout);
    	reactionsLayout = (LinearLayout) view.findViewById(R.id.reactions_layout);
    	legendaryActionsLayout = (LinearLayout) view.findViewById(R.id.legendary_actions_layout);
    	
    	/*Advanced Settings Views*/
    	simpleRadio = (RadioButton) view.findViewById(R.id.simple_radioButton);
    	advancedRadio = (RadioButton) view.findViewById(R.id.advanced_radioButton);
    	playerModeRadioGroup = (RadioGroup) view.findViewById(R.id.player_mode_radioGroup);
    	advancedOneLayout = (LinearLayout) view.findViewById(R.id.advanced_one_layout);
    	advancedTwoLayout = (LinearLayout) view.findViewById(R.id.advanced_two_layout);
    	
    	/*Notes Section Views*/
    	notesSection = (LinearLayout) view.findViewById(R.id.notes_section_layout);
    	notesLayout = (LinearLayout) view.findViewById(R.id.notes_layout);
    	notesHeader = (RelativeLayout) view.findViewById(R.id.notes_header_layout);
    	addNoteButton = (Button) view.findViewById(R.id.add_note_button);
    	notesArrow = (TextView) view.findViewById(R.id.notes_arrow_textView);
    	
    	classInfo = (EditText) view.findViewById(R.id.class_editText);
    	level = (EditText) view.findViewById(R.id.level_editText);
    	experience = (EditText) view.findViewById(R.id.experience_editText);
    	initiative = (EditText) view.findViewById(R.id.initiative_editText);
    	xpButton = (Button) view.findViewById(R.id.level_from_xp_button);
    	
    	/*Properties*/
    	saves.setClickable(false);
    	skills.setClickable(false);
    	
    	
    	/*Listeners*/
    	simpleRadio.setChecked(true);
    	playerModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setAdvancedMode(advancedRadio.getId() == checkedId);
			}
    		
    	});
    	notesHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleNotesSection();
			}
		});
    	addNoteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Item ids 1 and 2 are the values tested in the click handler below.
				PopupMenu popup = new PopupMenu(getActivity(),v);
				popup.getMenu().add(0, 1, 1, "Add Note");
				popup.getMenu().add(0, 2, 2, "New Note");
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if(item.getItemId() == 1){
							showSelectNoteDialog();
						} else if (item.getItemId() == 2){
							// Adds a note to the entry being edited and rebuilds the notes list so
							// the new note appears at once.
							currentMonster.addNote();
							loadNotesFromPlayer();
						}
						return false;
					}
				});
				popup.show();
			}
		});
    	addHitDiceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Reveals the next hidden row. The check stops the index from going past the last
				// slot of the six-element arrays.
				if(numberOfHitDice<6){
					hitDiceLayouts[numberOfHitDice].setVisibility(View.VISIBLE);
					numberOfHitDice++;
				}
			}
		});
    	editSavesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is given the saves EditText as its update target. currentMonster is
				// always set by the end of onCreateDialog, so the null check does not skip it once
				// the dialog is shown.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				AbilityBonusDialog abilityDialog = new AbilityBonusDialog();
				// The saves flag tells the shared AbilityBonusDialog to work on saving throws; the
				// skills button below passes false.
				abilityDialog.saves = true;
				if(currentMonster != null){
					abilityDialog.monster = currentMonster;
					abilityDialog.update = saves;
				}
				abilityDialog.show(fm, "ability_bonus_dialog");
			}
		});
    	editSkillsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				AbilityBonusDialog abilityDialog = new AbilityBonusDialog();
				abilityDialog.saves = false;
				if(currentMonster != null){
					abilityDialog.monster = currentMonster;
					abilityDialog.update = skills;
				}
				abilityDialog.show(fm, "ability_bonus_dialog");
			}
		});
    	calculateCRButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// update currentMonster stats
				setCurrentMonsterStats();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				CalculateCRDialog calculateDialog = new CalculateCRDialog();
				calculateDialog.monster = currentMonster;
				calculateDialog.dismissListener = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The calculator may change CR, hit points and armor class on the entry
						// being edited, so those fields are refreshed from it when it closes.
						challengeRating.setText(currentMonster.getCRText());
						hitPoints.setText(Integer.toString(currentMonster.hitPoints));
						armorClass.setText(Integer.toString(currentMonster.armorClass));
					}
				};
				calculateDialog.show(fm, "calculate_cr_dialog");
			}
		});
    	
    	/*Button Listeners*/
    	dexButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the score at index 1 and writes value/2-5 using integer division. For
				// example, 14 gives 7-5 = 2, 9 gives 4-5 = -1, and an empty or invalid field
				// parses to 0 and gives -5.
				int value = safeParseInt(abilityScores[1].getText().toString());
				initiative.setText(Integer.toString(value/2-5));
			}
		});
    	xpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calculateLevelFromXP();
			}
		});
    	specialAbilitiesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Position -1 asks ActionEditDialog for a new entry; setTitleByCode receives
				// position<0 to tell new from edit.
				showSpecialAbilityEditDialog(-1);
			}
		});
    	actionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showActionEditDialog(-1);
			}
		});
    	reactionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showReactionEditDialog(-1);
			}
		});
    	legendaryActionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLegendaryActionEditDialog(-1);
			}
		});
    	
    	/*AutoCompleteTextView Adapters*/
    	ArrayAdapter<String> sizeAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, monsterSizes);
    	// A threshold of 1 shows suggestions after one typed character. The touch listener also
    	// opens the full list when the finger lifts.
    	size.setAdapter(sizeAdapter);
    	size.setThreshold(1);
    	size.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK removes the pointer-index bits, so the test matches ACTION_UP
				// whatever pointer index the event carries.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					size.showDropDown();
				}
				// Returning false lets the field still handle the touch as usual, for example
				// taking focus and placing the cursor.
				return false;
			}
		});
    	ArrayAdapter<String> typeAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, monsterTypes);
    	type.setAdapter(typeAdapter);
    	type.setThreshold(1);
    	type.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					type.showDropDown();
				}
				return false;
			}
		});
    	ArrayAdapter<String> subtypeAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, monsterSubtypes);
    	subtype.setAdapter(subtypeAdapter);
    	subtype.setThreshold(1);
    	subtype.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					subtype.showDropDown();
				}
				return false;
			}
		});
    	ArrayAdapter<String> alignmentAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, monsterAlignments);
    	alignment.setAdapter(alignmentAdapter);
    	alignment.setThreshold(1);
    	alignment.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					alignment.showDropDown();
				}
				return false;
			}
		});
    	// One adapter is shared by the vulnerability, resistance and immunity fields, since all
    	// three suggest the same damage types.
    	ArrayAdapter<String> damageTypesAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, damageTypes);
    	damageVulnerabilities.setAdapter(damageTypesAdapter);
    	damageVulnerabilities.setThreshold(1);
    	damageVulnerabilities.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					damageVulnerabilities.showDropDown();
				}
				return false;
			}
		});
    	damageResistances.setAdapter(damageTypesAdapter);
    	damageResistances.setThreshold(1);
    	damageResistances.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					damageResistances.showDropDown();
				}
				return false;
			}
		});
    	damageImmunities.setAdapter(damageTypesAdapter);
    	damageImmunities.setThreshold(1);
    	damageImmunities.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					damageImmunities.showDropDown();
				}
				return false;
			}
		});
    	ArrayAdapter<String> conditionTypesAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, conditionTypes);
    	conditionImmunities.setAdapter(conditionTypesAdapter);
    	conditionImmunities.setThreshold(1);
    	conditionImmunities.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					conditionImmunities.showDropDown();
				}
				return false;
			}
		});
    	ArrayAdapter<String> languageListAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, languageList);
    	languages.setAdapter(languageListAdapter);
    	languages.setThreshold(1);
    	languages.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					languages.showDropDown();
				}
				return false;
			}
		});
    	ArrayAdapter<String> challengeRatingFractionsAdapter = 
    			new ArrayAdapter<String>(getActivity(),
    					android.R.layout.simple_dropdown_item_1line, challengeRatingFractions);
    	// Unlike the other auto-complete fields, challenge rating has no touch listener, so its
    	// list appears only after typing.
    	challengeRating.setAdapter(challengeRatingFractionsAdapter);
    	challengeRating.setThreshold(1);
    	
    	
		// The title is built from two words. For example, a new NPC shows "New NPC" and a loaded
		// player shows "Edit Player".
		String edit = "Edit ", typeName = "Player";
    	if(isNPC){
    		typeName = "NPC";
    	}
    	// currentMonster is still null here when setDataManager was not called or its position was
    	// out of range, so a blank entry of the right class is made.
    	if(currentMonster==null){
    		if(!isNPC){
    			currentMonster = new Player();
    		} else {
    			currentMonster = new NPC();
    		}
    		edit = "New ";
    	}
    	title.setText(edit + typeName);
    	// Runs after every view and listener is set up, because it also rebuilds the action and
    	// note rows, whose entries call back into this fragment.
    	updateTextFields();
    	
    	alert_dial.setPositiveButton("Save",new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which){
	    		// The builder's button closes the dialog after this handler, so onDismiss runs
	    		// after saving.
	    		saveMonster();
	    	}
	    });
    	
    	alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which){
    			cancelMonster();
	        }
    	});
    	
    	Dialog dialog = alert_dial.create();
    	// Keeps the keyboard hidden when the dialog first opens, even though the form starts with
    	// editable fields.
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	return dialog;
	}
	
	/**
	 * Shows or hides both advanced layouts together. Their fields are still read on save while
	 * hidden.
	 */
	public void setAdvancedMode(boolean advancedMode){
		if(advancedMode){
			advancedOneLayout.setVisibility(View.VISIBLE);
			advancedTwoLayout.setVisibility(View.VISIBLE);
		} else {
			advancedOneLayout.setVisibility(View.GONE);
			advancedTwoLayout.setVisibility(View.GONE);
		}
	}
	
	public void toggleNotesSection(){
		// Focus is moved to the scroll view before the section is shown or hidden, away from any
		// edit field.
		scroll.requestFocus();
		if(notesSection.getVisibility() == View.GONE){
			notesSection.setVisibility(View.VISIBLE);
			// The arrow glyph is swapped to match the new state of the section.
			notesArrow.setText("\u25b2");
		} else {
			notesSection.setVisibility(View.GONE);
			notesArrow.setText("\u25bc");
		}
	}
	
	/**
	 * The four show methods differ only in which list of currentMonster they pass and in the title
	 * code 0 to 3. ActionEditDialog edits that list at the given position, or adds to it for -1.
	 * On dismiss, the matching rows are rebuilt from the list.
	 */
	public void showSpecialAbilityEditDialog(final int position){
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.specialAbilities, position);
		actionDialog.setTitleByCode(0, position<0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				buildSpecialAbilityLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
	}
	
	public void showActionEditDialog(final int position){
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.actions, position);
		actionDialog.setTitleByCode(1, position<0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				buildActionLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
	}
	
	public void showReactionEditDialog(final int position){
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.reactions, position);
		actionDialog.setTitleByCode(2, position<0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				buildReactionLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
	}
	
	public void showLegendaryActionEditDialog(final int position){
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.legendaryActions, position);
		actionDialog.setTitleByCode(3, position<0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				buildLegendaryActionLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
	}
	
	public void showSelectNoteDialog(){
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final SelectNoteDialog noteDialog = new SelectNoteDialog();
		// Passes the manager's whole note list to choose from and currentMonster as the target.
		// The manager must be set, because its noteList is read here.
		noteDialog.notes = manager.noteList;
		noteDialog.target = currentMonster;
		noteDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadNotesFromPlayer();
			}
		};
		noteDialog.show(fm, "select_note_dialog");
	}
	
	/**
	 * Rebuilds the note rows from currentMonster.notes in order. Each row's button removes its
	 * note by captured index and then rebuilds, so the indices held by the rows always match the
	 * list.
	 */
	public void loadNotesFromPlayer(){
		scroll.requestFocus();
		notesLayout.removeAllViews();
		for(int i=0; i<currentMonster.notes.size(); i++){
			NotesEntry entry = new NotesEntry(getActivity());
			entry.setNote(currentMonster.notes.get(i));
			entry.notePosition = i;
			final int position = i;
			entry.buttonClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentMonster.notes.remove(position);
					loadNotesFromPlayer();
				}
			};
			notesLayout.addView(entry);
		}
	}
	
	public void updateTextFields(){
		name.setText(currentMonster.name);
    	size.setText(currentMonster.size);
    	type.setText(currentMonster.type);
    	subtype.setText(currentMonster.subtype);
    	alignment.setText(currentMonster.alignment);
    	armorClass.setText(Integer.toString(currentMonster.armorClass));
    	hitPoints.setText(Integer.toString(currentMonster.hitPoints));
    	// Shows at most six rows, one per die group. For example, three groups make rows 0 to 2
    	// visible and set numberOfHitDice to 3. With no groups the count keeps its previous value.
    	// Rows beyond the count are not hidden again here.
    	for(int i=0; i < currentMonster.hitDice.size() && i < 6; i++){
    		hitDiceLayouts[i].setVisibility(View.VISIBLE);
    		numberOfHitDice = i+1;
    		hitDiceNumber[i].setText(Integer.toString(currentMonster.hitDice.getDieNumber(i)));
    		hitDiceSize[i].setText(Integer.toString(currentMonster.hitDice.getDieSize(i)));
    	}
    	speed.setText(currentMonster.speed);
    	for(int i=0; i<6; i++){
    		// Each score is written as plain text; setCurrentMonsterStats parses the six fields
    		// back in the same order.
    		abilityScores[i].setText(Integer.toString(currentMonster.abilityScores[i]));
    	}
    	saves.setText(currentMonster.getSavesText());
    	skills.setText(currentMonster.getSkillsText());
    	damageVulnerabilities.setText(currentMonster.damageVulnerability);
    	damageResistances.setText(currentMonster.damageResistance);
    	damageImmunities.setText(currentMonster.damageImmunity);
    	conditionImmunities.setText(currentMonster.conditionImmunity);
    	senses.setText(currentMonster.senses);
    	languages.setText(currentMonster.languages);
    	challengeRating.setText(currentMonster.getCRText());
    	classInfo.setText(currentMonster.classInfo);
    	level.setText(Integer.toString(currentMonster.level));
    	experience.setText(Integer.toString(currentMonster.experience));
    	initiative.setText(Integer.toString(currentMonster.initiativeModifier));
    	// Also reloads the notes, so one call refreshes every list built from currentMonster.
    	buildAllActionLayouts();
	}
	
	/**
	 * Called once the scalar fields are filled, so every row reflects the same currentMonster.
	 */
	public void buildAllActionLayouts(){
		buildSpecialAbilityLayout();
		buildActionLayout();
		buildReactionLayout();
		buildLegendaryActionLayout();
		loadNotesFromPlayer();
	}
	
	/**
	 * Clears and rebuilds one row per special ability. Menu id 1 edits, id 2 appends a copy and id
	 * 3 asks to remove. Every change calls this method again so each row's captured position stays
	 * aligned with the list.
	 */
	public void buildSpecialAbilityLayout(){
		scroll.requestFocus();
		specialAbilitiesLayout.removeAllViews();
		for(int i=0; i<currentMonster.specialAbilities.size(); i++){
			ActionEditorEntry entry = new ActionEditorEntry(getActivity());
			entry.setAction(currentMonster.specialAbilities.get(i));
			final int position = i;
			entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if(item.getItemId() == 1){
						showSpecialAbilityEditDialog(position);
					} else if (item.getItemId() == 2){
						// The copy is added at the end, so no existing row's position changes
						// before the rebuild.
						Action duplicate = new Action(currentMonster.specialAbilities.get(position));
						currentMonster.specialAbilities.add(duplicate);
						buildSpecialAbilityLayout();
					} else if (item.getItemId() == 3){
						FragmentManager fm = getActivity().getSupportFragmentManager();
						final SimpleTextDialog textDialog = new SimpleTextDialog();
						// The confirmation text names the entry, read by the captured position
						// while the rows are still in step with the list.
						textDialog.textHeader = "Remove " + currentMonster.specialAbilities.get(position).name + "?";
						textDialog.positiveButtonText = "Remove";
						textDialog.dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Runs only after the Remove button of the confirmation. The captured
								// index is still valid because every change rebuilds this layout.
								currentMonster.specialAbilities.remove(position);
								buildSpecialAbilityLayout();
							}
						};
						textDialog.show(fm,"remove_dialog");
					}
					return false;
				}
			};
			specialAbilitiesLayout.addView(entry);
		}
	}
	
	/**
	 * Same pattern as buildSpecialAbilityLayout, for currentMonster.actions: edit, append a copy
	 * or remove after confirmation, then rebuild.
	 */
	public void buildActionLayout(){
		scroll.requestFocus();
		actionsLayout.removeAllViews();
		for(int i=0; i<currentMonster.actions.size(); i++){
			ActionEditorEntry entry = new ActionEditorEntry(getActivity());
			entry.setAction(currentMonster.actions.get(i));
			final int position = i;
			entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if(item.getItemId() == 1){
						showActionEditDialog(position);
					} else if (item.getItemId() == 2){
						Action duplicate = new Action(currentMonster.actions.get(position));
						currentMonster.actions.add(duplicate);
						buildActionLayout();
					} else if (item.getItemId() == 3){
						FragmentManager fm = getActivity().getSupportFragmentManager();
						final SimpleTextDialog textDialog = new SimpleTextDialog();
						textDialog.textHeader = "Remove " + currentMonster.actions.get(position).name + "?";
						textDialog.positiveButtonText = "Remove";
						textDialog.dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Runs when the confirmation dialog's dismiss listener fires and
								// removes by the captured index. Rebuilding right after keeps the
								// remaining rows' indices current.
								currentMonster.actions.remove(position);
								buildActionLayout();
							}
						};
						textDialog.show(fm,"remove_dialog");
					}
					return false;
				}
			};
			actionsLayout.addView(entry);
		}
	}
	
	/**
	 * Same pattern as buildSpecialAbilityLayout, for currentMonster.reactions.
	 */
	public void buildReactionLayout(){
		scroll.requestFocus();
		reactionsLayout.removeAllViews();
		for(int i=0; i<currentMonster.reactions.size(); i++){
			ActionEditorEntry entry = new ActionEditorEntry(getActivity());
			entry.setAction(currentMonster.reactions.get(i));
			final int position = i;
			entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if(item.getItemId() == 1){
						showReactionEditDialog(position);
					} else if (item.getItemId() == 2){
						Action duplicate = new Action(currentMonster.reactions.get(position));
						currentMonster.reactions.add(duplicate);
						buildReactionLayout();
					} else if (item.getItemId() == 3){
						FragmentManager fm = getActivity().getSupportFragmentManager();
						final SimpleTextDialog textDialog = new SimpleTextDialog();
						textDialog.textHeader = "Remove " + currentMonster.reactions.get(position).name + "?";
						textDialog.positiveButtonText = "Remove";
						textDialog.dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								currentMonster.reactions.remove(position);
								buildReactionLayout();
							}
						};
						textDialog.show(fm,"remove_dialog");
					}
					return false;
				}
			};
			reactionsLayout.addView(entry);
		}
	}
	
	/**
	 * Same pattern as buildSpecialAbilityLayout, for currentMonster.legendaryActions.
	 */
	public void buildLegendaryActionLayout(){
		scroll.requestFocus();
		legendaryActionsLayout.removeAllViews();
		for(int i=0; i<currentMonster.legendaryActions.size(); i++){
			ActionEditorEntry entry = new ActionEditorEntry(getActivity());
			entry.setAction(currentMonster.legendaryActions.get(i));
			final int position = i;
			entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if(item.getItemId() == 1){
						showLegendaryActionEditDialog(position);
					} else if (item.getItemId() == 2){
						Action duplicate = new Action(currentMonster.legendaryActions.get(position));
						currentMonster.legendaryActions.add(duplicate);
						buildLegendaryActionLayout();
					} else if (item.getItemId() == 3){
						FragmentManager fm = getActivity().getSupportFragmentManager();
						final SimpleTextDialog textDialog = new SimpleTextDialog();
						textDialog.textHeader = "Remove " + currentMonster.legendaryActions.get(position).name + "?";
						textDialog.positiveButtonText = "Remove";
						textDialog.dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								currentMonster.legendaryActions.remove(position);
								buildLegendaryActionLayout();
							}
						};
						textDialog.show(fm,"remove_dialog");
					}
					return false;
				}
			};
			legendaryActionsLayout.addView(entry);
		}
	}
	
	/**
	 * Must be called before the dialog is created, because onCreateDialog reads isNPC and
	 * currentMonster. For a valid index, a new Player or NPC is built from the stored element, and
	 * that element is changed only when saveMonster writes back through updatePlayerWithPlayer or
	 * updateNPCWithNPC. For an out-of-range index, currentMonster is left unchanged.
	 */
	public void setDataManager(DataManager manager, int positionInList, boolean isNPC){
		this.manager = manager;
		this.positionInList = positionInList;
		this.isNPC = isNPC;
		if(!isNPC){
			if(positionInList>=0 && positionInList<manager.playerList.size()){
				currentMonster = new Player(manager.playerList.get(positionInList));
			}
		} else {
			if(positionInList>=0 && positionInList<manager.npcList.size()){
				currentMonster = new NPC(manager.npcList.get(positionInList));
			}
		}
	}
	
	/**
	 * Copies every form field into currentMonster. Numeric fields that are empty or not plain
	 * integers become 0. Hit dice are rebuilt from scratch from the first numberOfHitDice rows
	 * only, so hidden rows are ignored.
	 */
	public void setCurrentMonsterStats(){
		currentMonster.name = name.getText().toString();
		currentMonster.size = this.size.getText().toString();
		currentMonster.type = type.getText().toString();
		currentMonster.subtype = subtype.getText().toString();
		currentMonster.alignment = alignment.getText().toString();
		currentMonster.classInfo = classInfo.getText().toString();
		currentMonster.level = safeParseInt(level.getText().toString());
		currentMonster.experience = safeParseInt(experience.getText().toString());
		currentMonster.initiativeModifier = safeParseInt(initiative.getText().toString());
		currentMonster.armorClass = safeParseInt(armorClass.getText().toString());
		currentMonster.hitPoints = safeParseInt(hitPoints.getText().toString());
		currentMonster.hitDice = new DiceArray();
    	for(int i=0; i<numberOfHitDice; i++){
    		int number = safeParseInt(hitDiceNumber[i].getText().toString());
    		int size = safeParseInt(hitDiceSize[i].getText().toString());
    		currentMonster.hitDice.addDie(number,size);
		}
		currentMonster.speed = speed.getText().toString();
		// The defaults of 10 are always overwritten by the loop, so an invalid score field is
		// stored as 0, not 10.
		int abilityscores[] = new int[] {10,10,10,10,10,10};
    	for(int i=0; i<6; i++){
    		abilityscores[i] = safeParseInt(abilityScores[i].getText().toString());
    	}
    	currentMonster.setAbilityScores(abilityscores[0],
    				abilityscores[1],abilityscores[2],abilityscores[3],
    				abilityscores[4],abilityscores[5]);
		currentMonster.damageVulnerability = damageVulnerabilities.getText().toString();
		currentMonster.damageResistance = damageResistances.getText().toString();
		currentMonster.damageImmunity = damageImmunities.getText().toString();
		currentMonster.conditionImmunity = conditionImmunities.getText().toString();
		currentMonster.senses = senses.getText().toString();
		currentMonster.languages = languages.getText().toString();
		currentMonster.challengeRating = getCRCode(); /*Code is 0 for CR 0, -8 for 1/8, 
													  -4 for 1/4, and -2 for 1/2*/
	}
	
	/**
	 * Only fills the level field. The value reaches currentMonster when Save calls
	 * setCurrentMonsterStats.
	 */
	public void calculateLevelFromXP(){
		int xp = safeParseInt(experience.getText().toString());
		int lvl = Player.calculateLevelFromXP(xp);
		level.setText(Integer.toString(lvl));
	}
	
	/**
	 * Tries three readings in order. Integers of 1 or more are returned as they are. Decimals map
	 * to fraction codes: 0.125 gives -8, 0.25 gives -4 and 0.5 gives -2. Fraction text such as
	 * "1/4", "1 / 4" or a single-character fraction form is matched last. Anything else, including
	 * "0", negative numbers or "0.1", gives 0.
	 */
	public int getCRCode(){
		String s = challengeRating.getText().toString();
		int code = 0;
		try{
			code = Integer.parseInt(s);
			// A parsed 0 or negative number falls through to the next checks instead of returning,
			// and ends as code 0 unless a later check matches.
			if(code>=1) return code;
		} catch (Exception e){ }
		try{
			float cr = Float.parseFloat(s);
			// The bounds leave some rounding room around 1/8 and 1/2. The inner checks split the
			// range: above 0.49 gives -2, above 0.24 gives -4, and the rest gives -8.
			if(cr>0.124F && cr<0.501F){
				code = -8;
				if(cr>0.49F) code = -2;
				else if(cr>0.24F) code = -4;
				return code;
			}
		} catch (Exception e){ }

		// Reached when neither parse succeeds or their results were out of range, for example
		// "1/2", which Float.parseFloat rejects.
		if(s.equals("1/2") || s.equals("1 / 2") || s.equals("\u00BD")){
			code = -2;
		} else if (s.equals("1/4") || s.equals("1 / 4") || s.equals("\u0B72")){
			code = -4;
		} else if (s.equals("1/8") || s.equals("1 / 8") || s.equals("\u0B76")){
			code = -8;
		} else {
			code = 0;
		}
		return code;
	}
	
	/**
	 * Nothing is persisted unless a manager was given. A dataId below 0 marks an entry with no
	 * stored row yet, so it is inserted; otherwise the stored entry at positionInList is updated.
	 */
	public void saveMonster(){
		if(currentMonster==null){
			currentMonster = new Player();
		}
		if(manager != null){
			setCurrentMonsterStats();
			if(!isNPC){
				if(currentMonster.dataId < 0){
					manager.insertNewPlayerIntoTable(currentMonster);
				} else {
					// Syncs actions by comparing the stored list with the edited one using
					// contains. For example, stored [A, B] and edited [A, C] update A, insert C,
					// and remove B, which is the only one left in the original list after the
					// loop.
					List<Action> original = new ArrayList<Action>(manager.playerList.get(positionInList).getAllActions());
					List<Action> current = new ArrayList<Action>(currentMonster.getAllActions());
					for(int i=0; i<current.size(); i++){
						if(original.contains(current.get(i))){
							original.remove(current.get(i));
							manager.updateActionTableEntry(current.get(i));
						} else {
							manager.insertNewActionIntoTable(current.get(i));
						}
					}
					for(int i=0; i<original.size(); i++){
						manager.removeActionFromTable(original.get(i));
					}
					// Called before the stored entry is overwritten on the next line, so it
					// receives both the edited and the previous version.
					manager.updateNoteLinks(currentMonster, manager.playerList.get(positionInList), 4);
					// The stored list element is updated from the edited one first, then that same
					// element is written to its table entry.
					manager.playerList.get(positionInList).updatePlayerWithPlayer(currentMonster);
					manager.updatePlayerTableEntry(manager.playerList.get(positionInList));
				}
			} else {
				// The NPC branch wraps currentMonster in a new NPC and uses that object for every
				// later manager call.
				NPC currentNPC = new NPC(currentMonster);
				if(currentNPC.dataId < 0){
					manager.insertNewNPCIntoTable(currentNPC);
					// Only a newly inserted NPC is added to the encounter; updates leave
					// encounters unchanged.
					if(targetEncounter != null){
						targetEncounter.addNPC(currentNPC, 1);
					}
				} else {
					List<Action> original = new ArrayList<Action>(manager.npcList.get(positionInList).getAllActions());
					List<Action> current = new ArrayList<Action>(currentNPC.getAllActions());
					for(int i=0; i<current.size(); i++){
						if(original.contains(current.get(i))){
							original.remove(current.get(i));
							manager.updateActionTableEntry(current.get(i));
						} else {
							manager.insertNewActionIntoTable(current.get(i));
						}
					}
					for(int i=0; i<original.size(); i++){
						manager.removeActionFromTable(original.get(i));
					}
					manager.updateNoteLinks(currentNPC, manager.npcList.get(positionInList), 7);
					manager.npcList.get(positionInList).updateNPCWithNPC(currentNPC);
					manager.updateNPCTableEntry(manager.npcList.get(positionInList));
				}
			}
		}
	}
	
	/**
	 * Cancel writes nothing to the manager; the builder's button then closes the dialog, which
	 * still runs onDismiss.
	 */
	public void cancelMonster(){
		
	}
	
	/**
	 * Returns 0 for any input Integer.parseInt rejects, such as null, "", "12.5" or a value too
	 * large for an int, so callers cannot tell an invalid field from a real 0.
	 */
	public int safeParseInt(String string){
		int n = 0;
		try{
			n = Integer.parseInt(string);
		} catch (Exception e){
		}
		return n;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// getActivity can be null once the fragment is detached, so the keyboard is hidden only
		// when the activity is still there. The window token comes from the activity's decor view,
		// not from the dialog.
		MainActivity main = (MainActivity) getActivity();
		if(main != null){
			InputMethodManager imm = (InputMethodManager)main.getSystemService(
				      getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The caller's listener runs last, after the keyboard is hidden and after any save done by
		// the Save button.
		if(dismissListener != null){
			dismissListener.onDismiss(dialog);
		}
	}

}
