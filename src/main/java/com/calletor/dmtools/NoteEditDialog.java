/*
 * Edits one Note in a dialog: its name and body in two text fields, plus its links to monsters,
 * encounters, adventures, players, traps, NPCs, locations, regions and treasure parcels, shown in
 * nine sections that hide when empty. The caller is expected to call setDataManager, and
 * optionally set dismissListener, before showing it. onCreateDialog then binds the views, loads
 * the text and rebuilds every section from currentNote.linkTracker. The add-connection popup opens
 * a picker for one category that is handed currentNote, and closing that picker rebuilds only its
 * section. Save copies the text back, inserts or updates the note through DataManager according to
 * positionInList, registers the note with each linked element and closes; on dismissal the
 * keyboard is hidden and dismissListener is called.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class NoteEditDialog extends DialogFragment {
    /**
     * Source of every list and id lookup, set only by setDataManager. Each section loader uses it
     * for any link of its type, and each picker reads a list from it, so it must be set before the
     * dialog is shown.
     */
    DataManager manager;
    /**
     * The note being edited. For an existing note this is a new Note built from the list entry, so
     * edits reach noteList only on Save; after an update save it is repointed at the list entry
     * itself.
     */
    Note currentNote;
    /**
     * Index of the edited note in manager.noteList, or -1 for a new note; saveNote inserts for any
     * negative value and updates otherwise.
     */
    int positionInList = -1;

    /**
     * Per-category containers that each loader empties and refills with one index entry per
     * resolved link.
     */
    LinearLayout monsterLayout, encounterLayout, adventureLayout, playerLayout,
            trapLayout, npcLayout, locationLayout, regionLayout, treasureLayout;
    LinearLayout connectedSection;
    RelativeLayout connectedHeader;
    Button addConnection;
    /**
     * The nine category TextViews are the section headings, shown and hidden together with their
     * containers; arrow marks whether the connected section is open.
     */
    TextView title, arrow, monsterTextView, encounterTextView, adventureTextView,
            playerTextView, trapTextView, npcTextView, locationTextView, regionTextView,
            treasureTextView;
    EditText name, body;
    ScrollView scroll;

    /**
     * Optional callback set by the caller; onDismiss calls it after hiding the keyboard, whether
     * the dialog closed through Save, Cancel or otherwise.
     */
    DialogInterface.OnDismissListener dismissListener;

    /**
     * Builds the AlertDialog around the inflated layout and fills it from currentNote, which
     * setDataManager is expected to have set, together with manager, before this runs.
     */
    @Override
    public Dialog onCreateDialog(Bundle SavedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null root is used because AlertDialog.Builder.setView places the view in the dialog's
        // own container.
        View view = inflater.inflate(R.layout.note_edit_dialog, null);
        alert_dial.setView(view);

        scroll = (ScrollView) view.findViewById(R.id.note_edit_scrollView);
        title = (TextView) view.findViewById(R.id.title_textView);
        arrow = (TextView) view.findViewById(R.id.connected_arrow_textView);
        monsterTextView = (TextView) view.findViewById(R.id.monster_notes_textView);
        encounterTextView = (TextView) view.findViewById(R.id.encounter_notes_textView);
        adventureTextView = (TextView) view.findViewById(R.id.adventure_notes_textView);
        playerTextView = (TextView) view.findViewById(R.id.player_notes_textView);
        trapTextView = (TextView) view.findViewById(R.id.trap_notes_textView);
        npcTextView = (TextView) view.findViewById(R.id.npc_notes_textView);
        locationTextView = (TextView) view.findViewById(R.id.location_notes_textView);
        regionTextView = (TextView) view.findViewById(R.id.region_notes_textView);
        treasureTextView = (TextView) view.findViewById(R.id.treasure_parcel_notes_textView);

        name = (EditText) view.findViewById(R.id.note_title_editText);
        body = (EditText) view.findViewById(R.id.note_body_editText);

        connectedHeader = (RelativeLayout) view.findViewById(R.id.connected_header_layout);
        connectedSection = (LinearLayout) view.findViewById(R.id.connected_section_layout);
        monsterLayout = (LinearLayout) view.findViewById(R.id.monster_notes_layout);
        encounterLayout = (LinearLayout) view.findViewById(R.id.encounter_notes_layout);
        adventureLayout = (LinearLayout) view.findViewById(R.id.adventure_notes_layout);
        playerLayout = (LinearLayout) view.findViewById(R.id.player_notes_layout);
        trapLayout = (LinearLayout) view.findViewById(R.id.trap_notes_layout);
        npcLayout = (LinearLayout) view.findViewById(R.id.npc_notes_layout);
        locationLayout = (LinearLayout) view.findViewById(R.id.location_notes_layout);
        regionLayout = (LinearLayout) view.findViewById(R.id.region_notes_layout);
        treasureLayout = (LinearLayout) view.findViewById(R.id.treasure_parcel_notes_layout);

        addConnection = (Button) view.findViewById(R.id.add_connection_button);
        // Tapping the header opens or closes the list of connected elements.
        connectedHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleConnectedSection();
            }
        });
        addConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConnectionPopup();
            }
        });

        // Only a note arriving through setDataManager with a valid position skips this. A dialog
        // shown without it, or with a position outside noteList, edits a fresh empty Note under
        // the "New Note" title, and saving inserts it.
        if (currentNote == null) {
            currentNote = new Note();
            positionInList = -1;
            title.setText("New Note");
        }

        // Text and links are loaded only after the new-note fallback above, since both read
        // currentNote.
        loadTextFromNote();
        loadAllConnections();

        // Only Save leads to saveNote; Cancel writes nothing to manager, so whatever is held only
        // in currentNote is dropped.
        alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveNote();
            }
        });
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* Do Nothing */
            }
        });

        Dialog dialog = alert_dial.create();
        // Keeps the soft keyboard hidden when the dialog first appears, even though it holds two
        // EditText fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Opens the section when it is GONE, showing an up triangle, and otherwise closes it to GONE
     * with a down triangle; INVISIBLE counts as open and is collapsed. Focus is first moved to the
     * ScrollView, off the EditText fields.
     */
    public void toggleConnectedSection() {
        scroll.requestFocus();
        if (connectedSection.getVisibility() == View.GONE) {
            connectedSection.setVisibility(View.VISIBLE);
            arrow.setText("\u25B2");
        } else {
            connectedSection.setVisibility(View.GONE);
            arrow.setText("\u25BC");
        }
    }

    /**
     * Lists the nine linkable categories. The menu ids 1 to 9 only route the tap to a picker; they
     * are not the type codes kept in linkTracker, which are 1, 2, 3, 4, 6, 7, 8, 9 and 11.
     */
    public void showConnectionPopup() {
        PopupMenu popup = new PopupMenu(getActivity(), addConnection);
        popup.getMenu().add(Menu.NONE, 1, 1, "Monster");
        popup.getMenu().add(Menu.NONE, 2, 2, "Encounter");
        popup.getMenu().add(Menu.NONE, 3, 3, "Adventure");
        popup.getMenu().add(Menu.NONE, 4, 4, "Player");
        popup.getMenu().add(Menu.NONE, 5, 5, "Trap");
        popup.getMenu().add(Menu.NONE, 6, 6, "NPC");
        popup.getMenu().add(Menu.NONE, 7, 7, "Location");
        popup.getMenu().add(Menu.NONE, 8, 8, "Region");
        popup.getMenu().add(Menu.NONE, 9, 9, "Treasure Parcel");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showSelectMonsterDialog();
                } else if (item.getItemId() == 2) {
                    showSelectEncounterDialog();
                } else if (item.getItemId() == 3) {
                    showSelectAdventureDialog();
                } else if (item.getItemId() == 4) {
                    showSelectPlayerDialog();
                } else if (item.getItemId() == 5) {
                    showSelectTrapDialog();
                } else if (item.getItemId() == 6) {
                    showSelectNPCDialog();
                } else if (item.getItemId() == 7) {
                    showSelectLocationDialog();
                } else if (item.getItemId() == 8) {
                    showSelectRegionDialog();
                } else {
                    showSelectTreasureDialog();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Each picker follows one pattern: it gets the matching manager list, noteLink set to true and
     * the note to link to, and when it closes only its own section is rebuilt from
     * currentNote.linkTracker.
     */
    public void showSelectMonsterDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectMonsterDialog monsterDialog = new SelectMonsterDialog();
        monsterDialog.monsters = manager.monsterList;
        monsterDialog.noteLink = true;
        // The same reference, not a copy, so any change the picker makes to this note reaches the
        // reload below and a later saveNote.
        monsterDialog.linkToNote = currentNote;
        monsterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedMonsters();
            }
        };
        monsterDialog.show(fm, "monster_select_dialog");
    }

    public void showSelectEncounterDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectEncounterDialog encounterDialog = new SelectEncounterDialog();
        encounterDialog.encounters = manager.encounterList;
        encounterDialog.noteLink = true;
        encounterDialog.linkToNote = currentNote;
        encounterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedEncounters();
            }
        };
        encounterDialog.show(fm, "encounter_select_dialog");
    }

    public void showSelectAdventureDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectAdventureDialog adventureDialog = new SelectAdventureDialog();
        // Adventures, players and regions come from the manager's campaign lists; the other
        // categories use its general lists.
        adventureDialog.adventures = manager.campaignAdventureList;
        adventureDialog.noteLink = true;
        adventureDialog.linkToNote = currentNote;
        adventureDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedAdventures();
            }
        };
        adventureDialog.show(fm, "adventure_select_dialog");
    }

    public void showSelectPlayerDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectPlayerDialog playerDialog = new SelectPlayerDialog();
        playerDialog.players = manager.campaignPlayerList;
        playerDialog.noteLink = true;
        playerDialog.linkToNote = currentNote;
        playerDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedPlayers();
            }
        };
        playerDialog.show(fm, "player_select_dialog");
    }

    public void showSelectTrapDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectTrapDialog trapDialog = new SelectTrapDialog();
        trapDialog.traps = manager.trapList;
        trapDialog.noteLink = true;
        trapDialog.linkToNote = currentNote;
        trapDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedTraps();
            }
        };
        trapDialog.show(fm, "trap_select_dialog");
    }
    public void showSelectNPCDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectNPCDialog npcDialog = new SelectNPCDialog();
        npcDialog.npcs = manager.npcList;
        npcDialog.noteLink = true;
        npcDialog.linkToNote = currentNote;
        npcDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedNPCs();
            }
        };
        npcDialog.show(fm, "npc_select_dialog");
    }
    public void showSelectLocationDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectLocationDialog locationDialog = new SelectLocationDialog();
        locationDialog.locations = manager.locationList;
        locationDialog.noteLink = true;
        locationDialog.linkToNote = currentNote;
        locationDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedLocations();
            }
        };
        locationDialog.show(fm, "location_select_dialog");
    }
    public void showSelectRegionDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectRegionDialog regionDialog = new SelectRegionDialog();
        regionDialog.regions = manager.campaignRegionList;
        regionDialog.noteLink = true;
        regionDialog.linkToNote = currentNote;
        regionDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedRegions();
            }
        };
        regionDialog.show(fm, "region_select_dialog");
    }
    public void showSelectTreasureDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectTreasureDialog treasureDialog = new SelectTreasureDialog();
        treasureDialog.treasures = manager.treasureList;
        treasureDialog.noteLink = true;
        treasureDialog.linkToNote = currentNote;
        treasureDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadConnectedTreasureParcels();
            }
        };
        treasureDialog.show(fm, "treasure_select_dialog");
    }

    /**
     * Stores the manager and position, and when position is a valid index into noteList, edits a
     * new Note built from that entry. Otherwise currentNote stays unset: with 3 notes, position 5
     * leaves it null, and onCreateDialog then starts a new note and resets positionInList to -1.
     */
    public void setDataManager(DataManager manager, int position) {
        this.manager = manager;
        positionInList = position;

        if (positionInList >= 0 && positionInList < manager.noteList.size()) {
            currentNote = new Note(manager.noteList.get(position));
        }
    }

    /**
     * Copies the note's name and body into the editors; saveNote reads them back from there.
     */
    public void loadTextFromNote() {
        name.setText(currentNote.name);
        body.setText(currentNote.body);
    }

    /**
     * Rebuilds all nine sections; each loader scans the whole linkTracker for its own type code.
     */
    public void loadAllConnections() {
        loadConnectedMonsters();
        loadConnectedEncounters();
        loadConnectedAdventures();
        loadConnectedPlayers();
        loadConnectedTraps();
        loadConnectedNPCs();
        loadConnectedLocations();
        loadConnectedRegions();
        loadConnectedTreasureParcels();
    }

    /**
     * Rebuilds the monster section: for each linkTracker pair whose first is 1, the monster with
     * the id in second is looked up. Ids the manager cannot resolve come back null and are
     * skipped, so a note linking monsters 4 and 7 where only 4 exists shows one entry.
     */
    public void loadConnectedMonsters() {
        scroll.requestFocus();
        // Clearing first keeps repeated calls, such as one after each picker closes, from stacking
        // duplicate entries.
        monsterLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 1) {
                final Monster monster =
                        manager.getMonsterById(currentNote.linkTracker.get(i).second);
                if (monster != null) {
                    final MonsterIndexEntry entry = new MonsterIndexEntry(getActivity());
                    entry.setMonster(monster);
                    // Monster, encounter and adventure entries switch their display state when
                    // tapped; player, trap, NPC, location, region and treasure entries get no
                    // click listener.
                    entry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entry.toggleDisplayState();
                        }
                    });
                    monsterLayout.addView(entry);
                }
            }
        }
        // No children, from no links or only unresolved ones, hides both the heading and the
        // container.
        showMonsterLayout(monsterLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * Same scheme as monsters, with type code 2.
     */
    public void loadConnectedEncounters() {
        scroll.requestFocus();
        encounterLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 2) {
                final Encounter encounter =
                        manager.getEncounterById(currentNote.linkTracker.get(i).second);
                if (encounter != null) {
                    final EncounterIndexEntry entry = new EncounterIndexEntry(getActivity());
                    entry.setEncounter(encounter);
                    entry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entry.toggleDisplayState();
                        }
                    });
                    encounterLayout.addView(entry);
                }
            }
        }
        showEncounterLayout(encounterLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * Same scheme, with type code 3.
     */
    public void loadConnectedAdventures() {
        scroll.requestFocus();
        adventureLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 3) {
                final Adventure adventure =
                        manager.getAdventureById(currentNote.linkTracker.get(i).second);
                if (adventure != null) {
                    final AdventureIndexEntry entry = new AdventureIndexEntry(getActivity());
                    entry.setAdventure(adventure);
                    entry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entry.toggleDisplayState();
                        }
                    });
                    adventureLayout.addView(entry);
                }
            }
        }
        showAdventureLayout(adventureLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * Type code 4; entries are added without a tap handler.
     */
    public void loadConnectedPlayers() {
        scroll.requestFocus();
        playerLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 4) {
                final Player player =
                        manager.getPlayerById(currentNote.linkTracker.get(i).second);
                if (player != null) {
                    final PlayerIndexEntry entry = new PlayerIndexEntry(getActivity());
                    entry.setPlayer(player);
                    playerLayout.addView(entry);
                }
            }
        }
        showPlayerLayout(playerLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * Traps use type code 6, not the popup id 5.
     */
    public void loadConnectedTraps() {
        scroll.requestFocus();
        trapLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 6) {
                final Trap trap =
                        manager.getTrapById(currentNote.linkTracker.get(i).second);
                if (trap != null) {
                    final TrapIndexEntry entry = new TrapIndexEntry(getActivity());
                    entry.setTrap(trap);
                    trapLayout.addView(entry);
                }
            }
        }
        showTrapLayout(trapLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * NPCs use type code 7, not the popup id 6.
     */
    public void loadConnectedNPCs() {
        scroll.requestFocus();
        npcLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 7) {
                final NPC npc =
                        manager.getNPCById(currentNote.linkTracker.get(i).second);
                if (npc != null) {
                    final NPCIndexEntry entry = new NPCIndexEntry(getActivity());
                    entry.setNPC(npc);
                    npcLayout.addView(entry);
                }
            }
        }
        showNPCLayout(npcLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * Locations use type code 8, not the popup id 7.
     */
    public void loadConnectedLocations() {
        scroll.requestFocus();
        locationLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 8) {
                final Location location =
                        manager.getLocationById(currentNote.linkTracker.get(i).second);
                if (location != null) {
                    final LocationIndexEntry entry = new LocationIndexEntry(getActivity());
                    entry.setLocation(location);
                    locationLayout.addView(entry);
                }
            }
        }
        showLocationLayout(locationLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * Regions use type code 9, not the popup id 8.
     */
    public void loadConnectedRegions() {
        scroll.requestFocus();
        regionLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 9) {
                final Region region =
                        manager.getRegionById(currentNote.linkTracker.get(i).second);
                if (region != null) {
                    final RegionIndexEntry entry = new RegionIndexEntry(getActivity());
                    entry.setRegion(region);
                    regionLayout.addView(entry);
                }
            }
        }
        showRegionLayout(regionLayout.getChildCount() > 0 ? true : false);
    }
    /**
     * Treasure parcels use type code 11, not the popup id 9.
     */
    public void loadConnectedTreasureParcels() {
        scroll.requestFocus();
        treasureLayout.removeAllViews();
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            if (currentNote.linkTracker.get(i).first == 11) {
                final Treasure treasure =
                        manager.getTreasureById(currentNote.linkTracker.get(i).second);
                if (treasure != null) {
                    final TreasureIndexEntry entry = new TreasureIndexEntry(getActivity());
                    entry.setTreasure(treasure);
                    treasureLayout.addView(entry);
                }
            }
        }
        showTreasureLayout(treasureLayout.getChildCount() > 0 ? true : false);
    }



    /**
     * Each of these shows or hides a section's heading and container together; GONE rather than
     * INVISIBLE means an empty category takes no space.
     */
    public void showMonsterLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        monsterTextView.setVisibility(visibility);
        monsterLayout.setVisibility(visibility);
    }
    public void showEncounterLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        encounterTextView.setVisibility(visibility);
        encounterLayout.setVisibility(visibility);
    }
    public void showAdventureLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        adventureTextView.setVisibility(visibility);
        adventureLayout.setVisibility(visibility);
    }
    public void showPlayerLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        playerTextView.setVisibility(visibility);
        playerLayout.setVisibility(visibility);
    }
    public void showTrapLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        trapTextView.setVisibility(visibility);
        trapLayout.setVisibility(visibility);
    }
    public void showNPCLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        npcTextView.setVisibility(visibility);
        npcLayout.setVisibility(visibility);
    }
    public void showLocationLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        locationTextView.setVisibility(visibility);
        locationLayout.setVisibility(visibility);
    }
    public void showRegionLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        regionTextView.setVisibility(visibility);
        regionLayout.setVisibility(visibility);
    }
    public void showTreasureLayout(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        treasureTextView.setVisibility(visibility);
        treasureLayout.setVisibility(visibility);
    }



    /**
     * Passes the note, with each pair's type code and id, to manager.addNoteToElement, for every
     * link the note holds, old or new, on each save. It runs after the insert or update, so the
     * note passed is the stored one.
     */
    public void addNoteToLinkedElements() {
        for (int i = 0; i < currentNote.linkTracker.size(); i++) {
            manager.addNoteToElement(currentNote,
                    currentNote.linkTracker.get(i).first,
                    currentNote.linkTracker.get(i).second);
        }
    }
    /**
     * Copies the editor text into currentNote, then stores it: a negative position inserts it as a
     * new note, otherwise the list entry at that position takes its values through
     * updateNoteWithNote. Without a manager or noteList nothing is stored, but the dialog still
     * closes.
     */
    public void saveNote() {
        currentNote.name = name.getText().toString();
        currentNote.body = body.getText().toString();

        if (manager != null && manager.noteList != null) {
            if (positionInList < 0) {
                manager.insertNewNoteIntoTable(currentNote);
            } else {
                manager.noteList.get(positionInList).updateNoteWithNote(currentNote);
                // Repoints currentNote at the list entry so that addNoteToLinkedElements registers
                // the stored note rather than the edited copy.
                currentNote = manager.noteList.get(positionInList);
            }
            addNoteToLinkedElements();
        }
        dismiss();
    }

    /**
     * The hosting activity must be a MainActivity for the cast below; getActivity is null once the
     * fragment is detached, which the check guards against.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        MainActivity main = (MainActivity) getActivity();
        if (main != null) {
            // Hides the keyboard through the decor view's window token; with HIDE_NOT_ALWAYS it
            // stays up if it was shown with SHOW_FORCED.
            InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(main.getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Called last, after the superclass and the keyboard hide, so the caller sees the dialog
        // already closed.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
