/*
 * Edits one adventure, or a region when isRegion is set, inside an AlertDialog built from an
 * inflated layout. The caller hands over the DataManager and list position through setDataManager
 * before the dialog is shown, and all editing then works on currentAdventure, a new object built
 * from that list entry or created empty. Child dialogs for selecting, creating and removing
 * encounters, locations and notes change currentAdventure, and their dismiss listeners rebuild the
 * matching section and the XP subtotal. The experience section turns a level range and party size
 * into XP totals. Save either inserts a new record or writes the working object back into the
 * manager's list entry and table, while Cancel writes nothing to the manager.
 */
package com.calletor.dmtools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public class AdventureEditDialog extends DialogFragment{

    /**
     * Set only by setDataManager; several paths check it for null, but the popup handlers and
     * select dialogs use it directly.
     */
    DataManager manager;
    /**
     * Called at the end of onDismiss, so the owner learns about both Save and Cancel.
     */
    DialogInterface.OnDismissListener dismissListener;
    /**
     * Index into manager.adventureList or regionList; -1 or any out-of-range value leaves
     * currentAdventure unset, so a new object is created in onCreateDialog.
     */
    int positionInList = -1;
    /**
     * Becomes true only at the end of onCreateDialog, after the views exist; setCurrentAdventure
     * checks it so it never touches views that are still null.
     */
    boolean isDoneLoading = false;
    /**
     * Chooses Adventure or Region for the working object, the title text, which manager list is
     * read and written, and the link code passed to updateNoteLinks.
     */
    boolean isRegion = false;

    /**
     * Indexed by level - 1 for levels 1 to 20. For example, level 3 reads index 2, which is 900,
     * and with 4 players the start field shows 3600.
     */
    int[] experienceNeededForLevel = {0, 300, 900, 2700, 6500, 14000, 23000, 34000, 48000,
            64000, 85000, 100000, 120000, 140000, 165000, 195000, 225000, 265000, 305000, 355000};
    /**
     * Starting levels stop at 19, so the ending spinner built from levelStart always has at least
     * one level above it.
     */
    String[] lowerLevels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
            "12", "13", "14", "15", "16", "17", "18", "19"};
    /**
     * Rebuilt by updateUpperSpinner to hold the levels from levelStart + 1 to 20.
     */
    String[] upperLevels = {};
    /**
     * Sum of getExperience over the encounters, filled in by calculateTotalExperience.
     */
    int subtotalXP = 0;
    /**
     * levelStart and levelEnd are 1-based levels. levelEnd is always set relative to levelStart by
     * the ending spinner.
     */
    int levelStart = 1;
    int levelEnd = 2;
    /**
     * Multiplier for both XP fields. It keeps its last value when the party-size text does not
     * parse.
     */
    int playerCount = 1;

    //Views
    ScrollView scroll;
    RelativeLayout notesHeader;
    RelativeLayout experienceHeader;
    RelativeLayout encounterHeader;
    RelativeLayout locationHeader;
    LinearLayout notesSection;
    LinearLayout experienceSection;
    LinearLayout encounterSection;
    LinearLayout locationSection;
    LinearLayout notesLayout;
    LinearLayout encounterLayout;
    LinearLayout locationLayout;
    TextView title;
    TextView notesArrow;
    TextView experienceArrow;
    TextView encounterArrow;
    TextView locationArrow;
    TextView subtotal;
    TextView needed;
    EditText name;
    EditText startXP;
    EditText endXP;
    EditText partySize;
    Spinner startingSpinner;
    Spinner endingSpinner;
    ImageButton addEncounterButton;
    ImageButton removeEncounterButton;
    ImageButton addLocationButton;
    ImageButton removeLocationButton;
    Button addNoteButton;

    /**
     * Working copy for the whole dialog. It is null until setDataManager finds a valid position or
     * setCurrentAdventure is called.
     */
    Adventure currentAdventure;

    /**
     * Finds every view, wires the listeners, creates a blank Adventure or Region if none was
     * supplied, and fills the sections. The load calls must come after currentAdventure is
     * non-null.
     */
    @Override
    public Dialog onCreateDialog(Bundle SavedInstanceState){
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        // The inflated view has no parent because the AlertDialog becomes its container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.adventure_edit_dialog, null);
        alert_dial.setView(view);

        scroll = (ScrollView)view.findViewById(R.id.adventure_edit_scrollView);
        title = (TextView)view.findViewById(R.id.title_textView);
        notesHeader = (RelativeLayout)view.findViewById(R.id.notes_header_layout);
        experienceHeader = (RelativeLayout)view.findViewById(R.id.experience_tools_header_layout);
        encounterHeader = (RelativeLayout)view.findViewById(R.id.encounter_header_layout);
        locationHeader = (RelativeLayout)view.findViewById(R.id.location_header_layout);
        notesSection = (LinearLayout)view.findViewById(R.id.notes_section_layout);
        experienceSection = (LinearLayout)view.findViewById(R.id.experience_tools_section_layout);
        encounterSection = (LinearLayout)view.findViewById(R.id.encounter_section_layout);
        locationSection = (LinearLayout)view.findViewById(R.id.location_section_layout);
        notesLayout = (LinearLayout)view.findViewById(R.id.notes_layout);
        encounterLayout = (LinearLayout)view.findViewById(R.id.encounter_layout);
        locationLayout = (LinearLayout)view.findViewById(R.id.location_layout);
        notesArrow = (TextView)view.findViewById(R.id.notes_arrow_textView);
        experienceArrow = (TextView)view.findViewById(R.id.experience_tools_arrow_textView);
        encounterArrow = (TextView)view.findViewById(R.id.encounter_arrow_textView);
        locationArrow = (TextView)view.findViewById(R.id.location_arrow_textView);
        subtotal = (TextView)view.findViewById(R.id.possible_xp_textView);
        needed = (TextView)view.findViewById(R.id.needed_textView);
        name = (EditText)view.findViewById(R.id.adventure_name_editText);
        partySize = (EditText)view.findViewById(R.id.party_size_editText);
        startXP = (EditText)view.findViewById(R.id.starting_editText);
        endXP = (EditText)view.findViewById(R.id.ending_editText);
        addEncounterButton = (ImageButton)view.findViewById(R.id.add_encounter_button);
        removeEncounterButton = (ImageButton)view.findViewById(R.id.remove_encounter_button);
        addLocationButton = (ImageButton)view.findViewById(R.id.add_location_button);
        removeLocationButton = (ImageButton)view.findViewById(R.id.remove_location_button);
        addNoteButton = (Button)view.findViewById(R.id.add_note_button);
        startingSpinner = (Spinner)view.findViewById(R.id.starting_spinner);
        endingSpinner = (Spinner)view.findViewById(R.id.ending_spinner);


        // Only this listener builds the ending spinner's adapter, so the ending spinner stays
        // empty until a starting level is selected.
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>
                (getActivity(), android.R.layout.simple_spinner_item, lowerLevels);
        startingSpinner.setAdapter(spinnerAdapter);
        startingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to level 1. For example, position 4 gives levelStart 5, and the
                // ending spinner then offers 6 to 20.
                levelStart = position + 1;
                updateUpperSpinner();
                // Setting the start field's text fires experienceChangeListener, which refreshes
                // the Needed value.
                updateStartText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        notesHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotesSection();
            }
        });

        experienceHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExperienceSection();
            }
        });

        encounterHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEncounterSection();
            }
        });

        locationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLocationSection();
            }
        });

        // Menu ids 1 and 2 separate picking an existing encounter from creating one. The handler
        // returns false whichever item is chosen.
        addEncounterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);

                popup.getMenu().add(0, 1, 1, "Add Encounter");
                popup.getMenu().add(0, 2, 2, "New Encounter");

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1)
                            showSelectEncounterDialog();
                        else if (item.getItemId() == 2) {
                            // When the manager reports the encounter limit, a notice is shown
                            // instead of the editor.
                            if (manager.maxEncounters())
                                manager.showAtMaxDialog("Encounter", getActivity());
                            else
                                showEncounterEditDialog();
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        removeEncounterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveEncounterPopup(removeEncounterButton);
            }
        });

        // Works like the encounter menu, but checks the location limit and opens the location
        // editor.
        addLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);

                popup.getMenu().add(0, 1, 1, "Add Location");
                popup.getMenu().add(0, 2, 2, "New Location");

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1)
                            showSelectLocationDialog();
                        else if (item.getItemId() == 2) {
                            if (manager.maxLocations())
                                manager.showAtMaxDialog("Location", getActivity());
                            else
                            showLocationEditDialog();
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        removeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveLocationPopup(removeLocationButton);
            }
        });

        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);

                popup.getMenu().add(0, 1, 1, "Add Note");
                popup.getMenu().add(0, 2, 2, "New Note");

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1)
                            showSelectNoteDialog();
                        else if (item.getItemId() == 2) {
                            // A new note is added straight to the working object, and the notes
                            // list is rebuilt at once without any child dialog.
                            currentAdventure.addNote();
                            loadNotesFromAdventure();
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        // Both XP fields share one watcher, so typed text and the programmatic setText calls from
        // updateStartText and updateEndText all recompute Needed.
        startXP.addTextChangedListener(experienceChangeListener);
        endXP.addTextChangedListener(experienceChangeListener);

        partySize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text throws here and is ignored, so playerCount keeps its
                // previous value. The three updates below still run.
                try {
                    playerCount = Integer.parseInt(s.toString());
                } catch (Exception e) {
                }
                updateStartText();
                updateEndText();
                updateNeededText();
            }
        });

        String edit = "Edit ";
        String typeName = "Adventure";
        if (isRegion)
            typeName = "Region";

        // With no supplied object, a blank one of the right type is made and the title switches
        // from Edit to New.
        if (currentAdventure == null) {
            if (!isRegion)
                currentAdventure = new Adventure();
            else
                currentAdventure = new Region();
            edit = "New ";
        }
        title.setText(edit + typeName);
        loadEncountersFromAdventure();
        loadLocationsFromAdventure();
        loadNotesFromAdventure();
        name.setText(currentAdventure.name);
        // Setting this text fires the party-size watcher, so the XP fields are scaled by the
        // manager's enabled player count from the start.
        if (manager != null){
            int size = manager.getEnabledPlayerCount();
            partySize.setText(Integer.toString(size));
        }
        // From here on, setCurrentAdventure may rebuild the encounter list.
        isDoneLoading = true;

        // saveAdventure also calls dismiss, so the dialog closes through onDismiss on both Save
        // and Cancel.
        alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAdventure();
            }
        });
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = alert_dial.create();
        // Keeps the soft keyboard hidden when the dialog opens, even though the name field can
        // take focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Each of the four toggle methods works this way: a section that is GONE becomes VISIBLE with
     * an up arrow, and any other state becomes GONE with a down arrow. Focus moves to the scroll
     * view first, as it does in the other methods that change the layout.
     */
    public void toggleNotesSection(){
        scroll.requestFocus();
        if (notesSection.getVisibility() == View.GONE) {
            notesSection.setVisibility(View.VISIBLE);
            notesArrow.setText("▲");
        } else {
            notesSection.setVisibility(View.GONE);
            notesArrow.setText("▼");
        }
    }

    public void toggleExperienceSection(){
        scroll.requestFocus();
        if (experienceSection.getVisibility() == View.GONE) {
            experienceSection.setVisibility(View.VISIBLE);
            experienceArrow.setText("▲");
        } else {
            experienceSection.setVisibility(View.GONE);
            experienceArrow.setText("▼");
        }
    }

    public void toggleEncounterSection(){
        scroll.requestFocus();
        if (encounterSection.getVisibility() == View.GONE) {
            encounterSection.setVisibility(View.VISIBLE);
            encounterArrow.setText("▲");
        } else {
            encounterSection.setVisibility(View.GONE);
            encounterArrow.setText("▼");
        }
    }

    public void toggleLocationSection(){
        scroll.requestFocus();
        if (locationSection.getVisibility() == View.GONE) {
            locationSection.setVisibility(View.VISIBLE);
            locationArrow.setText("▲");
        } else {
            locationSection.setVisibility(View.GONE);
            locationArrow.setText("▼");
        }
    }

    /**
     * Gives the manager's full encounter list and the working object to the picker. On dismiss,
     * the encounter list and XP subtotal are rebuilt, since the picker may have changed
     * currentAdventure.encounters.
     */
    public void showSelectEncounterDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectEncounterDialog encounterDialog = new SelectEncounterDialog();
        encounterDialog.encounters = manager.encounterList;
        encounterDialog.adventure = currentAdventure;
        encounterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadEncountersFromAdventure();
                updateTextViews();
            }
        };

        encounterDialog.show(fm, "encounter_select_dialog");
    }

    public void showSelectLocationDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectLocationDialog locationDialog = new SelectLocationDialog();
        locationDialog.locations = manager.locationList;
        locationDialog.adventure = currentAdventure;
        locationDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadLocationsFromAdventure();
                updateTextViews();
            }
        };

        locationDialog.show(fm, "location_select_dialog");
    }

    /**
     * Notes carry no XP, so this dismiss listener only rebuilds the notes list and leaves the
     * subtotal alone.
     */
    public void showSelectNoteDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectNoteDialog noteDialog = new SelectNoteDialog();
        noteDialog.notes = manager.noteList;
        noteDialog.target = currentAdventure;
        noteDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadNotesFromAdventure();
            }
        };

        noteDialog.show(fm, "select_note_dialog");
    }

    /**
     * Opens the editor for a new encounter (position -1) that is attached to the working object.
     * Nothing is shown when manager is null.
     */
    public void showEncounterEditDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EncounterEditDialog encounterDialog = new EncounterEditDialog();
        if (manager != null) {
            encounterDialog.setDataManager(manager, -1, false);
            encounterDialog.targetAdventure = currentAdventure;
            encounterDialog.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadEncountersFromAdventure();
                    updateTextViews();
                }
            };
            encounterDialog.show(fm, "encounter_edit_dialog");
        }
    }

    /**
     * Uses the same EncounterEditDialog class, with the third setDataManager argument set to true.
     * Its dismiss listener reloads locations instead of encounters.
     */
    public void showLocationEditDialog(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EncounterEditDialog encounterDialog = new EncounterEditDialog();
        if (manager != null) {
            encounterDialog.setDataManager(manager, -1, true);
            encounterDialog.targetAdventure = currentAdventure;
            encounterDialog.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadLocationsFromAdventure();
                    updateTextViews();
                }
            };

            encounterDialog.show(fm, "encounter_edit_dialog");
        }
    }

    /**
     * Hides the keyboard using the host activity's window token, then passes the dismissal to
     * dismissListener. The cast requires the host activity to be a MainActivity.
     */
    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        MainActivity main = (MainActivity)getActivity();
        if (main != null) {
            InputMethodManager imm = (InputMethodManager) main.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    /**
     * Example: with levelStart 5, the array holds 15 entries, "6" to "20". Setting a new adapter
     * resets the ending spinner, so the old levelEnd lasts only until this listener runs for the
     * new list.
     */
    public void updateUpperSpinner(){
        scroll.requestFocus();
        upperLevels = new String[20 - levelStart];
        for (int i = 0; i < 20 - levelStart; i++)
            upperLevels[i] = Integer.toString(levelStart + i + 1);

        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>
                (getActivity(), android.R.layout.simple_spinner_item, upperLevels);
        endingSpinner.setAdapter(spinnerAdapter);
        endingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 always means one level above the start. For example, levelStart 5 and
                // position 2 give levelEnd 8.
                levelEnd = levelStart + position + 1;
                updateEndText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Uses the cumulative total for the starting level times party size. For example, levelStart 1
     * always gives 0.
     */
    public void updateStartText(){
        startXP.setText(Integer.toString(experienceNeededForLevel[levelStart - 1] * playerCount));
    }

    /**
     * Example: levelEnd 5 with 4 players reads index 4, which is 6500, and shows 26000.
     */
    public void updateEndText(){
        endXP.setText(Integer.toString(experienceNeededForLevel[levelEnd - 1] * playerCount));
    }

    /**
     * Reads back whatever the two fields hold, including hand-typed values, and treats unparseable
     * text as 0. Example: 3600 and 26000 give 22400 needed.
     */
    public void updateNeededText(){
        int start = 0;
        int end = 0;
        try {
            start = Integer.parseInt(startXP.getText().toString());
        } catch (Exception e){}
        try {
            end = Integer.parseInt(endXP.getText().toString());
        } catch (Exception e){}
        needed.setText(Integer.toString(end - start));
    }

    /**
     * Created together with the fragment instance, so it already exists when onCreateDialog
     * attaches it to both XP fields.
     */
    public TextWatcher experienceChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNeededText();
        }
    };

    /**
     * Each menu item id is the encounter's index at the moment the menu is built, and the
     * confirmation header looks up the name by that id.
     */
    public void showRemoveEncounterPopup(View v){
        PopupMenu popup = new PopupMenu(getActivity(), v);

        for (int i = 0; i < currentAdventure.encounters.size(); i++)
            popup.getMenu().add(0, i, i, currentAdventure.encounters.get(i).name);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                SimpleTextDialog textDialog = new SimpleTextDialog();
                textDialog.textHeader = "Remove " + currentAdventure.encounters.get(item.getItemId()).name + "?";
                textDialog.positiveButtonText = "Remove";
                // SimpleTextDialog runs this only after its Remove button, and the removal uses
                // the index captured when the menu was built.
                textDialog.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // getItemId returns an int, so this calls List.remove(int index) and
                        // removes by position, not by object.
                        currentAdventure.encounters.remove(item.getItemId());
                        loadEncountersFromAdventure();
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
     * Item ids are location indexes taken when the menu is built, and the confirm-then-remove flow
     * matches the encounter popup.
     */
    public void showRemoveLocationPopup(View v){
        PopupMenu popup = new PopupMenu(getActivity(), v);

        for (int i = 0; i < currentAdventure.locations.size(); i++)
            popup.getMenu().add(0, i, i, currentAdventure.locations.get(i).name);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                SimpleTextDialog textDialog = new SimpleTextDialog();
                textDialog.textHeader = "Remove " + currentAdventure.locations.get(item.getItemId()).name + "?";
                textDialog.positiveButtonText = "Remove";
                textDialog.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Removes by index through List.remove(int), so the removal depends on the
                        // list order staying the same as when the menu was built.
                        currentAdventure.locations.remove(item.getItemId());
                        loadLocationsFromAdventure();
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
     * Must be called before the dialog is created, because onCreateDialog decides between New and
     * Edit and builds a blank object when currentAdventure is still null. An out-of-range position
     * leaves currentAdventure as it was.
     */
    public void setDataManager(DataManager manager, int positionInList, boolean isRegion){
        this.manager = manager;
        this.positionInList = positionInList;
        this.isRegion = isRegion;
        if (!isRegion) {
            if (positionInList >= 0 && positionInList < manager.adventureList.size())
                currentAdventure = new Adventure(manager.adventureList.get(positionInList));
        }
        else {
            if (positionInList >= 0 && positionInList < manager.regionList.size())
                currentAdventure = new Region(manager.regionList.get(positionInList));
        }
    }

    /**
     * Replaces the working object with a new Adventure built from the argument. Once the views
     * exist, only the encounter section is rebuilt.
     */
    public void setCurrentAdventure(Adventure adventure){
        currentAdventure = new Adventure(adventure);
        if (isDoneLoading)
            loadEncountersFromAdventure();
    }

    /**
     * Clears and rebuilds the encounter stubs from the working object. The remove button appears
     * only when at least one entry exists, so the remove popup is never empty.
     */
    public void loadEncountersFromAdventure(){
        scroll.requestFocus();
        encounterLayout.removeAllViews();
        for (int i = 0; i < currentAdventure.encounters.size(); i++){
            EncounterIndexEntry entry = new EncounterIndexEntry(getActivity());
            entry.setEncounter(currentAdventure.encounters.get(i));
            entry.setIsStub(true);
            encounterLayout.addView(entry);
        }
        if (encounterLayout.getChildCount() > 0)
            removeEncounterButton.setVisibility(View.VISIBLE);
        else
            removeEncounterButton.setVisibility(View.GONE);
    }

    /**
     * Same rebuild as for encounters, applied to locations and their remove button.
     */
    public void loadLocationsFromAdventure(){
        scroll.requestFocus();
        locationLayout.removeAllViews();
        for (int i = 0; i < currentAdventure.locations.size(); i++){
            LocationIndexEntry entry = new LocationIndexEntry(getActivity());
            entry.setLocation(currentAdventure.locations.get(i));
            entry.setIsStub(true);
            locationLayout.addView(entry);
        }
        if (locationLayout.getChildCount() > 0)
            removeLocationButton.setVisibility(View.VISIBLE);
        else
            removeLocationButton.setVisibility(View.GONE);
    }

    /**
     * Each entry captures its index when the list is built. After a confirmed removal, the whole
     * list is rebuilt, so the indexes of the remaining notes are reassigned from 0.
     */
    public void loadNotesFromAdventure(){
        scroll.requestFocus();
        notesLayout.removeAllViews();
        for (int i = 0; i < currentAdventure.notes.size(); i++){
            NotesEntry entry = new NotesEntry(getActivity());
            entry.setNote(currentAdventure.notes.get(i));
            entry.notePosition = i;
            final int position = i;
            entry.buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    SimpleTextDialog textDialog = new SimpleTextDialog();
                    textDialog.textHeader = "Remove " + currentAdventure.notes.get(position).name + "?";
                    textDialog.positiveButtonText = "Remove";
                    textDialog.dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            currentAdventure.notes.remove(position);
                            loadNotesFromAdventure();
                        }
                    };

                    textDialog.show(fm, "remove_dialog");
                }
            };

            notesLayout.addView(entry);
        }
    }

    /**
     * Adds up getExperience over the working object's encounters. An empty list gives 0.
     */
    public void calculateTotalExperience(){
        int xp = 0;
        for (int i = 0; i < currentAdventure.encounters.size(); i++)
            xp += currentAdventure.encounters.get(i).getExperience();
        subtotalXP = xp;
    }

    /**
     * Recomputes the subtotal before showing it, so the label always matches the current encounter
     * list.
     */
    public void updateTextViews(){
        calculateTotalExperience();
        subtotal.setText(Integer.toString(subtotalXP));
    }

    /**
     * Takes the name from the text field. A negative dataId means the record is new and is
     * inserted. Otherwise positionInList must index the manager list, and that entry is updated in
     * place and then written to its table. With no manager, nothing is stored, but the dialog
     * still closes.
     */
    public void saveAdventure(){
        currentAdventure.name = name.getText().toString();
        if (manager != null) {
            if (!isRegion) {
                if (currentAdventure.dataId < 0)
                    manager.insertNewAdventureIntoTable(currentAdventure);
                else {
                    // Runs before the list entry is overwritten, because it is given both the
                    // edited object and the stored entry and must see the old values.
                    manager.updateNoteLinks(currentAdventure, manager.adventureList.get(positionInList), 3);
                    manager.adventureList.get(positionInList).updateAdventureWithAdventure(currentAdventure);
                    manager.updateAdventureTableEntry(manager.adventureList.get(positionInList));
                }
            } else {
                // The working object is wrapped in a new Region before it is inserted or used to
                // update the stored region.
                Region currentRegion = new Region(currentAdventure);
                if (currentRegion.dataId < 0)
                    manager.insertNewRegionIntoTable(currentRegion);
                else {
                    manager.updateNoteLinks(currentRegion, manager.regionList.get(positionInList), 9);
                    manager.regionList.get(positionInList).updateRegionWithRegion(currentRegion);
                    manager.updateRegionTableEntry(manager.regionList.get(positionInList));
                }
            }
        }
        // Closing goes through onDismiss, which hides the keyboard and notifies dismissListener.
        dismiss();
    }
}
