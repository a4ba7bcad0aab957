/*
 * Runs an initiative tracker for an encounter. initiativeData.creatureList holds the creatures,
 * and initiativeLayout shows one entry view per creature in the same order, so the list and the
 * layout are always changed together. Creatures arrive through dialog chains: pick an encounter,
 * monster, NPC, trap or player, set a count if needed, then roll initiative. Each chain's dismiss
 * listener attaches entry listeners and rebuilds the sorted order. The next and back buttons
 * rotate list and layout to pass the turn, skipping inactive or dead creatures, and ending an
 * encounter runs a confirm dialog and an experience dialog before everything is cleared.
 */
package com.calletor.dmtools;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InitiativeFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    boolean groupMonsters = true;

    private String mParam1;
    private String mParam2;

    /**
     * Shared source of the monster, NPC, trap, player and encounter lists. It is taken from
     * MainActivity in onCreateView if it is still null at that point.
     */
    DataManager manager;


    ScrollView scrollView;

    Button delayButton;
    Button backButton;
    Button nextButton;

    // Dice Roller Section Variables
    RelativeLayout diceRollerHeader;
    LinearLayout diceRollerSection;
    TextView diceRollerArrow;
    TextView diceRollerText;
    ImageButton clearRollerButton;
    ImageButton settingsRollerButton;
    ScrollView diceRollerScroll;
    DiceRoller diceRoller;


    // Initiative Data Variables
    InitiativeData initiativeData; // Private to fragment
    List<InitiativeCreature> creatureList;
    /**
     * Holds one CreatureEntry view per creature. Its child order must match
     * initiativeData.creatureList, because removals look up an index in the list and remove the
     * view at that same index.
     */
    LinearLayout initiativeLayout;
    /**
     * Scratch target that the select dialogs fill and addToEncounter hands to
     * RollInitiativeDialog. A fresh Encounter is made each time a select dialog opens, so earlier
     * picks are not carried over.
     */
    Encounter importEncounter; // Used for importing Monster, entire Encounter,
    /**
     * Same role for the single player chosen in showSelectPlayerDialog, added with type code 12.
     */
    Player importPlayer;
    // NPC object and Trap object
    boolean encounterInProgress = false;
    boolean ready;

    public InitiativeFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the argument bundle before the fragment is attached, so they are
     * available in onCreate.
     */
    public static InitiativeFragment newInstance(String param1, String param2) {
        InitiativeFragment fragment = new InitiativeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // initiativeData is created here once per fragment instance rather than in onCreateView.
        // The same object is then passed to every dialog that reads or fills the creature list.
        initiativeData = new InitiativeData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View tempView = inflater.inflate(R.layout.activity_main, container, false);

        // Set up each object
        scrollView = (ScrollView) tempView.findViewById(R.id.testScrollView);
        delayButton = (Button) tempView.findViewById(R.id.delayButton);
        backButton = (Button) tempView.findViewById(R.id.backButton);
        nextButton = (Button) tempView.findViewById(R.id.nextButton);


        // The scroll view's single child is the linear layout that holds the creature entry rows.
        initiativeLayout = (LinearLayout) scrollView.getChildAt(0);

        // Get dice roller objects
        diceRollerHeader = (RelativeLayout) tempView.findViewById(R.id.roller_header_layout);
        diceRollerSection = (LinearLayout) tempView.findViewById(R.id.roller_section_layout);
        diceRollerArrow = (TextView) tempView.findViewById(R.id.roller_arrow_textView);
        diceRollerText = (TextView) tempView.findViewById(R.id.dice_roller_textView);

        clearRollerButton = (ImageButton) tempView.findViewById(R.id.dice_roller_clear_button);
        settingsRollerButton = (ImageButton) tempView.findViewById(R.id.dice_roller_settings_button);

        diceRollerScroll = (ScrollView) tempView.findViewById(R.id.dice_roller_scrollView);

        // The roller writes its results into diceRollerText, which the watcher below keeps
        // scrolled to the end.
        diceRoller = new DiceRoller(diceRollerText);

        clearRollerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diceRollerText.setText("");
            }
        });

        diceRollerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The scroll is posted so it runs after the new text has been laid out. Scrolling
                // at once would use the old content height and could stop short of the newest
                // line.
                diceRollerScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        diceRollerScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });

        diceRollerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDiceRollerSection();
            }
        });

        // When next/previous buttons are clicked, loop through creature list and move turns
        // Once we've reached the end of an "initiative chain," exit while loop
        // i.e. we've moved from PLAYER/NPC to MONSTER/TRAP or vice versa
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assume a max of (size) attempts to find a valid target
                int current = 0;
                // Phase one rotates the front creature to the end up to size times. It stops as
                // soon as the creature just moved differs in type from the new front, which passes
                // over a whole run of same-type creatures. Example with front-to-back types A, A,
                // B: the first move leaves A in front, so it continues; the second leaves B in
                // front and stops with current = 1. An empty list skips both loops.
                int creatureListSize = initiativeData.creatureList.size();
                int type;
                for (int i = 0; i < creatureListSize; i++) {
                    current = i;
                    type = moveToNext();
                    if (type != initiativeData.creatureList.get(0).type) {
                        i = creatureListSize;
                    }
                }

                // Find next "active" creature and get out of loop when found
                for (int i = current; i < creatureListSize; i++) {
                    if (initiativeData.creatureList.get(0).active && !initiativeData.creatureList.get(0).dead) {
                        i = creatureListSize;
                    } else {
                        moveToNext();
                    }
                }

            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assume a max of (size) attempts to find a valid target
                int current = 0;
                // Mirror of the next button. moveToPrevious returns the type of the creature
                // pulled to the front, and the loop stops once that type differs from the new last
                // creature. Example with types A, B, B: pulling B gives B, A, B with tail B, so it
                // continues; pulling the other B gives B, B, A and stops.
                int creatureListSize = initiativeData.creatureList.size();
                int type;
                for (int i = 0; i < creatureListSize; i++) {
                    current = i;
                    type = moveToPrevious();
                    if (type != initiativeData.creatureList.get(creatureListSize - 1).type) {
                        i = creatureListSize;
                    }
                }

                // Find next "active" creature and get out of loop when found
                for (int i = current; i < creatureListSize; i++) {
                    if (initiativeData.creatureList.get(0).active && !initiativeData.creatureList.get(0).dead) {
                        i = creatureListSize;
                    } else {
                        moveToPrevious();
                    }
                }
            }
        });

        // The manager is taken from MainActivity only when none was set earlier. If getActivity
        // returns null, manager stays null, and setEncounter and addToEncounter then return early.
        if (manager == null) {
            // Use the data manager owned by the main activity
            MainActivity tempActivity = (MainActivity) getActivity();
            if (tempActivity != null) {
                manager = tempActivity.manager;
            }

        }

        delayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button opens the add and end-encounter menu; it does not delay a creature.
                showInitiativeOptionsPopup(delayButton);
            }
        });

        return tempView;
    }


    public void toggleDiceRollerSection() {
        // Only GONE counts as closed. Any other visibility, including INVISIBLE, is treated as
        // open and becomes GONE. The arrow glyph is swapped to match the new state.
        if (diceRollerSection.getVisibility() == View.GONE) {
            diceRollerSection.setVisibility(View.VISIBLE);
            diceRollerArrow.setText("\u25BC");

            // Scrolls to the newest roll when the section opens, once it has been laid out.
            diceRollerScroll.post(new Runnable() {
                @Override
                public void run() {
                    diceRollerScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        } else {
            diceRollerSection.setVisibility(View.GONE);
            diceRollerArrow.setText("\u25B2");
        }
    }

    public void showDiceRollerSection() {
        // Opens the section but never closes it, so repeated calls from action buttons or roll
        // menus leave it open.
        boolean isVisible = (diceRollerSection.getVisibility() == View.VISIBLE);
        if (!isVisible) {
            diceRollerSection.setVisibility(View.VISIBLE);
            diceRollerArrow.setText("\u25BC");

            diceRollerScroll.post(new Runnable() {
                @Override
                public void run() {
                    diceRollerScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Starts an encounter from a saved one. After the guards, the encounter's index in
     * manager.encounterList is handed to RollInitiativeDialog. When that dialog closes, the new
     * creatures get their listeners and the whole order is rebuilt.
     */
    public void setEncounter(Encounter encounter) {
        // DO NOT show dialog until an encounter has been selected!
        if (encounter == null || initiativeData == null || manager == null || manager.encounterList == null || !manager.encounterList.contains(encounter)) {
            return;
        }
        // Get the position of the supplied encounter in the encounter list
        int position = manager.encounterList.indexOf(encounter);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        RollInitiativeDialog initiativeDialog = new RollInitiativeDialog();
        initiativeDialog.setDataManager(manager, position);
        initiativeDialog.initiativeData = initiativeData;
        initiativeDialog.activity = getActivity();
        initiativeDialog.diceRoller = this.diceRoller;
        initiativeDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // By the time the dialog is dismissed it has filled initiativeData, so listeners
                // go onto the new entries and the layout is re-sorted from the list.
                setCreatureListListeners();
                buildInitiativeOrder();
            }
        };
        initiativeDialog.show(fm, "roll_initiative_dialog");
    }

    /**
     * Asks how many copies of the single chosen monster, NPC or trap to add. The type code is
     * given to the dialog and also forwarded to addToEncounter once the dialog closes, by which
     * time importEncounter holds the chosen count.
     */
    public void showSetMonsterCountDialog(final int type) { // Monster Group Size dialog
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SetMonsterCountDialog setMonsterCountDialog = new SetMonsterCountDialog();
        setMonsterCountDialog.importEncounter = importEncounter;
        setMonsterCountDialog.typeCode = type;
        setMonsterCountDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                addToEncounter(type); // Pass the type of monster
            }
        };
        setMonsterCountDialog.show(fm, "set_monster_count_dialog");
    }


    /**
     * Adds creatures to an encounter already running. The type codes are the add-menu ids: 11
     * monster, 12 player, 13 NPC, 14 trap, 15 encounter.
     */
    public void addToEncounter(final int type) {
        // Any code outside 11 to 15, or missing data or manager, ends the call without a dialog.
        if (type < 11 || type > 15 || initiativeData == null || manager == null) {
            return;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        RollInitiativeDialog initiativeDialog = new RollInitiativeDialog();
        // Position -1 is passed because no saved encounter is being started here; the creatures
        // come from importEncounter or importPlayer instead.
        initiativeDialog.setDataManager(manager, -1);
        initiativeDialog.initiativeData = initiativeData;
        initiativeDialog.activity = getActivity();
        initiativeDialog.diceRoller = this.diceRoller;

        // Decide which type of selectable object
        if (type == 11 || type == 13 || type == 14 || type == 15) {
            initiativeDialog.encounter = importEncounter;
        } else if (type == 12) {
            initiativeDialog.additionalPlayer = importPlayer;
        }

        initiativeDialog.encounterAlreadyInProgress = true;
        initiativeDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Set listeners again, creature should exist at this point
                setCreatureListListeners();
                buildInitiativeOrder(); // Clear view, re-add all creatures
            }
        };
        initiativeDialog.show(fm, "roll_initiative_dialog");
    }

    /**
     * Wires each creature entry's health, armor and name views, plus its action listener, to this
     * fragment's dialogs and menus. Each listener captures its own creature through the final
     * local.
     */
    public void setCreatureListListeners() {
        // Add listeners to creature list items
        for (int i = initiativeData.startingPosition; i < initiativeData.creatureList.size(); i++) {
            // Set temporary variables to prevent 'closure' issue
            final InitiativeCreature creature = initiativeData.creatureList.get(i);

            // Set listener for 'edit dialog' button
            creature.entry.health.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    ModifyHealthDialog healthDialog = new ModifyHealthDialog();
                    healthDialog.creature = creature;
                    healthDialog.dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Exclude non-combatant monsters
                            if (creature.identifier != 0 && creature.currentHealth <= 0) {
                                // A creature whose health is zero or below when the health dialog
                                // closes brings up the mark-dead prompt. For example, going from 3
                                // to -2 triggers it, while going from 3 to 1 does not.
                                showMarkDeadDialog(creature);
                            }
                        }
                    };
                    healthDialog.show(fm, "fragment_edit_name");
                }
            });

            // Set listener for 'armor/options btn
            creature.entry.armor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showArmorPopup(v, creature.monster);
                }
            });

            creature.entry.name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Popup menu intended to manipulate initiative order
                    final String activeString;
                    final String deadString;
                    // Each label offers the opposite of the current state, so an active creature
                    // sees "Mark as Inactive".
                    if (creature.active) activeString = "Inactive";
                    else activeString = "Active"; // Opposite is mark as...
                    if (creature.dead) deadString = "Alive";
                    else deadString = "Dead";

                    PopupMenu popup = new PopupMenu(getActivity(), v);

                    // Creature has delayed turn, don't allow new delay
                    if (creature.delayed == false) {
                        popup.getMenu().add(Menu.NONE, 1, 1, "Delay / Ready Action");
                    } else {
                        // Creature has already delayed, allow return from delay
                        SubMenu delayedMenu = popup.getMenu().addSubMenu(Menu.NONE, 2, 2, "Return from Delay");
                        delayedMenu.add(Menu.NONE, 21, 21, "Readied Action [Insert Before]");
                        delayedMenu.add(Menu.NONE, 22, 22, "Delayed Turn [Insert After]");
                    }

                    popup.getMenu().add(Menu.NONE, 3, 3, "Mark as " + activeString);
                    popup.getMenu().add(Menu.NONE, 4, 4, "Mark as " + deadString);
                    popup.getMenu().add(Menu.NONE, 5, 5, "Remove");
                    popup.getMenu().add(Menu.NONE, 6, 6, "Set Initiative");


                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == 1) {
                                creature.setEntryisDelayed(true);
                            } else if (item.getItemId() > 20) {

                                // Ids 21 and 22 both clear the delay flag. They then take the
                                // creature out of the list and the layout at the same index before
                                // reinserting it.
                                creature.setEntryisDelayed(false);

                                int index = initiativeData.creatureList.indexOf(creature);

                                // Remove from list
                                initiativeData.creatureList.remove(creature);
                                // Removing by the list index relies on the layout holding the
                                // entries in the same order as the list.
                                initiativeLayout.removeViewAt(index);

                                // Readding in appropriate place
                                if (item.getItemId() == 21) {
                                    // In the turn cycle the last entry comes right before the
                                    // front one. Appending therefore places the creature just
                                    // ahead of the creature whose turn it is.
                                    initiativeData.creatureList.add(creature);
                                    initiativeLayout.addView(creature.entry);
                                } else {
                                    if (initiativeData.creatureList.size() > 0) {
                                        // A delayed turn is inserted at the front and takes the
                                        // highlight from the creature that was previously in
                                        // front.
                                        initiativeData.creatureList.get(0).setEntryTakesTurn(false);
                                    }
                                    initiativeData.creatureList.add(0, creature);
                                    initiativeLayout.addView(creature.entry, 0);

                                    // Update highlighted initiative
                                    creature.setEntryTakesTurn(true);
                                }
                            } else if (item.getItemId() == 5) {
                                showRemoveDialog(creature);
                            } else if (item.getItemId() == 6) {
                                SetInitiativeDialog initiativeDialog = new SetInitiativeDialog();
                                initiativeDialog.creature = creature;
                                initiativeDialog.dismissListener = new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        buildInitiativeOrder();
                                    }
                                };
                                // After a new initiative is set, closing the dialog re-sorts the
                                // whole order and rebuilds the layout.
                                initiativeDialog.show(getActivity().getSupportFragmentManager(), "set_initiative_dialog");
                            } else {
                                // Ids 3 and 4 flip their flag. Any other id that reaches here,
                                // such as submenu id 2, only refreshes the entry's inactive or
                                // dead display.
                                if (item.getItemId() == 3) { // Mark as inactive
                                    creature.active = !creature.active;
                                } else if (item.getItemId() == 4) { // Mark as dead
                                    creature.dead = !creature.dead;
                                }
                                creature.setEntryIsInactiveOrDead();
                            }
                            // Returning false reports the click to PopupMenu as not handled.
                            return false;
                        }
                    });
                    popup.show();
                    return true;
                }
            });

            // Stored on the creature rather than set on a view here. When invoked, it opens the
            // dice roller section.
            creature.actionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDiceRollerSection();
                }
            };
        }
    }

    // Sorts creatures by descending initiative
    public class InitiativeComparator implements Comparator<InitiativeCreature> {
        @Override
        public int compare(InitiativeCreature e1, InitiativeCreature e2) {
            // Subtracting e1 from e2 puts higher values first: for initiatives 18 and 12 the
            // result is -6, so 18 sorts ahead. Collections.sort is stable, so equal initiatives
            // keep their current list order.
            return e2.initiative - e1.initiative;
        }
    }

    /**
     * Re-sorts the creature list by descending initiative and rebuilds the layout from it. This
     * restores list and layout alignment, clears every turn highlight and marks the first entry.
     * It also flags the encounter as running.
     */
    public void buildInitiativeOrder() {
        encounterInProgress = true;
        // Deletes the initiative layout and rebuilds it

        initiativeLayout.removeAllViews(); // initiativeLayout

        // Normal Comparator method for Sorted Lists
        Collections.sort(initiativeData.creatureList, new InitiativeComparator());

        for (int i = 0; i < initiativeData.creatureList.size(); i++) {
            // Refresh dead or inactive labels
            initiativeData.creatureList.get(i).setEntryTakesTurn(false);

            initiativeLayout.addView(initiativeData.creatureList.get(i).entry);
        }

        // Guards the empty list, where getChildAt(0) would return null.
        if (initiativeLayout.getChildCount() > 0) {
            ((CreatureEntry) initiativeLayout.getChildAt(0)).setIsActiveEntry(true);
        }
    }

    /**
     * Advances one turn by moving the front creature to the end of both list and layout, then
     * highlighting the new front. Returns the moved creature's type, or 0 when there are fewer
     * than two entries and nothing moves.
     */
    public int moveToNext() {
        // Rotate the first creature to the end of the list and layout
        int type = 0; // Return type number for checking if type of creature has changed
        // The size check reads the layout rather than the list, so it depends on both holding the
        // same number of entries.
        if (initiativeLayout.getChildCount() > 1) {
            InitiativeCreature tempCreature = initiativeData.creatureList.remove(0);
            initiativeData.creatureList.add(tempCreature);

            // Update highlighted initiative
            tempCreature.setEntryTakesTurn(false);

            type = tempCreature.type;

            initiativeLayout.removeView(tempCreature.entry);
            initiativeLayout.addView(tempCreature.entry);
            initiativeData.creatureList.get(0).setEntryTakesTurn(true);
            // Scrolls back to the top, where the creature now taking its turn sits.
            scrollView.scrollTo(0, 0);

        }
        return type;
    }

    /**
     * Reverse of moveToNext: moves the last creature to the front, highlights it, and
     * un-highlights the previous front, which is now at index 1. Returns the moved creature's
     * type, or 0 for fewer than two creatures.
     */
    public int moveToPrevious() {
        // Rotate the last creature to the front of the list and layout
        int type = 0; // Return type number for checking if type of creature has changed
        int creatureListLength = initiativeData.creatureList.size();
        if (creatureListLength > 1) {
            InitiativeCreature tempCreature = initiativeData.creatureList.remove(creatureListLength - 1);
            initiativeData.creatureList.add(0, tempCreature);

            // Update highlighted initiative
            tempCreature.setEntryTakesTurn(true);

            type = tempCreature.type;

            initiativeLayout.removeView(tempCreature.entry);
            initiativeLayout.addView(tempCreature.entry, 0);

            initiativeData.creatureList.get(1).setEntryTakesTurn(false);
            scrollView.scrollTo(0, 0);

        }
        return type;
    }

    /**
     * Menu for the delay button. Ids 11 to 15 under "Add ..." open the matching select dialog,
     * whose chain ends in addToEncounter with the same id. Id 2 asks to end the encounter.
     */
    public void showInitiativeOptionsPopup(View v) {

        PopupMenu popup = new PopupMenu(getActivity(), v);

        SubMenu addMenu = popup.getMenu().addSubMenu(Menu.NONE, 1, 1, "Add ...");
        popup.getMenu().add(Menu.NONE, 2, 2, "End Encounter");

        addMenu.add(Menu.NONE, 11, 11, "Monster");
        addMenu.add(Menu.NONE, 12, 12, "Player");
        addMenu.add(Menu.NONE, 13, 13, "NPC");
        addMenu.add(Menu.NONE, 14, 14, "Trap");
        addMenu.add(Menu.NONE, 15, 15, "Encounter");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 2) {
                    showEndEncounterDialog();
                } else if (item.getItemId() == 11) {
                    showSelectMonsterDialog();
                } else if (item.getItemId() == 12) {
                    showSelectPlayerDialog();
                } else if (item.getItemId() == 13) {
                    showSelectNPCDialog();
                } else if (item.getItemId() == 14) {
                    showSelectTrapDialog();
                } else if (item.getItemId() == 15) {
                    showSelectEncounterDialog();
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds roll menus from the creature's monster ability and skill names. The hundreds part of
     * an item id picks the roll kind, and the remainder picks the entry.
     */
    public void showArmorPopup(View v, Monster creatureMonster) {
        // Use popup menus, sub-menus with numbers for abilities
        // 100 block for saves, 200 for ability checks, 300 for skills
        final Monster monster = creatureMonster; // Set parameter to final constant

        PopupMenu popup = new PopupMenu(getActivity(), v);

        SubMenu savesMenu = popup.getMenu().addSubMenu(Menu.NONE, 1, 1, "Roll Save...");
        SubMenu abilityMenu = popup.getMenu().addSubMenu(Menu.NONE, 2, 2, "Roll Ability...");
        SubMenu skillMenu = popup.getMenu().addSubMenu(Menu.NONE, 3, 3, "Roll Skill...");

        // The loops below read six ability names and eighteen skill names, so both arrays must be
        // at least that long.
        String[] tempAbilityNames = monster.abilityNames;
        String[] tempSkillNames = monster.skillNames;

        for (int i = 0; i < 6; i++) {
            savesMenu.add(Menu.NONE, 100 + i, 100 + i, tempAbilityNames[i]);
            abilityMenu.add(Menu.NONE, 200 + i, 200 + i, tempAbilityNames[i]);
        }
        for (int i = 0; i < 18; i++) {
            skillMenu.add(Menu.NONE, 300 + i, 300 + i, tempSkillNames[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids range from 100 to 317
                int iterator = item.getItemId() % 100;
                if (item.getItemId() >= 100 && item.getItemId() < 106) {
                    // Print save
                    diceRoller.printMonsterAbilityCheck(monster, 0, iterator, 0);
                } else if (item.getItemId() >= 200 && item.getItemId() < 206) {
                    diceRoller.printMonsterAbilityCheck(monster, 1, iterator, 0);
                } else if (item.getItemId() >= 300 && item.getItemId() < 318) {
                    diceRoller.printMonsterAbilityCheck(monster, 2, iterator, 0);
                } else {
                    return false;
                }

                // Switch to dice roller view here
                showDiceRollerSection();

                return false;
            }
        });

        popup.show();
    }

    /**
     * Opens the monster picker on a fresh importEncounter. After it closes, exactly one chosen
     * monster entry leads to the count dialog; any other number, including zero, goes straight to
     * addToEncounter.
     */
    public void showSelectMonsterDialog() {
        importEncounter = new Encounter();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectMonsterDialog monsterDialog = new SelectMonsterDialog();
        monsterDialog.monsters = manager.monsterList; // Set monster list in adapter
        monsterDialog.encounter = importEncounter;
        monsterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Get # of desired monster (NOT maximum)
                int numberOfMonsters = importEncounter.getNumberOfMonsterEntries();

                // Add all monster, or show count dialog
                if (numberOfMonsters == 1) {
                    showSetMonsterCountDialog(11);
                } else {
                    addToEncounter(11);
                }
            }
        };
        monsterDialog.show(fm, "monster_select_dialog");
    }

    /**
     * Encounter import never shows the count dialog and always goes straight to addToEncounter
     * with code 15.
     */
    public void showSelectEncounterDialog() {
        importEncounter = new Encounter();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectEncounterDialog encounterDialog = new SelectEncounterDialog();
        encounterDialog.encounters = manager.encounterList; // Set encounter list in adapter
        encounterDialog.targetEncounter = importEncounter;
        encounterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                addToEncounter(15);
            }
        };
        encounterDialog.show(fm, "encounter_select_dialog");
    }

    // Only allows 1 player to be added at a time
    public void showSelectPlayerDialog() {
        // The dialog fills this player, which is then added with code 12 and no count dialog.
        importPlayer = new Player();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectPlayerDialog playerDialog = new SelectPlayerDialog();
        playerDialog.players = manager.campaignPlayerList; // Set player list in adapter
        playerDialog.targetPlayer = importPlayer;
        playerDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                addToEncounter(12);
            }
        };
        playerDialog.show(fm, "player_select_dialog");
    }

    /**
     * Same flow as the monster picker, counting trap entries and using code 13.
     */
    public void showSelectTrapDialog() {
        importEncounter = new Encounter();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectTrapDialog trapDialog = new SelectTrapDialog();
        trapDialog.traps = manager.trapList; // Set trap list in adapter
        trapDialog.encounter = importEncounter;
        trapDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Get # of desired traps (NOT maximum)
                int numberOfTraps = importEncounter.getNumberOfTrapEntries();

                // Add all traps, or show count dialog
                if (numberOfTraps == 1) {
                    showSetMonsterCountDialog(13);
                } else {
                    addToEncounter(13);
                }
            }
        };
        trapDialog.show(fm, "trap_select_dialog");
    }

    /**
     * Same flow again for NPCs, using code 14.
     */
    public void showSelectNPCDialog() {
        importEncounter = new Encounter();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectNPCDialog npcDialog = new SelectNPCDialog();
        npcDialog.npcs = manager.npcList; // Set npc list in adapter
        npcDialog.encounter = importEncounter;
        npcDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Get # of desired NPCs (NOT maximum)
                int numberOfNPCs = importEncounter.getNumberOfNPCEntries();

                // Add all NPCs, or show count dialog
                if (numberOfNPCs == 1) {
                    showSetMonsterCountDialog(14);
                } else {
                    addToEncounter(14);
                }
            }
        };
        npcDialog.show(fm, "npc_select_dialog");
    }

    /**
     * Asks whether to mark the creature dead. When the dialog closes, the flag is set, the entry
     * refreshed, and the end-of-encounter check run.
     */
    public void showMarkDeadDialog(final InitiativeCreature creature) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SimpleTextDialog textDialog = new SimpleTextDialog();
        textDialog.textHeader = "Mark " + creature.monster.name + " as Dead?";
        textDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Label the creature as dead
                creature.dead = true;
                creature.setEntryIsInactiveOrDead();
                checkForEncounterEnd();
            }
        };
        textDialog.show(fm, "mark_dead_dialog");
    }

    /**
     * When the dialog closes, the creature's view and its list entry are removed at the same
     * index. The index must be found while the creature is still in the list, so the list removal
     * comes last.
     */
    public void showRemoveDialog(final InitiativeCreature creature) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SimpleTextDialog textDialog = new SimpleTextDialog();
        textDialog.textHeader = "Remove " + creature.monster.name + "?\n\nRemoved entries are not counted toward experience.";
        textDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Remove item from creature list and its CreatureEntry view
                int index = initiativeData.creatureList.indexOf(creature);

                initiativeLayout.removeViewAt(index);

                initiativeData.creatureList.remove(creature);
            }
        };
        textDialog.show(fm, "remove_entry_dialog");
    }


    /**
     * Offers to end the encounter once no creature with identifier 1 or 2 is alive; creatures with
     * any other identifier are ignored. If the list holds no such creature at all, or is empty,
     * the loop finishes and the dialog is shown.
     */
    public void checkForEncounterEnd() {
        // If creature.dead == true for all belonging to team 1/2, offer to end the encounter
        for (int i = 0; i < initiativeData.creatureList.size(); i++) {
            InitiativeCreature creature = initiativeData.creatureList.get(i);
            if (creature.identifier == 1 || creature.identifier == 2) {
                if (creature.dead == false) {
                    return; // Automatically break out if any team members are alive
                }
            }
        }
        showEndEncounterDialog();
    }

    public void showEndEncounterDialog() {
        // Only show the dialog while an encounter is running
        if (encounterInProgress) {
            // Confirming leads on to the experience dialog, and dismissing that dialog in turn
            // calls endEncounter.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            SimpleTextDialog textDialog = new SimpleTextDialog();
            textDialog.textHeader = "End Encounter?";
            textDialog.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Show dialog re: experience points
                    showApplyEncounterExperienceDialog();
                }
            };
            textDialog.show(fm, "end_encounter_dialog");
        }
    }

    /**
     * Gives the experience dialog the manager and the current creature data. endEncounter runs
     * only after this dialog closes, so the dialog still sees every creature.
     */
    public void showApplyEncounterExperienceDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ApplyEncounterExperienceDialog experienceDialog = new ApplyEncounterExperienceDialog();
        experienceDialog.manager = manager;
        experienceDialog.initiativeData = initiativeData;
        experienceDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                endEncounter();
            }
        };
        experienceDialog.show(fm, "apply_experience_dialog");
    }

    public void endEncounter() {
        // Clear the entire encounter (both object list and layout)
        encounterInProgress = false;

        // Clearing the list and the layout together keeps them aligned, so the next encounter
        // starts from an empty state.
        initiativeData.creatureList.clear();
        initiativeLayout.removeAllViews();
    }


}
