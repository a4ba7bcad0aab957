/*
 * Shows a dialog that creates or edits one monster's stat block, using the form fields,
 * sub-dialogs and DataManager. setDataManager picks a stored monster to edit. onCreateDialog then
 * binds every view, falls back to a fresh Monster when none was picked, and copies the monster
 * into the form with updateTextFields. The four action lists and the notes are changed directly on
 * currentMonster by child dialogs and row menus, and each change rebuilds its row layout. The
 * typed fields reach currentMonster only through setCurrentMonsterStats. That method runs before
 * any sub-dialog that needs the current values, and again on Save, where saveMonster writes the
 * result to the DataManager's list and tables.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must be a MainActivity, because onDismiss casts getActivity() to that class.
 */
public class MonsterEditor extends DialogFragment {
	
	/**
	 * Index of the edited monster in manager.monsterList. It stays -1 when no stored monster was
	 * picked, and saveMonster's update branch reads the list at this index.
	 */
	int positionInList = -1;
	/**
	 * The one Monster that every field, row layout and child dialog in this editor reads from and
	 * writes to.
	 */
	Monster currentMonster;
	DataManager manager;
	/**
	 * When set, a newly inserted monster is added to this encounter once in saveMonster. Updates
	 * to an existing monster leave it alone.
	 */
	Encounter targetEncounter;
	HashMap<Integer, Monster> monsterIndex;
	
	/**
	 * Six hit-die rows are filled by name lookup in onCreateDialog. Rows 0 up to numberOfHitDice -
	 * 1 count as in use.
	 */
	LinearLayout[] hitDiceLayouts = new LinearLayout[6];
	EditText[] hitDiceSize = new EditText[6];
	EditText[] hitDiceNumber = new EditText[6];
	/**
	 * Indexed 0 to 5 in the same order as Monster.abilityScores. The initiative button reads index
	 * 1.
	 */
	EditText[] abilityScores = new EditText[6];
	
	ScrollView scroll;
	LinearLayout main;
	
	TextView title;
	EditText name;
	AutoCompleteTextView size;
	AutoCompleteTextView type;
	AutoCompleteTextView subtype;
	AutoCompleteTextView alignment;
	EditText armorClass;
	EditText hitPoints;
	ImageButton addHitDiceButton;
	/**
	 * Count of hit-die rows in use, from 1 to 6. setCurrentMonsterStats reads exactly this many
	 * rows, so hidden rows beyond it are ignored even if they hold text.
	 */
	int numberOfHitDice = 1;
	EditText speed;
	EditText initiative;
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
	EditText proficiencyBonus;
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
	
	RelativeLayout notesHeader;
	LinearLayout notesLayout;
	LinearLayout notesSection;
	TextView notesArrow;
	Button addNoteButton;
	
	/**
	 * This array and the ones below only feed the autocomplete dropdowns. The fields stay free
	 * text, so values outside these lists are still saved as typed.
	 */
	String[] monsterSizes = new String[]{
			"Tiny", "Small", "Medium", "Large", "Huge", "Gargantuan"
			};
	String[] monsterTypes = new String[]{
			"Aberration", "Beast", "Celestial", "Construct", "Dragon", "Elemental", "Fey",
			"Fiend", "Giant", "Humanoid", "Monstrosity", "Ooze", "Plant", "Undead"
			};
	String[] monsterSubtypes = new String[]{
			"Aarakocra", "Goblinoid", "Bullywug", "Demon", "Shapechanger", "Devil",
			"Dwarf", "Elf", "Titan", "Gith", "Gnoll", "Gnome", "Grimlock", "Human", "Kenku",
			"Kobold", "Kuo-toa", "Lizardfolk", "Merfolk", "Orc", "Quaggoth", "Sahuagin",
			"Thri-kreen", "Troglodyte", "Yuan-ti", "Yugoloth"
			};
	String[] monsterAlignments = new String[]{
			"Chaotic Evil", "Chaotic Good", "Chaotic Neutral", "Lawful Evil", "Lawful Good",
			"Lawful Neutral", "Neutral", "Neutral Evil", "Neutral Good", "Unaligned"
			};
	String[] damageTypes = new String[]{
			"Acid", "Bludgeoning", "Cold", "Fire", "Force", "Lightning", "Necrotic",
			"Piercing", "Poison", "Psychic", "Radiant", "Slashing", "Thunder"
			};
	String[] conditionTypes = new String[]{
			"Blinded", "Charmed", "Deafened", "Frightened", "Grappled", "Incapacitated",
			"Invisible", "Paralyzed", "Petrified", "Poisoned", "Prone", "Restrained",
			"Stunned", "Unconscious"
			};
	/**
	 * Only the fractions and 1 are suggested. Larger ratings are typed in and handled by
	 * getCRCode.
	 */
	String[] challengeRatingFractions = new String[]{
			"1/8", "1/4", "1/2", "1"
			};
	String[] languageList = new String[]{
			"Abyssal", "Celestial", "Common", "Deep Speech", "Draconic", "Dwarvish",
			"Elvish", "Giant", "Goblin", "Halfling", "Infernal", "Orc", "Primordial",
			"Sylvan", "Undercommon"
			};
	
	/**
	 * Set by the caller and called at the end of onDismiss, after the soft keyboard has been
	 * hidden.
	 */
	DialogInterface.OnDismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Resize));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with a null parent because AlertDialog.Builder.setView attaches it
        // to the dialog's own container.
        View view = inflater.inflate(R.layout.monster_editor, null);
        alert_dial.setView(view);

        scroll = (ScrollView) view.findViewById(R.id.monster_editor_scrollView);
        main = (LinearLayout) view.findViewById(R.id.main_layout);
        title = (TextView) view.findViewById(R.id.title_textView);
        name = (EditText) view.findViewById(R.id.name_editText);
    	size = (AutoCompleteTextView) view.findViewById(R.id.size_editText);
    	type = (AutoCompleteTextView) view.findViewById(R.id.type_editText);
    	subtype = (AutoCompleteTextView) view.findViewById(R.id.subtype_editText);
    	alignment = (AutoCompleteTextView) view.findViewById(R.id.alignment_editText);
    	armorClass = (EditText) view.findViewById(R.id.armor_class_editText);
    	hitPoints = (EditText) view.findViewById(R.id.hit_points_editText);
    	// The ids follow a numbered naming scheme, for example hit_die0_layout to hit_die5_layout,
    	// so they are resolved by name through getIdentifier. Layout, number, size and
    	// ability-score views for index i all come from the same pass.
    	for (int i = 0; i < 6; i++) {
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
    	initiative = (EditText) view.findViewById(R.id.initiative_editText);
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
    	proficiencyBonus = (EditText) view.findViewById(R.id.proficiency_bonus_editText);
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
    	notesHeader = (RelativeLayout) view.findViewById(R.id.notes_header_layout);
    	notesLayout = (LinearLayout) view.findViewById(R.id.notes_layout);
    	notesSection = (LinearLayout) view.findViewById(R.id.notes_section_layout);
    	notesArrow = (TextView) view.findViewById(R.id.notes_arrow_textView);
    	addNoteButton = (Button) view.findViewById(R.id.add_note_button);

    	// set button methods
    	saves.setClickable(false);
    	skills.setClickable(false);
    	// Each tap reveals the next hidden hit-die row. With numberOfHitDice at 1, row index 1
    	// becomes visible and the count goes to 2. At 6 the tap does nothing, so the arrays are
    	// never indexed past 5.
    	addHitDiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (numberOfHitDice < 6) {
					hitDiceLayouts[numberOfHitDice].setVisibility(View.VISIBLE);
					numberOfHitDice++;
				}
			}
    	});
    	editSavesButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Copies the form into currentMonster first, so the ability bonus dialog works
    			// from the scores as currently typed rather than the values loaded at open.
    			setCurrentMonsterStats();
    			// display new dialog box
    			FragmentManager fm = getActivity().getSupportFragmentManager();
    			AbilityBonusDialog abilityDialog = new AbilityBonusDialog();
    			abilityDialog.saves = true;
    			if (currentMonster != null) {
    				abilityDialog.monster = currentMonster;
    				// The dialog gets the saves field itself along with the monster. The skills
    				// button below does the same with the skills field and saves set to false.
    				abilityDialog.update = saves;
    			}
    			abilityDialog.show(fm, "ability_bonus_dialog");
    		}
    	});
    	editSkillsButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			setCurrentMonsterStats();
    			// display new dialog box
    			FragmentManager fm = getActivity().getSupportFragmentManager();
    			AbilityBonusDialog abilityDialog = new AbilityBonusDialog();
    			abilityDialog.saves = false;
    			if (currentMonster != null) {
    				abilityDialog.monster = currentMonster;
    				abilityDialog.update = skills;
    			}
    			abilityDialog.show(fm, "ability_bonus_dialog");
    		}
    	});
    	calculateCRButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// With no DataManager nothing happens. Otherwise the AD_FREE_VERSION flag decides
    			// between the calculator and an upsell alert.
    			if (manager != null) {
    				if (manager.AD_FREE_VERSION) {
	    				// update currentMonster stats
	    				setCurrentMonsterStats();
	    				FragmentManager fm = getActivity().getSupportFragmentManager();
	    				CalculateCRDialog calculateDialog = new CalculateCRDialog();
	    				// This assigns the same Monster reference, not a copy. That is why the
	    				// dismiss listener can read the results straight back from currentMonster.
	    				calculateDialog.monster = currentMonster;
	    				calculateDialog.dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// After the calculator closes, CR, hit points, armor class and
								// every row layout are refreshed from currentMonster, because the
								// calculator may have changed any of them.
								challengeRating.setText(currentMonster.getCRText());
								hitPoints.setText(Integer.toString(currentMonster.hitPoints));
								armorClass.setText(Integer.toString(currentMonster.armorClass));
								buildAllActionLayouts();
							}
	    				};
	    				calculateDialog.show(fm, "calculate_cr_dialog");
    				}
    				else {
    					new AlertDialog.Builder( getActivity() )
	    				.setTitle("CR Calculator and Adjuster Not Available")
	    				.setMessage("The challenge rating calculator and adjuster are only available in the premium upgrade")
	    				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
	    				    @Override
	    				    public void onClick(DialogInterface dialog, int which) { 
	    				        // Pressing Okay on the unavailable notice hands off to the
	    				        // DataManager's premium dialog on the current activity.
	    				        manager.showPremiumDialog(getActivity());
	    				    }
	    				 })
	    				.setIcon(android.R.drawable.ic_dialog_alert)
	    				.show();				
    				}
    			}
    		}
    	});
    	dexButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Initiative is score/2 - 5 with integer division. A score of 14 gives 7 - 5 = 2,
    			// 15 also gives 2, and 9 gives 4 - 5 = -1. A blank or non-numeric score parses to
    			// 0 and gives -5.
    			int value = safeParseInt(abilityScores[1].getText().toString());
    			initiative.setText(Integer.toString(value/2 - 5));
    		}
    	});
    	specialAbilitiesButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Position -1 asks the edit dialog for a new entry instead of editing an existing
    			// one. The other three add buttons below use it the same way.
    			showSpecialAbilityEditDialog(-1);
    		}
    	});
    	actionsButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			showActionEditDialog(-1);
    		}
    	});
    	reactionsButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			showReactionEditDialog(-1);
    		}
    	});
    	legendaryActionsButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			showLegendaryActionEditDialog(-1);
    		}
    	});
    	notesHeader.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			toggleNotesSection();
    		}
    	});
    	addNoteButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
				PopupMenu popup = new PopupMenu( getActivity(), v );
				// Local ids that tell the two popup items apart in the click listener. They only
				// need to be distinct within this menu.
				final int ADD_NOTE_ID = 1;
				final int NEW_NOTE_ID = 2;
				popup.getMenu().add(Menu.NONE, ADD_NOTE_ID, 1, "Add Note");
				popup.getMenu().add(Menu.NONE, NEW_NOTE_ID, 2, "New Note");
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							if (item.getItemId() == ADD_NOTE_ID) {
								// load SelectNoteDialog
								showSelectNoteDialog();
							}
							else if (item.getItemId() == NEW_NOTE_ID) {
								// create new note, add to monster's notes, and reload
								currentMonster.addNote();
								// Rebuilds the note rows so the note just created appears at once.
								loadNotesFromMonster();
							}
							// Returning false reports the item click as not consumed. The choice
							// has already been acted on above.
							return false;
						}
				});
				popup.show();
    		}
    	});

    	// set up autocompletes
    	ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, monsterSizes);
    	// Each autocomplete gets an adapter over its array, a threshold, and a touch listener that
    	// opens the full list. The same pattern repeats for every field below except
    	// challengeRating.
    	size.setAdapter(sizeAdapter);
    	// With a threshold of 1, suggestions start after a single typed character.
    	size.setThreshold(1);
    	size.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Masking drops the pointer-index bits, so a lift of any finger counts as
    			// ACTION_UP and opens the dropdown even with an empty field.
    			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
    				size.showDropDown();
    			}
    			// Returning false lets the normal touch handling still run, so the field keeps
    			// getting focus and cursor placement.
    			return false;
    		}
    	});
    	ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, monsterTypes);
    	type.setAdapter(typeAdapter);
    	type.setThreshold(1);
    	type.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
    				type.showDropDown();
    			}
    			return false;
    		}
    	});
    	ArrayAdapter<String> subtypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, monsterSubtypes);
    	subtype.setAdapter(subtypeAdapter);
    	subtype.setThreshold(1);
    	subtype.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
    				subtype.showDropDown();
    			}
    			return false;
    		}
    	});
    	ArrayAdapter<String> alignmentAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, monsterAlignments);
    	alignment.setAdapter(alignmentAdapter);
    	alignment.setThreshold(1);
    	alignment.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
    				alignment.showDropDown();
    			}
    			return false;
    		}
    	});
    	// One damage-type adapter is shared by vulnerabilities, resistances and immunities, so all
    	// three offer the same thirteen choices.
    	ArrayAdapter<String> damageTypesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, damageTypes);
    	damageVulnerabilities.setAdapter(damageTypesAdapter);
    	damageVulnerabilities.setThreshold(1);
    	damageVulnerabilities.setOnTouchListener(new OnTouchListener() {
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
    	damageResistances.setOnTouchListener(new OnTouchListener() {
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
    	damageImmunities.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
    				damageImmunities.showDropDown();
    			}
    			return false;
    		}
    	});
    	ArrayAdapter<String> conditionTypesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, conditionTypes);
    	conditionImmunities.setAdapter(conditionTypesAdapter);
    	conditionImmunities.setThreshold(1);
    	conditionImmunities.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
    				conditionImmunities.showDropDown();
    			}
    			return false;
    		}
    	});
    	ArrayAdapter<String> languageListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, languageList);
    	languages.setAdapter(languageListAdapter);
    	languages.setThreshold(1);
    	languages.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
    				languages.showDropDown();
    			}
    			return false;
    		}
    	});
    	ArrayAdapter<String> challengeRatingFractionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, challengeRatingFractions);
    	challengeRating.setAdapter(challengeRatingFractionsAdapter);
    	// No touch listener is set here, so the CR suggestions appear only once something is
    	// typed.
    	challengeRating.setThreshold(1);
    	
    	// set title text
    	if (currentMonster == null) {
    		// currentMonster is still null only when setDataManager did not load a list entry. In
    		// that case the editor starts a blank monster and the title from the layout is
    		// replaced.
    		title.setText("New Monster");
    		currentMonster = new Monster();
    	}
    	// Fills every field and row layout from currentMonster. This works for both the loaded and
    	// the blank monster.
    	updateTextFields();

        alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) { 
            	// Save copies the form into currentMonster and persists it. See saveMonster.
            	saveMonster();
        	}
        });
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		// Cancel writes nothing back to the DataManager, so edits made through row menus
        		// and child dialogs never reach the stored monster or the database.
        		cancelMonster();
        	}
        });

        Dialog dialog = alert_dial.create();
        // Keeps the soft keyboard closed when the dialog first appears, even though the form
        // starts with text fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }
    
    /**
     * Switches the notes section between VISIBLE and GONE and changes the arrow glyph to match.
     * The section's visibility is the only state it keeps.
     */
    public void toggleNotesSection() {
    	// Focus moves to the scroll view first, so no field inside the notes section keeps focus
    	// while the section is hidden.
    	scroll.requestFocus();
    	if (notesSection.getVisibility() == View.GONE) {
			notesSection.setVisibility(View.VISIBLE);
    		notesArrow.setText("\u25B2");
    	}
    	else {
			notesSection.setVisibility(View.GONE);
    		notesArrow.setText("\u25BC");
    	}
    }
    
    public void setMonsterIndex(HashMap<Integer, Monster> index) {
    	monsterIndex = index;
    }
    
    /**
     * Opens ActionEditDialog on currentMonster.specialAbilities. Codes 0 to 3 passed to
     * setTitleByCode select special abilities, actions, reactions and legendary actions, and the
     * second argument is true for a new entry. The three sibling methods below differ only in
     * list, code and the layout they rebuild.
     */
    public void showSpecialAbilityEditDialog(int position) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.specialAbilities, position);
		actionDialog.setTitleByCode(0, position < 0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The layout is rebuilt whenever the dialog closes, whether or not anything
				// changed, so the rows always match the list.
				buildSpecialAbilityLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
    }
    
    public void showActionEditDialog(int position) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.actions, position);
		actionDialog.setTitleByCode(1, position < 0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				buildActionLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
    }
    
    public void showReactionEditDialog(int position) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.reactions, position);
		actionDialog.setTitleByCode(2, position < 0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				buildReactionLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
    }
    
    public void showLegendaryActionEditDialog(int position) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ActionEditDialog actionDialog = new ActionEditDialog();
		actionDialog.setActionList(currentMonster.legendaryActions, position);
		actionDialog.setTitleByCode(3, position < 0);
		actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				buildLegendaryActionLayout();
			}
		};
		actionDialog.show(fm, "action_edit_dialog");
    }
    
    public void showSelectNoteDialog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SelectNoteDialog noteDialog = new SelectNoteDialog();
		// Reads manager.noteList, so this requires setDataManager to have been called with a
		// non-null manager.
		noteDialog.notes = manager.noteList;
		noteDialog.target = currentMonster;
	    noteDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The note dialog is given currentMonster as its target, and the note rows are
				// rebuilt from it when the dialog closes.
				loadNotesFromMonster();
			}
	    };
        noteDialog.show(fm, "select_note_dialog");
    }
    
    /**
     * Clears the notes layout and adds one NotesEntry per note, in list order. Each row's button
     * removes that note by its index.
     */
    public void loadNotesFromMonster() {
    	notesLayout.removeAllViews();
    	for (int i = 0; i < currentMonster.notes.size(); i++) {
    		NotesEntry entry = new NotesEntry(getActivity());
    		entry.setNote(currentMonster.notes.get(i));
    		final int position = i;
    		entry.notePosition = position;
    		entry.buttonClickListener = new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Removing a note shifts the later indices, so the whole list is rebuilt at
    				// once and every row gets its new position.
    				currentMonster.notes.remove(position);
    				loadNotesFromMonster();
    			}
    		};
    		notesLayout.addView(entry);
    	}
    }
    
    public void updateTextFields() {
    	// Focus moves to the scroll view, so no field being overwritten below keeps focus.
    	scroll.requestFocus();
    	name.setText(currentMonster.name);
    	size.setText(currentMonster.size);
    	type.setText(currentMonster.type);
    	subtype.setText(currentMonster.subtype);
    	alignment.setText(currentMonster.alignment);
    	armorClass.setText(Integer.toString(currentMonster.armorClass));
    	hitPoints.setText(Integer.toString(currentMonster.hitPoints));
    	int i;
    	// At most six hit dice are shown, even if the monster holds more. With three dice, rows 0
    	// to 2 become visible and numberOfHitDice ends at 3. With none, the count keeps its
    	// previous value.
    	for (i = 0; i < currentMonster.hitDice.size() && i < 6; i++) {
    		hitDiceLayouts[i].setVisibility(View.VISIBLE);
    		numberOfHitDice = i + 1;
        	hitDiceNumber[i].setText(Integer.toString(currentMonster.hitDice.getDieNumber(i)));
        	hitDiceSize[i].setText(Integer.toString(currentMonster.hitDice.getDieSize(i)));
    	}
    	speed.setText(currentMonster.speed);
    	initiative.setText(Integer.toString(currentMonster.initiativeModifier));
    	for (i = 0; i < 6; i++) {
    		abilityScores[i].setText(Integer.toString(currentMonster.abilityScores[i]));
    	}
    	// Saves, skills and CR are shown as text produced by Monster rather than as raw numbers.
    	saves.setText(currentMonster.getSavesText());
    	skills.setText(currentMonster.getSkillsText());
    	damageVulnerabilities.setText(currentMonster.damageVulnerability);
    	damageResistances.setText(currentMonster.damageResistance);
    	damageImmunities.setText(currentMonster.damageImmunity);
    	conditionImmunities.setText(currentMonster.conditionImmunity);
    	senses.setText(currentMonster.senses);
    	languages.setText(currentMonster.languages);
    	challengeRating.setText(currentMonster.getCRText());
    	proficiencyBonus.setText(Integer.toString(currentMonster.proficiencyBonus));
    	// The row layouts and notes are refreshed together with the fields, so a newly loaded
    	// monster never shows rows left from an earlier one.
    	buildAllActionLayouts();
    }
    
    /**
     * Rebuilds all four action-style layouts and then the notes, each from currentMonster's
     * current lists.
     */
    public void buildAllActionLayouts() {
    	buildSpecialAbilityLayout();
    	buildActionLayout();
    	buildReactionLayout();
    	buildLegendaryActionLayout();
    	loadNotesFromMonster();
    }
    
    /**
     * Rebuilds one row per special ability. Each row's popup menu item 1 edits the entry, item 2
     * duplicates it and item 3 asks before removing it. Every branch ends in a rebuild, so each
     * row's captured position always matches the list.
     */
    public void buildSpecialAbilityLayout() {
    	scroll.requestFocus();
    	specialAbilitiesLayout.removeAllViews();
    	for (int i = 0; i < currentMonster.specialAbilities.size(); i++) {
        	ActionEditorEntry entry = new ActionEditorEntry(getActivity());
        	entry.setAction(currentMonster.specialAbilities.get(i));
        	final int position = i;
        	entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
        		@Override
        		public boolean onMenuItemClick(MenuItem item) {
        			if (item.getItemId() == 1) {
        				showSpecialAbilityEditDialog(position);
        			}
        			else if (item.getItemId() == 2) {
        				// The copy built by Action's copy constructor is appended at the end of
        				// the list, not next to the original.
        				Action duplicate = new Action(currentMonster.specialAbilities.get(position));
        				currentMonster.specialAbilities.add(duplicate);
        				buildSpecialAbilityLayout();
        			}
        			else if (item.getItemId() == 3) {
        				FragmentManager fm = getActivity().getSupportFragmentManager();
        				SimpleTextDialog textDialog = new SimpleTextDialog();
        				textDialog.textHeader = "Remove " + currentMonster.specialAbilities.get(position).name + "?";
        				textDialog.positiveButtonText = "Remove";
        				// SimpleTextDialog calls this only after the Remove button; cancel or back
        				// keeps the ability.
        				textDialog.dismissListener = new DialogInterface.OnDismissListener() {
        					@Override
        					public void onDismiss(DialogInterface dialog) {
        						currentMonster.specialAbilities.remove(position);
        						buildSpecialAbilityLayout();
        					}
        				};
        				textDialog.show(fm, "remove_dialog");
        			}
        			return false;
        		}
        	};
        	specialAbilitiesLayout.addView(entry);
    	}
    }
    
    /**
     * Same row-building and menu handling as buildSpecialAbilityLayout, applied to
     * currentMonster.actions.
     */
    public void buildActionLayout() {
    	scroll.requestFocus();
    	actionsLayout.removeAllViews();
    	for (int i = 0; i < currentMonster.actions.size(); i++) {
        	ActionEditorEntry entry = new ActionEditorEntry(getActivity());
        	entry.setAction(currentMonster.actions.get(i));
        	final int position = i;
        	entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
        		@Override
        		public boolean onMenuItemClick(MenuItem item) {
        			if (item.getItemId() == 1) {
        				showActionEditDialog(position);
        			}
        			else if (item.getItemId() == 2) {
        				// The duplicate goes to the end of the actions list, and the rebuild gives
        				// it a row with its own position.
        				Action duplicate = new Action(currentMonster.actions.get(position));
        				currentMonster.actions.add(duplicate);
        				buildActionLayout();
        			}
        			else if (item.getItemId() == 3) {
        				FragmentManager fm = getActivity().getSupportFragmentManager();
        				SimpleTextDialog textDialog = new SimpleTextDialog();
        				textDialog.textHeader = "Remove " + currentMonster.actions.get(position).name + "?";
        				textDialog.positiveButtonText = "Remove";
        				textDialog.dismissListener = new DialogInterface.OnDismissListener() {
        					@Override
        					public void onDismiss(DialogInterface dialog) {
        						// The action at the captured position is removed and the rows are
        						// rebuilt, so the positions held by the other rows are reassigned.
        						currentMonster.actions.remove(position);
        						buildActionLayout();
        					}
        				};
        				textDialog.show(fm, "remove_dialog");		
        			}
        			return false;
        		}
        	};
        	actionsLayout.addView(entry);
    	}
    }
    
    /**
     * Same row-building and menu handling as buildSpecialAbilityLayout, applied to
     * currentMonster.reactions.
     */
    public void buildReactionLayout() {
    	scroll.requestFocus();
    	reactionsLayout.removeAllViews();
    	for (int i = 0; i < currentMonster.reactions.size(); i++) {
        	ActionEditorEntry entry = new ActionEditorEntry(getActivity());
        	entry.setAction(currentMonster.reactions.get(i));
        	final int position = i;
        	entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
        		@Override
        		public boolean onMenuItemClick(MenuItem item) {
        			if (item.getItemId() == 1) {
        				showReactionEditDialog(position);
        			}
        			else if (item.getItemId() == 2) {
        				Action duplicate = new Action(currentMonster.reactions.get(position));
        				currentMonster.reactions.add(duplicate);
        				buildReactionLayout();
        			}
        			else if (item.getItemId() == 3) {
        				FragmentManager fm = getActivity().getSupportFragmentManager();
        				SimpleTextDialog textDialog = new SimpleTextDialog();
        				textDialog.textHeader = "Remove " + currentMonster.reactions.get(position).name + "?";
        				textDialog.positiveButtonText = "Remove";
        				textDialog.dismissListener = new DialogInterface.OnDismissListener() {
        					@Override
        					public void onDismiss(DialogInterface dialog) {
        						currentMonster.reactions.remove(position);
        						buildReactionLayout();
        					}
        				};
        				textDialog.show(fm, "remove_dialog");		
        			}
        			return false;
        		}
        	};
        	reactionsLayout.addView(entry);
    	}
    }
    
    /**
     * Same row-building and menu handling as buildSpecialAbilityLayout, applied to
     * currentMonster.legendaryActions.
     */
    public void buildLegendaryActionLayout() {
    	scroll.requestFocus();
    	legendaryActionsLayout.removeAllViews();
    	for (int i = 0; i < currentMonster.legendaryActions.size(); i++) {
        	ActionEditorEntry entry = new ActionEditorEntry(getActivity());
        	entry.setAction(currentMonster.legendaryActions.get(i));
        	final int position = i;
        	entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
        		@Override
        		public boolean onMenuItemClick(MenuItem item) {
        			if (item.getItemId() == 1) {
        				showLegendaryActionEditDialog(position);
        			}
        			else if (item.getItemId() == 2) {
        				Action duplicate = new Action(currentMonster.legendaryActions.get(position));
        				currentMonster.legendaryActions.add(duplicate);
        				buildLegendaryActionLayout();
        			}
        			else if (item.getItemId() == 3) {
        				FragmentManager fm = getActivity().getSupportFragmentManager();
        				SimpleTextDialog textDialog = new SimpleTextDialog();
        				textDialog.textHeader = "Remove " + currentMonster.legendaryActions.get(position).name + "?";
        				textDialog.positiveButtonText = "Remove";
        				textDialog.dismissListener = new DialogInterface.OnDismissListener() {
        					@Override
        					public void onDismiss(DialogInterface dialog) {
        						currentMonster.legendaryActions.remove(position);
        						buildLegendaryActionLayout();
        					}
        				};
        				textDialog.show(fm, "remove_dialog");		
        			}
        			return false;
        		}
        	};
        	legendaryActionsLayout.addView(entry);
    	}
    }
    
    /**
     * This must be called before the dialog is shown, because onCreateDialog decides between a
     * blank and a loaded monster by checking whether currentMonster is set.
     */
    public void setDataManager(DataManager manager, int positionInList) {
    	this.manager = manager;
    	this.positionInList = positionInList;
    	// An index outside the list leaves currentMonster unchanged, so a -1 position opens the
    	// editor on a new monster. A valid index loads a Monster built by the copy constructor
    	// from the list entry, and the entry itself is written only in saveMonster.
    	if (positionInList >= 0
    	 && positionInList < manager.monsterList.size())
    		currentMonster = new Monster(manager.monsterList.get(positionInList));
    }
    
    /**
     * Copies every form field into currentMonster. Numbers go through safeParseInt, so blank or
     * non-numeric fields become 0. The action lists and notes are not touched here because they
     * are edited on currentMonster directly.
     */
    public void setCurrentMonsterStats() {
    	currentMonster.name = name.getText().toString();
    	currentMonster.size = size.getText().toString();
    	currentMonster.type = type.getText().toString();
    	currentMonster.subtype = subtype.getText().toString();
    	currentMonster.alignment = alignment.getText().toString();
    	currentMonster.armorClass = safeParseInt(armorClass.getText().toString());
    	currentMonster.hitPoints = safeParseInt(hitPoints.getText().toString());
    	// A fresh DiceArray replaces the old one, so hit-die rows that were removed or left blank
    	// do not keep stale dice.
    	currentMonster.hitDice = new DiceArray();
    	int i;
    	// Reads only the rows in use. With numberOfHitDice at 2, rows 0 and 1 become two addDie
    	// calls and rows 2 to 5 are ignored.
    	for (i = 0; i < numberOfHitDice; i++) {
        	int number = safeParseInt(hitDiceNumber[i].getText().toString());
        	int size = safeParseInt(hitDiceSize[i].getText().toString());
    		currentMonster.hitDice.addDie(number, size);
    	}
    	currentMonster.speed = speed.getText().toString();
    	currentMonster.initiativeModifier = safeParseInt(initiative.getText().toString());
    	// Every one of the six starting values is overwritten by the parsed field, so a blank
    	// ability field is stored as 0.
    	int[] scores = {10, 10, 10, 10, 10, 10};
    	for (i = 0; i < 6; i++) {
    		scores[i] = safeParseInt(abilityScores[i].getText().toString());
    	}
    	currentMonster.setAbilityScores(scores[0], scores[1], scores[2], scores[3], scores[4], scores[5]);
    	currentMonster.damageVulnerability = damageVulnerabilities.getText().toString();
    	currentMonster.damageResistance = damageResistances.getText().toString();
    	currentMonster.damageImmunity = damageImmunities.getText().toString();
    	currentMonster.conditionImmunity = conditionImmunities.getText().toString();
    	currentMonster.senses = senses.getText().toString();
    	currentMonster.languages = languages.getText().toString();
    	// The CR text is turned into Monster's integer code by getCRCode.
    	currentMonster.challengeRating = getCRCode();
    	currentMonster.proficiencyBonus = safeParseInt(proficiencyBonus.getText().toString());
    }
    
    // whole CRs map to themselves; 1/2, 1/4 and 1/8 map to -2, -4 and -8
    public int getCRCode() {
    	// For example, "5" gives 5, "0.25" gives -4, "1/8" gives -8, and "0", "" or "abc" give 0.
    	String s = challengeRating.getText().toString();
    	try {
    		// Only whole numbers of 1 or more return here. 0 and negatives fall through to the
    		// fraction checks.
    		int i = Integer.parseInt(s);
    		if (i >= 1)
    			return i;
    	}
    	catch (Exception e) { }
    	try {
    		float f = Float.parseFloat(s);
    		// Decimals between 0.124 and 0.501 are sorted by the thresholds below. 0.5 gives -2,
    		// 0.3 gives -4 and 0.125 gives -8, while 1.5 is out of range and falls through.
    		if (f > 0.124f && f < 0.501f) {
    			if (f > 0.49f)
    				return -2;
    			else if (f > 0.24f)
    				return -4;
    			else
    				return -8;
    		}
    	}
    	catch (Exception e) { }
    	// Text that is not a number, such as "1/2", is matched against the exact spellings listed
    	// here.
    	if (s.equals("1/2") || s.equals("1 / 2") || s.equals("\u00BD"))
    		return -2;
    	else if (s.equals("1/4") || s.equals("1 / 4") || s.equals("\u0B72"))
    		return -4;
    	else if (s.equals("1/8") || s.equals("1 / 8") || s.equals("\u0B76"))
    		return -8;
    	// Anything unrecognised returns 0.
    	return 0;
    }
    
    /**
     * Writes the edited monster to the DataManager and its tables. Without a manager, nothing is
     * persisted.
     */
    public void saveMonster() {
    	if (currentMonster == null)
    		currentMonster = new Monster();
    	if (manager != null) {
    		setCurrentMonsterStats();
    		// A negative dataId marks a monster not yet in the table. It is inserted and then
    		// added once to targetEncounter if one was given.
    		if (currentMonster.dataId < 0) {
    			manager.insertNewMonsterIntoTable(currentMonster);
    			if (targetEncounter != null) {
    				targetEncounter.addMonster(currentMonster, 1);
    			}
    		}
    		else {
    			// This branch reads monsterList at positionInList, so it relies on setDataManager
    			// having been given this monster's index.
    			List<Action> original = new ArrayList<Action>(manager.monsterList.get(positionInList).getAllActions());
    			List<Action> current = new ArrayList<Action>(currentMonster.getAllActions());
    			// find new actions and update existing actions
    			int i;
    			// The stored and edited action lists are compared using List.contains, which
    			// relies on Action's equals. For stored {A, B, C} and edited {A, C, D}, A and C
    			// are updated, D is inserted and B is left in original. Each match removes only
    			// one element from original, so two equal edited actions take up two stored ones.
    			for (i = 0; i < current.size(); i++) {
    				if (original.contains(current.get(i))) {
    					original.remove(current.get(i));
    					manager.updateActionTableEntry(current.get(i));
    				}
    				else
    					manager.insertNewActionIntoTable(current.get(i));
    			}
    			// remove deleted actions
    			for (i = 0; i < original.size(); i++) {
    				// Whatever is still in original has no counterpart in the edited monster, so
    				// its table row is deleted.
    				manager.removeActionFromTable(original.get(i));
    			}
    			// Note links are updated while the stored monster still holds its previous state,
    			// before updateMonsterFromMonster overwrites it.
    			manager.updateNoteLinks(currentMonster, manager.monsterList.get(positionInList), 1);
    			// update monster and update the database
    			manager.monsterList.get(positionInList).updateMonsterFromMonster(currentMonster);
    			// The stored list entry, now updated from the edited monster, is written to the
    			// monster table.
    			manager.updateMonsterTableEntry(manager.monsterList.get(positionInList));
    		}
    	}
    }
    
    /**
     * Nothing is undone here. Changes made during the session stay on currentMonster, which
     * cancelling never copies to the stored monster.
     */
    public void cancelMonster() {
    	// no action taken on the monster	
    }
    
    /**
     * Returns the parsed int, or 0 for null, empty or non-numeric text. "12" gives 12, while ""
     * and "12a" both give 0.
     */
    public int safeParseInt(String string) {
    	int i = 0;
    	try {
    		i = Integer.parseInt(string);
    	}
    	catch (Exception e) { }
    	return i;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
        MainActivity main = (MainActivity) getActivity();
        // getActivity() can be null once the fragment is detached, and in that case the keyboard
        // step is skipped.
        if (main != null) {
            InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        	// Hides the keyboard using the activity's decor view token, so it closes whichever
        	// field last had input. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly
        	// on screen.
        	imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    	// The caller's listener is optional and is called last, after the fragment's own dismissal
    	// handling.
    	if (dismissListener != null)
    		dismissListener.onDismiss(dialog);
    }
}
