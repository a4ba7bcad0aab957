/*
 * Shows an editing dialog for a trap stat block. onCreateDialog inflates the form, binds every
 * view, wires the listeners and fills the fields from currentTrap; the Save button copies the
 * fields back and writes them through DataManager. Callers prepare it before showing:
 * setDataManager supplies the manager and picks the stored trap by list position, and
 * targetEncounter, if set, receives a trap saved as new. currentTrap is the shared state that the
 * notes, actions, saves and skills sub-dialogs edit directly, and this dialog rebuilds its rows
 * afterwards. The suggestion section maps the chosen party level and threat to attack, save and
 * damage ranges taken from fixed tables.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are bound once in onCreateDialog, so every method that touches them must run
 * only after it.
 */
public class TrapEditDialog extends DialogFragment {

    ScrollView scroll;
    TextView title;
    EditText name;
    AutoCompleteTextView size;
    EditText type;
    EditText subtype;
    EditText armorClass;
    EditText hitPoints;
    /**
     * The layout holds six hit-die rows. Only the first numberOfHitDice of them are visible and
     * read back on save.
     */
    LinearLayout[] hitDiceLayouts = new LinearLayout[6];
    EditText[] hitDiceSize = new EditText[6];
    EditText[] hitDiceNumber = new EditText[6];
    /**
     * Indexed by the ability_score0..5 ids. The initiative button reads index 1 as the Dexterity
     * score.
     */
    EditText[] abilityScores = new EditText[6];
    ImageButton addHitDiceButton;
    EditText speed;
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
    Button actionsButton;
    LinearLayout actionsLayout;
    Button dexButton;
    RadioButton simpleRadio;
    RadioButton advancedRadio;
    RadioGroup playerModeRadioGroup;
    LinearLayout advancedOneLayout;
    LinearLayout advancedTwoLayout;
    LinearLayout advancedThreeLayout;
    LinearLayout notesSection;
    LinearLayout notesLayout;
    RelativeLayout notesHeader;
    Button addNoteButton;
    TextView notesArrow;
    LinearLayout suggestSection;
    RelativeLayout suggestHeader;
    TextView suggestArrow;
    EditText experience;
    EditText initiative;
    TextView suggestAttack;
    TextView suggestSave;
    TextView suggestDamage;
    Spinner levelSpinner;
    Spinner threatSpinner;

    /**
     * Index into manager.trapList of the trap being edited. It is -1 until setDataManager stores a
     * position, and saveTrap relies on it when updating an existing trap.
     */
    int positionInList = -1;
    /**
     * Count of visible hit-die rows, from 1 to 6. The add button and updateTextFields raise it,
     * and it bounds the rows that setCurrentTrapStats reads.
     */
    int numberOfHitDice = 1;

    DataManager manager;
    DialogInterface.OnDismissListener dismissListener;
    /**
     * The trap being edited. setDataManager sets it before showing, or onCreateDialog creates an
     * empty one.
     */
    Trap currentTrap;
    /**
     * When set, a trap saved as new is added to this encounter with a count of 1.
     */
    Encounter targetEncounter;

    String[] monsterSizes =
            {"Tiny", "Small", "Medium", "Large", "Huge", "Gargantuan"};
    String[] damageTypes =
            {"Acid", "Bludgeoning", "Cold", "Fire", "Force", "Lightning", "Necrotic", "Piercing",
                    "Poison", "Psychic", "Radiant", "Slashing", "Thunder"};
    String[] conditionTypes =
            {"Blinded", "Charmed", "Deafened", "Frightened", "Grappled", "Incapacitated",
                    "Invisible", "Paralyzed", "Petrified", "Poisoned", "Prone", "Restrained",
                    "Stunned", "Unconscious"};
    String[] challengeRatingFractions =
            {"1/8", "1/4", "1/2", "1"};
    String[] languageList = {"Abyssal", "Celestial", "Common", "Deep Speech", "Draconic",
            "Dwarvish", "Elvish", "Giant", "Goblin", "Halfling", "Infernal", "Orc", "Primordial",
            "Sylvan", "Undercommon"};
    /**
     * Filled with "1" to "20" in onCreateDialog, so spinner position p shows level p+1.
     */
    String[] levelList = new String[20];
    String[] threatList = {"Minor", "Medium", "Deadly"};
    /**
     * saveList and attackList are indexed by threatSpinner position only.
     */
    String[] saveList = {"10 - 11", "12 - 15", "16 - 20"};
    String[] attackList = {"+3 to +5", "+6 to +8", "+9 to +12"};
    /**
     * Rows are the level tiers 0 to 3 from updateSuggestTextViews and columns are threat
     * positions. Each value is a number of d10s.
     */
    String[][] damageList = {{"1", "2", "4"}, {"2", "4", "10"}, {"4", "10", "18"},
            {"10", "18", "24"}};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.trap_edit_dialog, null);
        alert_dial.setView(view);

        scroll = (ScrollView) view.findViewById(R.id.trap_edit_scrollView);

        title = (TextView) view.findViewById(R.id.title_textView);

        name = (EditText) view.findViewById(R.id.name_editText);
        size = (AutoCompleteTextView) view.findViewById(R.id.size_editText);
        type = (EditText) view.findViewById(R.id.type_editText);
        subtype = (EditText) view.findViewById(R.id.subtype_editText);

        armorClass = (EditText) view.findViewById(R.id.armor_class_editText);
        hitPoints = (EditText) view.findViewById(R.id.hit_points_editText);

        int resID;
        // Each row's ids are found by building the id name from the index; for example, i = 2
        // looks up hit_dice_number2_editText. The layout must therefore define every suffix from 0
        // to 5.
        for(int i=0; i<6; i++) {
            resID = getResources().getIdentifier("hit_die"+Integer.toString(i)+"_layout", "id", getActivity().getPackageName());
            hitDiceLayouts[i] = (LinearLayout) view.findViewById(resID);
            resID = getResources().getIdentifier("hit_dice_number"+Integer.toString(i)+"_editText", "id", getActivity().getPackageName());
            hitDiceNumber[i] = (EditText) view.findViewById(resID);
            resID = getResources().getIdentifier("hit_dice_size"+Integer.toString(i)+"_editText", "id", getActivity().getPackageName());
            hitDiceSize[i] = (EditText) view.findViewById(resID);
            resID = getResources().getIdentifier("ability_score"+Integer.toString(i)+"_editText", "id", getActivity().getPackageName());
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

        actionsButton = (Button) view.findViewById(R.id.add_action_button);
        actionsLayout = (LinearLayout) view.findViewById(R.id.actions_layout);

        dexButton = (Button) view.findViewById(R.id.initiative_dex_button);

        simpleRadio = (RadioButton) view.findViewById(R.id.simple_radioButton);
        advancedRadio = (RadioButton) view.findViewById(R.id.advanced_radioButton);
        playerModeRadioGroup = (RadioGroup) view.findViewById(R.id.player_mode_radioGroup);

        advancedOneLayout = (LinearLayout) view.findViewById(R.id.advanced_one_layout);
        advancedTwoLayout = (LinearLayout) view.findViewById(R.id.advanced_two_layout);
        advancedThreeLayout = (LinearLayout) view.findViewById(R.id.advanced_three_layout);

        notesSection = (LinearLayout) view.findViewById(R.id.notes_section_layout);
        notesLayout = (LinearLayout) view.findViewById(R.id.notes_layout);
        notesHeader = (RelativeLayout) view.findViewById(R.id.notes_header_layout);
        addNoteButton = (Button) view.findViewById(R.id.add_note_button);
        notesArrow = (TextView) view.findViewById(R.id.notes_arrow_textView);

        suggestSection = (LinearLayout) view.findViewById(R.id.suggest_section_layout);
        suggestHeader = (RelativeLayout) view.findViewById(R.id.suggest_header_layout);
        suggestArrow = (TextView) view.findViewById(R.id.suggest_arrow_textView);
        experience = (EditText) view.findViewById(R.id.experience_editText);
        initiative = (EditText) view.findViewById(R.id.initiative_editText);
        suggestAttack = (TextView) view.findViewById(R.id.suggested_attack_textView);
        suggestSave = (TextView) view.findViewById(R.id.suggested_save_textView);
        suggestDamage = (TextView) view.findViewById(R.id.suggested_damage_textView);
        levelSpinner = (Spinner) view.findViewById(R.id.level_spinner);
        threatSpinner = (Spinner) view.findViewById(R.id.threat_spinner);

        // Saves and skills are not typed in directly. Their edit buttons pass these fields to
        // AbilityBonusDialog as its update target.
        saves.setClickable(false);
        skills.setClickable(false);

        for(int i=0; i<20; i++)
        {
            levelList[i] = Integer.toString(i+1);
        }
        int avg = 0;
        if(manager != null)
            avg = (int) manager.getAveragePartyLevel(true);
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, levelList);
        levelSpinner.setAdapter(spinnerAdapter);
        // The average party level is truncated by the int cast. Position p is level p+1; with no
        // manager or party the first level is selected.
        levelSpinner.setSelection(Math.max(avg - 1, 0));
        // A change on either spinner recomputes all three suggestions, because
        // updateSuggestTextViews reads both positions.
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSuggestTextViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> threatAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, threatList);
        threatSpinner.setAdapter(threatAdapter);
        threatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSuggestTextViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        threatSpinner.setSelection(0);


        // Simple mode is the starting state. The group listener shows the three advanced layouts
        // only while the advanced button is the checked one.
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

        suggestHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSuggestSection();
            }
        });


        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item ids choose the action. Id 1 opens a chooser over the manager's notes, and
                // id 2 appends a new note to currentTrap and rebuilds the note rows.
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.getMenu().add(0,1,1,"Add Note");
                popup.getMenu().add(0,2,2,"New Note");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId() == 1)
                            showSelectNoteDialog();
                        else if(item.getItemId() == 2)
                        {
                            currentTrap.addNote();
                            loadNotesFromTrap();
                        }
                        // Returning false leaves the menu to its default handling of the click.
                        return false;
                    }
                });
                popup.show();
            }
        });

        addHitDiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // numberOfHitDice is both the row count and the index of the next hidden row. For
                // example, with 2 rows shown, row 2 becomes visible and the count becomes 3. Once
                // all six rows show, taps do nothing.
                if(numberOfHitDice < 6) {
                    hitDiceLayouts[numberOfHitDice].setVisibility(View.VISIBLE);
                    numberOfHitDice++;
                }
            }
        });

        editSavesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // One dialog class serves both saves and skills, chosen by the saves flag. It
                // edits currentTrap and writes its text into the field passed as update.
                AbilityBonusDialog abilityDialog = new AbilityBonusDialog();
                abilityDialog.saves = true;
                if(currentTrap != null) {
                    abilityDialog.monster = currentTrap;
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
                if(currentTrap != null) {
                    abilityDialog.monster = currentTrap;
                    abilityDialog.update = skills;
                }
                abilityDialog.show(fm, "ability_bonus_dialog");
            }
        });

        actionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The sub-dialog edits currentTrap.actions. On dismiss the action rows are rebuilt
                // so that added or changed actions appear.
                ActionEditDialog actionDialog = new ActionEditDialog();
                if(currentTrap != null) {
                    actionDialog.setActionList(currentTrap.actions, -1);
                }
                actionDialog.setTitleByCode(1, true);
                actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        buildActionLayout();
                    }
                };
                actionDialog.show(fm, "action_edit_dialog");
            }
        });

        dexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initiative is (score / 2) - 5 using integer division: 14 gives 2, 15 gives 2 and
                // 9 gives -1. An empty or non-numeric score counts as 0 and gives -5.
                int value = safeParseInt(abilityScores[1].getText().toString());
                initiative.setText(Integer.toString((value/2)-5));
            }
        });

        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, monsterSizes);
        size.setAdapter(sizeAdapter);
        // With a threshold of 1, suggestions appear after one typed character.
        size.setThreshold(1);
        // On finger up the whole size list drops down even when nothing has been typed. Returning
        // false lets the field's own touch handling run as well.
        size.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;
                if(actionCode == MotionEvent.ACTION_UP) {
                    size.showDropDown();
                }
                return false;
            }
        });

        // One adapter over the damage types feeds the vulnerability, resistance and immunity
        // fields, and each field gets the same tap-to-open behaviour as size.
        ArrayAdapter<String> damageTypesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, damageTypes);
        damageVulnerabilities.setAdapter(damageTypesAdapter);
        damageVulnerabilities.setThreshold(1);
        damageVulnerabilities.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;
                if(actionCode == MotionEvent.ACTION_UP) {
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
                final int action = event.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;
                if(actionCode == MotionEvent.ACTION_UP) {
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
                final int action = event.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;
                if(actionCode == MotionEvent.ACTION_UP) {
                    damageImmunities.showDropDown();
                }
                return false;
            }
        });

        ArrayAdapter<String> conditionTypesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, conditionTypes);
        conditionImmunities.setAdapter(conditionTypesAdapter);
        conditionImmunities.setThreshold(1);
        conditionImmunities.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;
                if(actionCode == MotionEvent.ACTION_UP) {
                    conditionImmunities.showDropDown();
                }
                return false;
            }
        });

        ArrayAdapter<String> languageListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, languageList);
        languages.setAdapter(languageListAdapter);
        languages.setThreshold(1);
        languages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                final int actionCode = action & MotionEvent.ACTION_MASK;
                if(actionCode == MotionEvent.ACTION_UP) {
                    languages.showDropDown();
                }
                return false;
            }
        });

        // challengeRating offers the fraction list while typing but has no touch listener, so its
        // list opens only after a character is typed.
        ArrayAdapter<String> challengeRatingFractionsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, challengeRatingFractions);
        challengeRating.setAdapter(challengeRatingFractionsAdapter);
        challengeRating.setThreshold(1);

        // With no trap from setDataManager, the dialog edits a fresh Trap and titles itself as
        // new. That trap is stored only if Save is pressed while a manager is set.
        if(currentTrap == null) {
            currentTrap = new Trap();
            title.setText("New Trap");
        }

        // These run only after currentTrap is known to be non-null, since both methods read it.
        updateTextFields();
        loadNotesFromTrap();

        alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveTrap();
            }
        });
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelTrap();
            }
        });

        Dialog dialog = alert_dial.create();
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Shows or hides the three advanced layouts together. Only visibility changes, and
     * setCurrentTrapStats reads every field whether it is shown or not.
     */
    public void setAdvancedMode(boolean advancedMode) {
        if(advancedMode)
        {
            advancedOneLayout.setVisibility(View.VISIBLE);
            advancedTwoLayout.setVisibility(View.VISIBLE);
            advancedThreeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            advancedOneLayout.setVisibility(View.GONE);
            advancedTwoLayout.setVisibility(View.GONE);
            advancedThreeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the notes section between gone and visible and sets the arrow to match, ▲ when
     * open. Focus moves to the scroll view before the section changes.
     */
    public void toggleNotesSection() {
        scroll.requestFocus();
        if(notesSection.getVisibility() == View.GONE)
        {
            notesSection.setVisibility(View.VISIBLE);
            notesArrow.setText("▲");
        }
        else
        {
            notesSection.setVisibility(View.GONE);
            notesArrow.setText("▼");
        }
    }

    /**
     * Same toggle for the suggestion section. Its contents are filled by the spinner listeners,
     * not here.
     */
    public void toggleSuggestSection() {
        scroll.requestFocus();
        if(suggestSection.getVisibility() == View.GONE)
        {
            suggestSection.setVisibility(View.VISIBLE);
            suggestArrow.setText("▲");
        }
        else
        {
            suggestSection.setVisibility(View.GONE);
            suggestArrow.setText("▼");
        }
    }

    /**
     * Requires manager to be set, because the chooser is given manager.noteList. The chooser
     * targets currentTrap, and the note rows are rebuilt when it closes.
     */
    public void showSelectNoteDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectNoteDialog noteDialog = new SelectNoteDialog();
        noteDialog.notes = manager.noteList;
        noteDialog.target = currentTrap;
        noteDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadNotesFromTrap();
            }
        };
        noteDialog.show(fm, "select_note_dialog");
    }

    /**
     * Rebuilds every note row from currentTrap.notes. Each delete button captures its own index
     * and triggers a full rebuild, so the remaining rows get fresh indices. For example, removing
     * index 1 of 3 turns the old index 2 into index 1.
     */
    public void loadNotesFromTrap() {
        scroll.requestFocus();
        notesLayout.removeAllViews();
        NotesEntry entry;
        for(int i=0; i<currentTrap.notes.size(); i++) {
            entry = new NotesEntry(getActivity());
            entry.setNote(currentTrap.notes.get(i));
            entry.notePosition = i;
            final int position = i;
            entry.buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentTrap.notes.remove(position);
                    loadNotesFromTrap();
                }
            };
            notesLayout.addView(entry);
        }
    }

    /**
     * Copies currentTrap into the fields, the reverse of setCurrentTrapStats, then rebuilds the
     * action rows. Challenge rating is shown through getCRText.
     */
    public void updateTextFields() {
        name.setText(currentTrap.name);
        size.setText(currentTrap.size);
        type.setText(currentTrap.type);
        subtype.setText(currentTrap.subtype);
        armorClass.setText(Integer.toString(currentTrap.armorClass));
        hitPoints.setText(Integer.toString(currentTrap.hitPoints));
        int i;
        // At most six dice are shown. Extra dice in the trap are not displayed, and
        // setCurrentTrapStats rebuilds hitDice from the visible rows only. With no dice,
        // numberOfHitDice keeps its current value.
        for(i=0; i<currentTrap.hitDice.size() && i<6; i++) {
            hitDiceLayouts[i].setVisibility(View.VISIBLE);
            numberOfHitDice = i+1;
            hitDiceNumber[i].setText(Integer.toString(currentTrap.hitDice.getDieNumber(i)));
            hitDiceSize[i].setText(Integer.toString(currentTrap.hitDice.getDieSize(i)));
        }
        speed.setText(currentTrap.speed);
        for(i=0; i<6; i++) {
            abilityScores[i].setText(Integer.toString(currentTrap.abilityScores[i]));
        }
        saves.setText(currentTrap.getSavesText());
        skills.setText(currentTrap.getSkillsText());
        damageVulnerabilities.setText(currentTrap.damageVulnerability);
        damageResistances.setText(currentTrap.damageResistance);
        damageImmunities.setText(currentTrap.damageImmunity);
        conditionImmunities.setText(currentTrap.conditionImmunity);
        senses.setText(currentTrap.senses);
        languages.setText(currentTrap.languages);
        challengeRating.setText(currentTrap.getCRText());
        experience.setText(Integer.toString(currentTrap.experience));
        initiative.setText(Integer.toString(currentTrap.initiativeModifier));

        buildActionLayout();
    }

    /**
     * Maps spinner position to a tier: positions 0-3 (levels 1-4) give 0, 4-9 give 1, 10-15 give 2
     * and 16-19 give 3. Attack and save depend only on threat, while damage uses both. For
     * example, level 11 (position 10) at Deadly reads damageList[2][2] and shows 18d10.
     */
    public void updateSuggestTextViews() {
        int level = levelSpinner.getSelectedItemPosition();
        if (level >= 16) {
            level = 3;
        }
        else if (level >= 10)
        {
            level = 2;
        }
        else if (level >= 4)
        {
            level = 1;
        }
        else
        {
            level = 0;
        }

        int threat = threatSpinner.getSelectedItemPosition();

        suggestAttack.setText(attackList[threat]);
        suggestSave.setText(saveList[threat]);
        suggestSave.setText(saveList[threat]);
        suggestDamage.setText(damageList[level][threat]+"d10");
    }

    /**
     * Replaces all earlier rows with one ActionEditorEntry per action of currentTrap, in list
     * order.
     */
    public void buildActionLayout() {
        scroll.requestFocus();
        actionsLayout.removeAllViews();
        ActionEditorEntry entry;
        for(int i=0; i<currentTrap.actions.size(); i++) {
            entry = new ActionEditorEntry(getActivity());
            entry.setAction(currentTrap.actions.get(i));
            actionsLayout.addView(entry);
        }
    }

    /**
     * Must be called before showing, because onCreateDialog reads manager and currentTrap. A valid
     * position makes currentTrap a new Trap built from the stored entry, and saveTrap later pushes
     * its values back into that entry. An out-of-range position leaves currentTrap unchanged.
     */
    public void setDataManager(DataManager manager, int positionInList) {
        this.manager = manager;
        this.positionInList = positionInList;
        if(positionInList >= 0 && positionInList < manager.trapList.size()) {
            currentTrap = new Trap(manager.trapList.get(positionInList));
        }
    }

    /**
     * Reads every field back into currentTrap. Numbers that fail to parse become 0 through
     * safeParseInt.
     */
    public void setCurrentTrapStats() {
        currentTrap.name = name.getText().toString();
        currentTrap.size = size.getText().toString();
        currentTrap.type = type.getText().toString();
        currentTrap.subtype = subtype.getText().toString();
        currentTrap.experience = safeParseInt(experience.getText().toString());
        currentTrap.initiativeModifier = safeParseInt(initiative.getText().toString());
        currentTrap.armorClass = safeParseInt(armorClass.getText().toString());
        currentTrap.hitPoints = safeParseInt(hitPoints.getText().toString());
        // Hit dice are rebuilt from the first numberOfHitDice rows only, so hidden rows are never
        // read.
        currentTrap.hitDice = new DiceArray();
        // From here on the local size shadows the size field. The field's text was already read
        // above, so that read must stay before this line.
        int number, size;
        for(int i=0; i<numberOfHitDice; i++) {
            number = safeParseInt(hitDiceNumber[i].getText().toString());
            size = safeParseInt(hitDiceSize[i].getText().toString());
            currentTrap.hitDice.addDie(number, size);
        }
        currentTrap.speed = speed.getText().toString();

        // Every entry is overwritten from its field, so an empty or non-numeric score is stored as
        // 0.
        int[] scores = {10, 10, 10, 10, 10, 10};
        for(int i=0; i<6; i++) {
            scores[i] = safeParseInt(abilityScores[i].getText().toString());
        }
        currentTrap.setAbilityScores(scores[0], scores[1], scores[2], scores[3], scores[4], scores[5]);

        currentTrap.damageVulnerability = damageVulnerabilities.getText().toString();
        currentTrap.damageResistance = damageResistances.getText().toString();
        currentTrap.damageImmunity = damageImmunities.getText().toString();
        currentTrap.conditionImmunity = conditionImmunities.getText().toString();
        currentTrap.senses = senses.getText().toString();
        currentTrap.languages = languages.getText().toString();
        currentTrap.challengeRating = getCRCode();
    }

    // Whole ratings are returned as is; fractions are coded as -2 (1/2), -4 (1/4) and -8 (1/8).
    public int getCRCode() {
        // Three parses are tried in order. First comes a whole number of at least 1, then a
        // decimal inside (0.124, 0.501), then exact fraction text in plain, spaced or
        // single-character form. Anything else, including "0", gives 0.
        String s = challengeRating.getText().toString();
        try {
            int i = Integer.parseInt(s);
            if(i >= 1) {
                return i;
            }
        } catch(Exception e) {}
        try {
            float f = Float.parseFloat(s);
            // For example, 0.5 gives -2, 0.25 gives -4, 0.3 gives -4 and 0.125 gives -8.
            if(f > 0.124f && f < 0.501f) {
                if(f > 0.49f) {
                    return -2;
                }
                else if(f > 0.24f) {
                    return -4;
                }
                else {
                    return -8;
                }
            }
        } catch(Exception e) {}
        if(s.equals("1/2") || s.equals("1 / 2") || s.equals("\u00bd")) {
            return -2;
        }
        else if(s.equals("1/4") || s.equals("1 / 4") || s.equals("\u0b72")) {
            return -4;
        }
        else if(s.equals("1/8") || s.equals("1 / 8") || s.equals("\u0b76")) {
            return -8;
        }
        return 0;
    }

    /**
     * Storage is untouched when no manager is set. A trap with dataId below 0 is inserted; any
     * other trap updates the stored entry at positionInList.
     */
    public void saveTrap() {
        if(currentTrap == null)
        {
            currentTrap = new Trap();
        }
        if(manager != null) {
            setCurrentTrapStats();
            if(currentTrap.dataId < 0)
            {
                manager.insertNewTrapIntoTable(currentTrap);
                if(targetEncounter != null) {
                    targetEncounter.addTrap(currentTrap, 1);
                }
            }
            else {
                // Actions are compared with the stored trap's actions through List.contains and
                // remove, which use equals. Matches are updated, new actions are inserted, and
                // whatever remains of the original list is deleted. For example, original [A, B]
                // and current [B, C] update B, insert C and remove A.
                List<Action> original = new ArrayList<>(manager.trapList.get(positionInList).getAllActions());
                List<Action> current = new ArrayList<>(currentTrap.getAllActions());
                for(int i=0; i<current.size(); i++) {
                    if(original.contains(current.get(i))) {
                        original.remove(current.get(i));
                        manager.updateActionTableEntry(current.get(i));
                    }
                    else {
                        manager.insertNewActionIntoTable(current.get(i));
                    }
                }
                for(int i=0; i<original.size(); i++) {
                    manager.removeActionFromTable(original.get(i));
                }
                // Note links are updated before the stored trap takes the new values, so both the
                // edited and the stored trap are still distinct here.
                manager.updateNoteLinks(currentTrap, manager.trapList.get(positionInList), 6);
                // The stored list entry takes currentTrap's values and is then written to its
                // table row.
                manager.trapList.get(positionInList).updateTrapWithTrap(currentTrap);
                manager.updateTrapTableEntry(manager.trapList.get(positionInList));

            }
        }
    }

    public void cancelTrap() {

    }

    /**
     * Returns 0 for any text that Integer.parseInt rejects, such as empty text, surrounding spaces
     * or decimals. For example, "12" gives 12 and "12.5" gives 0.
     */
    public int safeParseInt(String string)
    {
        int i = 0;
        try {
            i = Integer.parseInt(string);
        } catch (Exception e) {}

        return i;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast requires the host activity to be MainActivity. When getActivity returns null,
        // the keyboard step is skipped.
        MainActivity main = (MainActivity)getActivity();
        if(main != null) {
            InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden against the activity window, since the dialog window is
            // already gone.
            imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
