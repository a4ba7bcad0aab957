/*
 * Lets the user review and roll initiative for an encounter's players, monsters, NPCs and traps.
 * The caller fills the package fields (initiativeData, diceRoller, encounterAlreadyInProgress,
 * additionalPlayer, dismissListener) and calls setDataManager before showing the dialog.
 * onCreateDialog then adds one RollInitiativeEntry row per creature copy to the matching section.
 * Pressing Roll copies the two checkboxes into initiativeData and runs
 * createEncounterInitiativeOrder, which walks the encounter in the same order the rows were added,
 * pairs each copy with its row by position, and appends an InitiativeCreature per copy to
 * initiativeData.creatureList. dismissListener hears of the dismissal only after such a roll.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RollInitiativeDialog extends DialogFragment {

    FragmentActivity activity;
    ScrollView scroll;
    /**
     * Set only by rollInitiative, so Cancel or any other dismissal does not notify
     * dismissListener.
     */
    boolean initiativeWillBeRolled = false;
    /**
     * Chooses between building a fresh initiative order and adding creatures to one already
     * running.
     */
    boolean encounterAlreadyInProgress = false;
    TextView title;
    TextView monsterTextView;
    TextView playerTextView;
    TextView trapTextView;
    TextView npcTextView;
    LinearLayout monsterLayout;
    LinearLayout playerLayout;
    LinearLayout trapLayout;
    LinearLayout npcLayout;
    CheckBox shareCheckBox;
    CheckBox rollHPCheckBox;

    Encounter encounter;
    InitiativeData initiativeData;
    DiceRoller diceRoller;
    DataManager manager;
    /**
     * Read only while an encounter is in progress, to add one player to the running order.
     */
    Player additionalPlayer;

    DialogInterface.OnDismissListener dismissListener;

    /**
     * startingPosition marks where new creatures begin in creatureList, 0 for a fresh
     * encounter.
     */
    int existingInitiativeSize;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
        // this is set the view from XML inside AlertDialog
        View view = getActivity().getLayoutInflater().inflate(R.layout.roll_initiative_dialog, null);
        alert_dial.setView(view);

        scroll = (ScrollView)view.findViewById(R.id.roll_initiative_scrollView);
        title = (TextView)view.findViewById(R.id.title_textView);
        monsterTextView = (TextView)view.findViewById(R.id.monster_initiative_textView);
        playerTextView = (TextView)view.findViewById(R.id.player_initiative_textView);
        trapTextView = (TextView)view.findViewById(R.id.trap_initiative_textView);
        npcTextView = (TextView)view.findViewById(R.id.npc_initiative_textView);
        monsterLayout = (LinearLayout)view.findViewById(R.id.monster_initiative_layout);
        playerLayout = (LinearLayout)view.findViewById(R.id.player_initiative_layout);
        trapLayout = (LinearLayout)view.findViewById(R.id.trap_initiative_layout);
        npcLayout = (LinearLayout)view.findViewById(R.id.npc_initiative_layout);
        shareCheckBox = (CheckBox)view.findViewById(R.id.share_initiatve_checkBox);
        rollHPCheckBox = (CheckBox)view.findViewById(R.id.roll_hp_checkBox);

        // There are three modes. A fresh encounter loads every section and starts from an empty
        // list. An in-progress encounter without additionalPlayer adds only its monsters, NPCs and
        // traps after the existing creatures. An additionalPlayer adds just that player and swaps
        // encounter for a new Encounter, so the encounter loops in createEncounterInitiativeOrder
        // walk that object instead of the selected one. With initiativeData null nothing is
        // loaded.
        if (initiativeData != null) {
            if (!encounterAlreadyInProgress) {
                loadAllLayouts();
                initiativeData.startingPosition = 0;
            } else if (additionalPlayer == null && encounter != null) {
                loadMonstersFromEncounter();
                loadNPCsFromEncounter();
                loadTrapsFromEncounter();
                initiativeData.startingPosition = initiativeData.creatureList.size();
            } else if (additionalPlayer != null) {
                loadAdditionalPlayer();
                initiativeData.startingPosition = initiativeData.creatureList.size();
                encounter = new Encounter();
            }
        }

        // The listener is attached before setChecked, so restoring the stored groupMonsters value,
        // when it changes the box, also updates the rows.
        shareCheckBox.setOnCheckedChangeListener(shareInitiativeChangeListener);

        if (initiativeData != null) {
            shareCheckBox.setChecked(initiativeData.groupMonsters);
            rollHPCheckBox.setChecked(initiativeData.rollMonsterHP);
        }

        alert_dial.setPositiveButton("Roll", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rollInitiative();
            }
        });

        // Empty handler: the dialog still closes, but initiativeWillBeRolled stays false.
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final Dialog dialog = alert_dial.create();

        // Keeps the soft keyboard closed when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * An index outside encounterList leaves encounter as it was, possibly null.
     */
    public void setDataManager(DataManager m, int encounterIndex) {
        manager = m;
        if (encounterIndex >= 0 && encounterIndex < m.encounterList.size()) {
            encounter = m.encounterList.get(encounterIndex);
        }
    }

    /**
     * Marks every copy after the first of each monster, NPC and trap kind as grouped or ungrouped.
     * lastPosition counts rows across all kinds within one section, in the order the load methods
     * added them. With monsters A x3 and B x2, rows 1, 2 and 4 are changed, while rows 0 and 3
     * keep their own roll.
     */
    public CompoundButton.OnCheckedChangeListener shareInitiativeChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int lastPosition = 0;
            for (int i=0; i<encounter.monsters.size(); i++) {
                for (int j=0; j<encounter.numberOfMonsters.get(i); j++) {
                    if (j != 0) {
                        RollInitiativeEntry rie = (RollInitiativeEntry) monsterLayout.getChildAt(lastPosition);
                        rie.setIsGrouped(isChecked);
                    }
                    // This works because we're always calling the first monster of a given name
                    // and then all subsequent ones
                    lastPosition++;
                }
            }
            lastPosition = 0;
            for (int i=0; i<encounter.npcs.size(); i++) {
                for (int j = 0; j < encounter.numberOfNPCs.get(i); j++) {
                    if (j != 0) {
                        RollInitiativeEntry rie = (RollInitiativeEntry) npcLayout.getChildAt(lastPosition);
                        rie.setIsGrouped(isChecked);
                    }
                    lastPosition++;
                }
            }
            lastPosition = 0;
            for (int i=0; i<encounter.traps.size(); i++) {
                for (int j = 0; j < encounter.numberOfTraps.get(i); j++) {
                    if (j != 0) {
                        RollInitiativeEntry rie = (RollInitiativeEntry) trapLayout.getChildAt(lastPosition);
                        if (rie != null) {
                            rie.setIsGrouped(isChecked);
                        }
                    }
                    lastPosition++;
                }
            }
        }
    };

    /**
     * The grouping and HP checkboxes are shown and hidden together with the monster section.
     */
    public void showMonsterLayout(boolean show) {
        int visibilityCode = (show) ? View.VISIBLE : View.GONE;
        monsterTextView.setVisibility(visibilityCode);
        monsterLayout.setVisibility(visibilityCode);
        shareCheckBox.setVisibility(visibilityCode);
        rollHPCheckBox.setVisibility(visibilityCode);
    }

    public void showPlayerLayout(boolean show) {
        int visibilityCode = (show) ? View.VISIBLE : View.GONE;
        playerTextView.setVisibility(visibilityCode);
        playerLayout.setVisibility(visibilityCode);
    }

    public void showTrapLayout(boolean show) {
        int visibilityCode = (show) ? View.VISIBLE : View.GONE;
        trapTextView.setVisibility(visibilityCode);
        trapLayout.setVisibility(visibilityCode);
    }

    public void showNPCLayout(boolean show) {
        int visibilityCode = (show) ? View.VISIBLE : View.GONE;
        npcTextView.setVisibility(visibilityCode);
        npcLayout.setVisibility(visibilityCode);
    }

    /**
     * Adds one row per copy, so monster kind i with count n yields n consecutive rows. The section
     * is shown once any kind exists, even if every count is 0. Rows start with autoroll on.
     */
    public void loadMonstersFromEncounter() {
        boolean meetsVisibilityStandard = false;
        for (int i=0; i<encounter.monsters.size(); i++) {
            for (int j=0; j<encounter.numberOfMonsters.get(i); j++) {
                RollInitiativeEntry rie = new RollInitiativeEntry(getContext());
                rie.setMonster(encounter.monsters.get(i));
                rie.setAutoroll(true);
                monsterLayout.addView(rie);
            }
            meetsVisibilityStandard = true;
        }
        showMonsterLayout(meetsVisibilityStandard);
    }

    /**
     * Player rows are added in campaignPlayerList order, which is the index
     * createEncounterInitiativeOrder uses to find them. With no manager or no players the section
     * is hidden. Autoroll is left at the row's default.
     */
    public void loadPlayersFromPlayerList() {
        boolean meetsVisibilityStandard = false;
        if (manager != null) {
            List<Player> currentPlayers = manager.campaignPlayerList;
            for (int i = 0; i < currentPlayers.size(); i++) {
                RollInitiativeEntry rie = new RollInitiativeEntry(getContext());
                rie.setPlayer(currentPlayers.get(i));
                playerLayout.addView(rie);
                meetsVisibilityStandard = true;
            }
        }
        showPlayerLayout(meetsVisibilityStandard);
    }

    /**
     * Shows the player section with a single row, the one createEncounterInitiativeOrder reads at
     * index 0.
     */
    public void loadAdditionalPlayer() {
        if (additionalPlayer != null) {
            showPlayerLayout(true);
            RollInitiativeEntry rie = new RollInitiativeEntry(getContext());
            rie.setPlayer(additionalPlayer);
            playerLayout.addView(rie);
        }
    }

    public void loadNPCsFromEncounter() {
        boolean meetsVisibilityStandard = false;
        for (int i=0; i<encounter.npcs.size(); i++) {
            for (int j=0; j<encounter.numberOfNPCs.get(i); j++) {
                RollInitiativeEntry rie = new RollInitiativeEntry(getContext());
                rie.setMonster(encounter.npcs.get(i));
                rie.setAutoroll(true);
                npcLayout.addView(rie);
            }
            meetsVisibilityStandard = true;
        }
        showNPCLayout(meetsVisibilityStandard);
    }

    public void loadTrapsFromEncounter() {
        boolean meetsVisibilityStandard = false;
        for (int i=0; i<encounter.traps.size(); i++) {
            for (int j=0; j<encounter.numberOfTraps.get(i); j++) {
                RollInitiativeEntry rie = new RollInitiativeEntry(getContext());
                rie.setMonster(encounter.traps.get(i));
                rie.setAutoroll(true);
                trapLayout.addView(rie);
            }
            meetsVisibilityStandard = true;
        }
        showTrapLayout(meetsVisibilityStandard);
    }

    /**
     * Used only for a fresh encounter; the in-progress modes load a subset of these sections.
     */
    public void loadAllLayouts() {
        loadPlayersFromPlayerList();
        loadMonstersFromEncounter();
        loadNPCsFromEncounter();
        loadTrapsFromEncounter();
    }

    /**
     * Turns the rows into InitiativeCreature entries, where type groups creatures that share a
     * turn. In a fresh order currentHighestId starts at 0, otherwise at getLargestType() + 1. Each
     * kind increments it before use, so new types start above the existing ones: a largest type of
     * 5 gives a first new type of 7. Rows are read by position, so the walk here must match the
     * order in which the rows were added.
     */
    public void createEncounterInitiativeOrder() {

        int currentHighestId = 0;

        // startingPosition 0 means a fresh order, so any old creatureList is discarded.
        if (initiativeData.startingPosition == 0) {
            initiativeData.creatureList = new ArrayList<InitiativeCreature>();
        } else {
            currentHighestId = initiativeData.getLargestType()+1;
        }

        int filledEntries = 0;

        for (int i=0; i<encounter.monsters.size(); i++) {
            currentHighestId++;
            Integer groupedVal = null;

            // When adding to a running encounter, numbering continues from the highest count
            // already used for this monster's type value. A highest count of 2 and three new
            // copies gives counts 3, 4 and 5.
            int monsterCountProperty = 0;
            if (encounterAlreadyInProgress) {
                int monsterTypeVal = initiativeData.getMonsterTypeValue(encounter.monsters.get(i));
                monsterCountProperty = initiativeData.getHighestCountForType(monsterTypeVal);
            }

            for (int j=0; j<encounter.numberOfMonsters.get(i); j++) {

                CreatureEntry ce = new CreatureEntry(getActivity());
                InitiativeCreature ic = new InitiativeCreature(encounter.monsters.get(i), diceRoller);
                ic.setCreatureEntry(ce);
                ce.setTextFromMonster(encounter.monsters.get(i));
                // identifier is 1 for monsters, 3 for NPCs, 2 for traps and 0 for players.
                ic.identifier = 1;
                ic.type = currentHighestId;

                ic.count = j+1+monsterCountProperty;

                // Hit points are rolled only for monsters, not for NPCs or traps.
                if (initiativeData.rollMonsterHP) {
                    ic.rollHitPoints();
                    ce.setHealth(ic.currentHealth);
                }
                // filledEntries advances for every copy, included or not, which keeps it in step
                // with the rows added by loadMonstersFromEncounter.
                RollInitiativeEntry rie = (RollInitiativeEntry) monsterLayout.getChildAt(filledEntries++);
                if (rie != null) {
                    // An unchecked row still adds the creature, only marked inactive, and no
                    // initiative is rolled or read for it.
                    ic.active = rie.include.isChecked();
                    if (ic.active) {
                        if (rie.autoroll.isChecked()) {
                            // Grouped monsters roll once for the first included copy, and later
                            // copies take that value, or the one entered by hand for that copy.
                            if (initiativeData.groupMonsters) {
                                if (groupedVal == null) {
                                    ic.rollInitiative(rie.getAdvantageCode(), encounter.monsters.get(i).initiativeModifier);
                                    groupedVal = ic.initiative;
                                } else {
                                    ic.initiative = groupedVal;
                                }
                            } else {
                                ic.rollInitiative(rie.getAdvantageCode(), encounter.monsters.get(i).initiativeModifier);
                            }
                        } else {
                            // A hand-entered value also becomes groupedVal, so later autorolled
                            // copies of a grouped kind take it instead of rolling.
                            ic.initiative = groupedVal = rie.getInitiative();
                        }
                    }
                }
                // Without grouping, each copy gets its own type: kind A x2 in a fresh order gets
                // types 1 and 2, the counter reaches 3, and kind B starts at 4. With grouping,
                // every copy of a kind shares one type and the next kind takes the next number.
                if (!initiativeData.groupMonsters) {
                    currentHighestId += 1;
                }
                ic.setEntryNameWithInitiativeAndIdentifier();
                initiativeData.creatureList.add(ic);
            }
        }

        // NPCs and traps restart the row index for their own layout, and their counts start at 1
        // even in a running encounter.
        filledEntries = 0;

        for (int i=0; i<encounter.npcs.size(); i++) {
            currentHighestId++;
            Integer groupedVal = null;

            for (int j=0; j<encounter.numberOfNPCs.get(i); j++) {

                CreatureEntry ce = new CreatureEntry(getActivity());
                InitiativeCreature ic = new InitiativeCreature(encounter.npcs.get(i), diceRoller);
                ic.setCreatureEntry(ce);
                ce.setTextFromMonster(encounter.npcs.get(i));
                ic.identifier = 3;
                ic.type = currentHighestId;
                ic.count = j+1;
                RollInitiativeEntry rie = (RollInitiativeEntry) npcLayout.getChildAt(filledEntries++);
                if (rie != null) {
                    ic.active = rie.include.isChecked();
                    if (ic.active) {
                        if (rie.autoroll.isChecked()) {
                            // Unlike monsters, every autorolled NPC copy rolls. In a grouped kind,
                            // copies after the first then overwrite that roll with groupedVal.
                            ic.rollInitiative(rie.getAdvantageCode(), encounter.npcs.get(i).initiativeModifier);
                            if (initiativeData.groupMonsters) {
                                if (groupedVal == null) {
                                    groupedVal = ic.initiative;
                                } else {
                                    ic.initiative = groupedVal;
                                }
                            }
                        } else {
                            ic.initiative = groupedVal = rie.getInitiative();
                        }
                    }
                }
                if (!initiativeData.groupMonsters) {
                    currentHighestId += 1;
                }
                ic.setEntryNameWithInitiativeAndIdentifier();
                initiativeData.creatureList.add(ic);
            }
        }

        filledEntries = 0;

        for (int i=0; i<encounter.traps.size(); i++) {
            currentHighestId++;
            Integer groupedVal = null;

            for (int j=0; j<encounter.numberOfTraps.get(i); j++) {

                CreatureEntry ce = new CreatureEntry(getActivity());
                InitiativeCreature ic = new InitiativeCreature(encounter.traps.get(i), diceRoller);
                ic.setCreatureEntry(ce);
                ce.setTextFromMonster(encounter.traps.get(i));
                ic.identifier = 2;
                ic.type = currentHighestId;
                ic.count = j+1;
                RollInitiativeEntry rie = (RollInitiativeEntry) trapLayout.getChildAt(filledEntries++);
                if (rie != null) {
                    ic.active = rie.include.isChecked();
                    if (ic.active) {
                        if (rie.autoroll.isChecked()) {
                            // Traps follow the same roll-then-overwrite rule as NPCs.
                            ic.rollInitiative(rie.getAdvantageCode(), encounter.traps.get(i).initiativeModifier);
                            if (initiativeData.groupMonsters) {
                                if (groupedVal == null) {
                                    groupedVal = ic.initiative;
                                } else {
                                    ic.initiative = groupedVal;
                                }
                            }
                        } else {
                            ic.initiative = groupedVal = rie.getInitiative();
                        }
                    }
                }
                if (!initiativeData.groupMonsters) {
                    currentHighestId += 1;
                }
                ic.setEntryNameWithInitiativeAndIdentifier();
                initiativeData.creatureList.add(ic);
            }
        }

        // Players come last, each with its own type, so their types are above those of every
        // encounter creature added here.
        if (manager != null) {
            List<Player> currentPlayers = manager.campaignPlayerList;

            // A fresh order adds every campaign player, matching row i of playerLayout; a running
            // one adds only additionalPlayer, read from row 0.
            if (!encounterAlreadyInProgress) {
                for (int i=0; i<currentPlayers.size(); i++) {

                    CreatureEntry ce = new CreatureEntry(getActivity());
                    InitiativeCreature ic = new InitiativeCreature(currentPlayers.get(i), diceRoller);
                    ic.setCreatureEntry(ce);
                    ce.setTextFromMonster(currentPlayers.get(i));
                    ic.identifier = 0;
                    currentHighestId += 1;
                    ic.type = currentHighestId;
                    RollInitiativeEntry rie = (RollInitiativeEntry) playerLayout.getChildAt(i);
                    if (rie != null) {
                        ic.active = rie.include.isChecked();
                        if (ic.active) {
                            if (rie.autoroll.isChecked()) {
                                ic.rollInitiative(rie.getAdvantageCode(), currentPlayers.get(i).initiativeModifier);
                            } else {
                                ic.initiative = rie.getInitiative();
                            }
                        }
                    }
                    initiativeData.creatureList.add(ic);
                }
            } else if (additionalPlayer != null) {
                CreatureEntry ce = new CreatureEntry(getActivity());
                InitiativeCreature ic = new InitiativeCreature(additionalPlayer, diceRoller);
                ic.setCreatureEntry(ce);
                ce.setTextFromMonster(additionalPlayer);
                RollInitiativeEntry rie = (RollInitiativeEntry) playerLayout.getChildAt(0);
                if (rie != null) {
                    ic.active = rie.include.isChecked();
                    if (ic.active) {
                        if (rie.autoroll.isChecked()) {
                            ic.rollInitiative(rie.getAdvantageCode(), additionalPlayer.initiativeModifier);
                        } else {
                            ic.initiative = rie.getInitiative();
                        }
                    }
                }
                ic.identifier = 0;
                currentHighestId += 1;
                ic.type = currentHighestId;
                initiativeData.creatureList.add(ic);
            }
        }

    }

    /**
     * Copies the checkbox states first because createEncounterInitiativeOrder reads groupMonsters
     * and rollMonsterHP. Without initiativeData the dialog just closes and the listener is not
     * notified.
     */
    public void rollInitiative() {
        if (initiativeData != null) {
            initiativeData.groupMonsters = shareCheckBox.isChecked();
            initiativeData.rollMonsterHP = rollHPCheckBox.isChecked();
            createEncounterInitiativeOrder();
            initiativeWillBeRolled = true;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Notifies the caller only when a roll was made, after the fragment's own dismissal
        // handling.
        if (dismissListener != null && initiativeWillBeRolled) {
            dismissListener.onDismiss(dialog);
        }
    }

}
