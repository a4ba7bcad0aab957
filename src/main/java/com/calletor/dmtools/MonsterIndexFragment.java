/*
 * Shows one of eleven campaign indexes in a single ListView, chosen by a spinner whose position 0
 * to 10 is kept in currentAdapter and selects the adapter, the visible column header and the
 * filter driven by the search box. Each adapter wraps a list held by the activity's DataManager,
 * so after a sort, duplicate, delete or edit dialog the current search text is run again to
 * rebuild the filtered list. Header arrows flip a signed per-index selection whose sign sets the
 * arrow and the direction flag and whose magnitude picks the sort key. Long-press popups offer
 * edit, duplicate and delete, and the chosen index persists through shared preferences.
 */
package com.calletor.dmtools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A support-library Fragment that owns every adapter, header and sort state for the index screen.
 * Because onCreate retains the instance, fields that are not views (manager, the selected header
 * values, monsterEntryState) survive configuration changes. View fields are reassigned on each
 * onCreateView.
 */
public class MonsterIndexFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the argument bundle; onCreate reads
     * them back into mParam1 and mParam2 under the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Its current text is the query that gets filtered again after every index switch, sort,
     * duplicate and delete, so the list always matches what is typed.
     */
    EditText searchBox;

    /**
     * The selected position is the index code used throughout: 0 monsters, 1 encounters, 2
     * adventures, 3 players, 4 notes, 5 traps, 6 NPCs, 7 locations, 8 regions, 9 items, 10
     * treasure parcels.
     */
    Spinner indexSpinner;

    /**
     * The one list view that every adapter shares; setActiveAdapter swaps which adapter it shows,
     * and only that adapter is refreshed by notifyDataSetChanged and filterCurrentAdapterWithText.
     */
    ListView listView;
    MonsterAdapter monsterAdapter;
    EncounterAdapter encounterAdapter;
    AdventureAdapter adventureAdapter;
    PlayerAdapter playerAdapter;
    NoteAdapter noteAdapter;
    TrapAdapter trapAdapter;
    NPCAdapter npcAdapter;
    LocationAdapter locationAdapter;
    RegionAdapter regionAdapter;
    ItemAdapter itemAdapter;
    TreasureAdapter treasureAdapter;
    /**
     * Source of every backing list and of the max checks, inserts and remove dialogs. onCreateView
     * takes it from MainActivity only when it is still null, so a retained instance keeps the one
     * it already has.
     */
    DataManager manager;

    /**
     * Looked up from the layout id addButton; its click opens an empty editor for whichever index
     * is showing.
     */
    ImageButton editButton;
    ImageButton deleteButton;

    /**
     * Three sort-arrow views per index; slot i is header column i+1, so a click on slot 1 sets the
     * selection magnitude to 2. Each slot shows either an arrow or an empty string.
     */
    TextView[] monsterArrowTextViews = new TextView[3];
    TextView[] encounterArrowTextViews = new TextView[3];
    TextView[] adventureArrowTextViews = new TextView[3];
    TextView[] playerArrowTextViews = new TextView[3];
    TextView[] noteArrowTextViews = new TextView[3];
    TextView[] trapArrowTextViews = new TextView[3];
    TextView[] npcArrowTextViews = new TextView[3];
    TextView[] locationArrowTextViews = new TextView[3];
    TextView[] regionArrowTextViews = new TextView[3];
    TextView[] itemArrowTextViews = new TextView[3];
    TextView[] treasureArrowTextViews = new TextView[3];

    /**
     * One filter header row per index; showHeaderForAdapter leaves exactly one of these eleven
     * visible at a time.
     */
    LinearLayout monsterHeader;
    LinearLayout encounterHeader;
    LinearLayout adventureHeader;
    LinearLayout playerHeader;
    LinearLayout noteHeader;
    LinearLayout trapHeader;
    LinearLayout npcHeader;
    LinearLayout locationHeader;
    LinearLayout regionHeader;
    LinearLayout itemHeader;
    LinearLayout treasureHeader;

    /**
     * The compare code the monster and trap comparators pass when their second column is selected.
     * The first column passes 0 and the third passes 14.
     */
    int secondHeaderCode = 2;

    /**
     * Signed sort selection per index: the magnitude 1 to 3 is the header column, and the sign
     * gives the arrow and the boolean handed to compare. For example, 0, then a click on column 2
     * gives 2 (up arrow), a second click gives -2 (down arrow), and a click on column 1 gives 1.
     * The initial 0 means no column was picked yet.
     */
    int selectedMonsterHeader = 0;
    int selectedEncounterHeader = 0;
    int selectedAdventureHeader = 0;
    int selectedPlayerHeader = 0;
    int selectedNoteHeader = 0;
    int selectedTrapHeader = 0;
    int selectedNPCHeader = 0;
    int selectedLocationHeader = 0;
    int selectedRegionHeader = 0;
    int selectedItemHeader = 0;
    int selectedTreasureHeader = 0;

    /**
     * Mirrors the spinner position. Every dispatch below treats 1 to 10 as their index and any
     * other value, including 0, as monsters.
     */
    int currentAdapter = 0;

    /**
     * Per-monster display state (0 or 1) keyed by the Monster object, not by row. An expanded
     * monster therefore stays expanded when its row view is recycled or the list is re-sorted or
     * filtered, and the map survives configuration changes along with the retained instance.
     */
    HashMap<Monster, Integer> monsterEntryState = new HashMap<Monster, Integer>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MonsterIndexFragment.
     */
    public static MonsterIndexFragment newInstance(String param1, String param2) {
        // Packs both strings into an argument bundle set on the new fragment, so they are still
        // there when the framework recreates it.
        MonsterIndexFragment fragment = new MonsterIndexFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can instantiate them on
     * re-creation; the arguments come from the bundle instead.
     */
    public MonsterIndexFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was built with the plain constructor rather than
        // newInstance; the two params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Keeps this object across activity re-creation, so manager, the sort selections and
        // monsterEntryState live on while onCreateView rebuilds the views.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; the fragment manager attaches the returned view
        // itself.
        View tempView = inflater.inflate(R.layout.monster_index_fragment, container, false);

        searchBox = (EditText) tempView.findViewById(R.id.search_editText);
        listView = (ListView) tempView.findViewById(R.id.monsterListView);
        monsterHeader = (LinearLayout) tempView.findViewById(R.id.monsterFilterLayout);
        encounterHeader = (LinearLayout) tempView.findViewById(R.id.encounterFilterLayout);
        adventureHeader = (LinearLayout) tempView.findViewById(R.id.adventureFilterLayout);
        playerHeader = (LinearLayout) tempView.findViewById(R.id.playerFilterLayout);
        noteHeader = (LinearLayout) tempView.findViewById(R.id.noteFilterLayout);
        trapHeader = (LinearLayout) tempView.findViewById(R.id.trapFilterLayout);
        npcHeader = (LinearLayout) tempView.findViewById(R.id.npcFilterLayout);
        locationHeader = (LinearLayout) tempView.findViewById(R.id.locationFilterLayout);
        regionHeader = (LinearLayout) tempView.findViewById(R.id.regionFilterLayout);
        itemHeader = (LinearLayout) tempView.findViewById(R.id.itemFilterLayout);
        treasureHeader = (LinearLayout) tempView.findViewById(R.id.treasureFilterLayout);

        // Each index's three header arrows are collected into its array, with slot order matching
        // the compare columns used by the comparators.
        monsterArrowTextViews[0] = (TextView) tempView.findViewById(R.id.monsterFilterNameArrowTextView);
        monsterArrowTextViews[1] = (TextView) tempView.findViewById(R.id.monsterFilterSecondArrowTextView);
        monsterArrowTextViews[2] = (TextView) tempView.findViewById(R.id.monsterFilterChallengeArrowTextView);
        encounterArrowTextViews[0] = (TextView) tempView.findViewById(R.id.encounterFilterNameArrowTextView);
        encounterArrowTextViews[1] = (TextView) tempView.findViewById(R.id.encounterFilterNumberArrowTextView);
        encounterArrowTextViews[2] = (TextView) tempView.findViewById(R.id.encounterFilterExperienceArrowTextView);
        adventureArrowTextViews[0] = (TextView) tempView.findViewById(R.id.adventureFilterNameArrowTextView);
        adventureArrowTextViews[1] = (TextView) tempView.findViewById(R.id.adventureFilterNumberArrowTextView);
        // The third slot of adventures, notes, NPCs, locations and regions is looked up by the
        // same id, so those entries all refer to whichever single view that id resolves to, and
        // the listener loop below sets its click listener several times.
        adventureArrowTextViews[2] = (TextView) tempView.findViewById(R.id.adventureFilterUnusedArrowTextView);
        playerArrowTextViews[0] = (TextView) tempView.findViewById(R.id.playerFilterNameArrowTextView);
        playerArrowTextViews[1] = (TextView) tempView.findViewById(R.id.playerFilterClassArrowTextView);
        playerArrowTextViews[2] = (TextView) tempView.findViewById(R.id.playerFilterLevelArrowTextView);
        noteArrowTextViews[0] = (TextView) tempView.findViewById(R.id.noteFilterNameArrowTextView);
        noteArrowTextViews[1] = (TextView) tempView.findViewById(R.id.noteFilterSourceArrowTextView);
        noteArrowTextViews[2] = (TextView) tempView.findViewById(R.id.adventureFilterUnusedArrowTextView);
        trapArrowTextViews[0] = (TextView) tempView.findViewById(R.id.trapFilterNameArrowTextView);
        trapArrowTextViews[1] = (TextView) tempView.findViewById(R.id.trapFilterSecondArrowTextView);
        trapArrowTextViews[2] = (TextView) tempView.findViewById(R.id.trapFilterChallengeArrowTextView);
        npcArrowTextViews[0] = (TextView) tempView.findViewById(R.id.npcFilterNameArrowTextView);
        npcArrowTextViews[1] = (TextView) tempView.findViewById(R.id.npcFilterSecondArrowTextView);
        npcArrowTextViews[2] = (TextView) tempView.findViewById(R.id.adventureFilterUnusedArrowTextView);
        locationArrowTextViews[0] = (TextView) tempView.findViewById(R.id.locationFilterNameArrowTextView);
        locationArrowTextViews[1] = (TextView) tempView.findViewById(R.id.locationFilterSecondArrowTextView);
        locationArrowTextViews[2] = (TextView) tempView.findViewById(R.id.adventureFilterUnusedArrowTextView);
        regionArrowTextViews[0] = (TextView) tempView.findViewById(R.id.regionFilterNameArrowTextView);
        regionArrowTextViews[1] = (TextView) tempView.findViewById(R.id.regionFilterNumberArrowTextView);
        regionArrowTextViews[2] = (TextView) tempView.findViewById(R.id.adventureFilterUnusedArrowTextView);
        itemArrowTextViews[0] = (TextView) tempView.findViewById(R.id.itemFilterNameArrowTextView);
        itemArrowTextViews[1] = (TextView) tempView.findViewById(R.id.itemFilterTypeArrowTextView);
        itemArrowTextViews[2] = (TextView) tempView.findViewById(R.id.itemFilterRarityArrowTextView);
        treasureArrowTextViews[0] = (TextView) tempView.findViewById(R.id.treasureFilterNameArrowTextView);
        treasureArrowTextViews[1] = (TextView) tempView.findViewById(R.id.treasureFilterTypeArrowTextView);
        treasureArrowTextViews[2] = (TextView) tempView.findViewById(R.id.treasureFilterNumberArrowTextView);

        indexSpinner = (Spinner) tempView.findViewById(R.id.indexSpinner);

        editButton = (ImageButton) tempView.findViewById(R.id.addButton);
        deleteButton = (ImageButton) tempView.findViewById(R.id.deleteButton);

        // Order here must match the index codes 0 to 10 used in every dispatch, because the
        // spinner position is used directly as that code.
        List<CharSequence> indexNames = new ArrayList<CharSequence>();
        indexNames.add("Monsters");
        indexNames.add("Encounters");
        indexNames.add("Adventures");
        indexNames.add("Players");
        indexNames.add("Notes");
        indexNames.add("Traps");
        indexNames.add("NPCs");
        indexNames.add("Locations");
        indexNames.add("Regions");
        indexNames.add("Items");
        indexNames.add("Treasure Parcels");

        // Backs the spinner with the index names using the app's large spinner row layout.
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.large_spinner, indexNames);
        indexSpinner.setAdapter(spinnerAdapter);

        indexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the new code first, because setActiveAdapter calls
                // filterCurrentAdapterWithText, which dispatches on currentAdapter rather than on
                // its argument.
                currentAdapter = i;
                setActiveAdapter(currentAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Wires every arrow of every index; each per-index listener works out the clicked column
        // by comparing view ids against its own array.
        for (int i = 0; i < 3; i++) {
            monsterArrowTextViews[i].setOnClickListener(monsterArrowClickListener);
            encounterArrowTextViews[i].setOnClickListener(encounterArrowClickListener);
            adventureArrowTextViews[i].setOnClickListener(adventureArrowClickListener);
            playerArrowTextViews[i].setOnClickListener(playerArrowClickListener);
            noteArrowTextViews[i].setOnClickListener(noteArrowClickListener);
            trapArrowTextViews[i].setOnClickListener(trapArrowClickListener);
            npcArrowTextViews[i].setOnClickListener(npcArrowClickListener);
            locationArrowTextViews[i].setOnClickListener(locationArrowClickListener);
            regionArrowTextViews[i].setOnClickListener(regionArrowClickListener);
            itemArrowTextViews[i].setOnClickListener(itemArrowClickListener);
            treasureArrowTextViews[i].setOnClickListener(treasureArrowClickListener);
        }

        // Reuses a manager kept by the retained instance; otherwise it takes it from MainActivity.
        // The cast throws if the host is another activity, and the adapters built below
        // dereference manager, so it must be set by then.
        if (manager == null) {
            MainActivity main = (MainActivity) getActivity();
            if (main != null) {
                manager = main.manager;
            }
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the editor for the showing index; for each limited index the manager's max
                // check comes first, and a full index shows the at-max dialog instead of opening
                // an editor.
                if (currentAdapter == 1)  {
                    if (manager.maxEncounters()) {
                        showAtMaxDialog("Encounter");
                    } else {
                        showEncounterEditDialog(null);
                    }
                } else if (currentAdapter == 2) {
                    if (manager.maxAdventures()) {
                        showAtMaxDialog("Adventure");
                    } else {
                        showAdventureEditDialog(null);
                    }
                } else if (currentAdapter == 3) {
                    if (manager.maxPlayers()) {
                        showAtMaxDialog("Player");
                    } else {
                        showPlayerEditDialog(null);
                    }
                } else if (currentAdapter == 4) {
                    // Notes are the one index opened with no max check.
                    showNoteEditDialog(null);
                } else if (currentAdapter == 5) {
                    if (manager.maxTraps()) {
                        showAtMaxDialog("Trap");
                    } else {
                        showTrapEditDialog(null);
                    }
                } else if (currentAdapter == 6) {
                    if (manager.maxNPCs()) {
                        showAtMaxDialog("NPC");
                    } else {
                        showNPCEditDialog(null);
                    }
                } else if (currentAdapter == 7) {
                    if (manager.maxLocations()) {
                        showAtMaxDialog("Location");
                    } else {
                        showLocationEditDialog(null);
                    }
                } else if (currentAdapter == 8) {
                    if (manager.maxRegions()) {
                        showAtMaxDialog("Region");
                    } else {
                        showRegionEditDialog(null);
                    }
                } else if (currentAdapter == 9) {
                    if (manager.maxItems()) {
                        showAtMaxDialog("Item");
                    } else {
                        showItemEditDialog(null);
                    }
                } else if (currentAdapter == 10) {
                    if (manager.maxTreasure()) {
                        showAtMaxDialog("Treasure");
                    } else {
                        showTreasureEditDialog(null);
                    }
                } else {
                    if (manager.maxMonsters()) {
                        showAtMaxDialog("Monster");
                    } else {
                        showMonsterEditDialog(null);
                    }
                }
            }
        });

        // Each adapter is handed the manager's list itself, and it keeps that reference as both
        // its unfiltered and filtered list, so in-place sorts and inserts by the manager are seen
        // by the adapter.
        monsterAdapter = new MonsterAdapter(getActivity(), manager.monsterList);
        encounterAdapter = new EncounterAdapter(getActivity(), manager.encounterList);
        adventureAdapter = new AdventureAdapter(getActivity(), manager.campaignAdventureList);
        playerAdapter = new PlayerAdapter(getActivity(), manager.campaignPlayerList);
        noteAdapter = new NoteAdapter(getActivity(), manager.noteList);
        trapAdapter = new TrapAdapter(getActivity(), manager.trapList);
        npcAdapter = new NPCAdapter(getActivity(), manager.npcList);
        locationAdapter = new LocationAdapter(getActivity(), manager.locationList);
        regionAdapter = new RegionAdapter(getActivity(), manager.campaignRegionList);
        itemAdapter = new ItemAdapter(getActivity(), manager.itemList);
        treasureAdapter = new TreasureAdapter(getActivity(), manager.treasureList);

        // Opens the app's preference file in mode 0 (private); onPause writes the same file and
        // key.
        SharedPreferences settings = getActivity().getSharedPreferences("FifthEditionDMToolsPreferences", 0);

        int activeAdapter = settings.getInt("activeAdapter", 0);
        // Restores the last index, defaulting to 0 (monsters). The spinner's selection listener
        // then calls setActiveAdapter, which needs the adapters built above.
        indexSpinner.setSelection(activeAdapter);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Runs the filter on every keystroke against the index that is currently showing.
                filterCurrentAdapterWithText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return tempView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Saves the spinner position under activeAdapter so onCreateView can restore it; apply writes
     * in the background.
     */
    public void onPause() {
        super.onPause();
        SharedPreferences settings = getActivity().getSharedPreferences("FifthEditionDMToolsPreferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("activeAdapter", getActiveAdapter());
        editor.apply();
    }

    /**
     * Falls back to 0 when the view has not been created, which matches the default read in
     * onCreateView.
     */
    public int getActiveAdapter() {
        return indexSpinner != null ? indexSpinner.getSelectedItemPosition() : 0;
    }

    /**
     * Refreshes only the adapter of the index that is showing; the other adapters are refreshed
     * when they are next shown and filtered.
     */
    public void notifyDataSetChanged() {
        if (currentAdapter == 1) {
            encounterAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 2) {
            adventureAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 3) {
            playerAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 4) {
            noteAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 5) {
            trapAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 6) {
            npcAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 7) {
            locationAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 8) {
            regionAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 9) {
            itemAdapter.notifyDataSetChanged();
        } else if (currentAdapter == 10) {
            treasureAdapter.notifyDataSetChanged();
        } else {
            monsterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches the adapter for the code, shows its header and filters it with the current search
     * text, so switching indexes keeps the typed query applied. The code is normally
     * currentAdapter, which filterCurrentAdapterWithText reads.
     */
    public void setActiveAdapter(int adapterCode) {
        if (adapterCode == 1) {
            listView.setAdapter(encounterAdapter);
        } else if (adapterCode == 2) {
            listView.setAdapter(adventureAdapter);
        } else if (adapterCode == 3) {
            listView.setAdapter(playerAdapter);
        } else if (adapterCode == 4) {
            listView.setAdapter(noteAdapter);
        } else if (adapterCode == 5) {
            listView.setAdapter(trapAdapter);
        } else if (adapterCode == 6) {
            listView.setAdapter(npcAdapter);
        } else if (adapterCode == 7) {
            listView.setAdapter(locationAdapter);
        } else if (adapterCode == 8) {
            listView.setAdapter(regionAdapter);
        } else if (adapterCode == 9) {
            listView.setAdapter(itemAdapter);
        } else if (adapterCode == 10) {
            listView.setAdapter(treasureAdapter);
        } else {
            listView.setAdapter(monsterAdapter);
        }

        // The header is switched before filtering; both only touch views, so the order has no data
        // effect.
        showHeaderForAdapter(adapterCode);
        filterCurrentAdapterWithText(searchBox.getText().toString());
    }

    /**
     * Makes the header row for the code VISIBLE and sets the other ten to GONE, so they take no
     * layout space. For example, code 4 shows only noteHeader.
     */
    public void showHeaderForAdapter(int adapterCode) {
        if (adapterCode == 1) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.VISIBLE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 2) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.VISIBLE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 3) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.VISIBLE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 4) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.VISIBLE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 5) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.VISIBLE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 6) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.VISIBLE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 7) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.VISIBLE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 8) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.VISIBLE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 9) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.VISIBLE);
            treasureHeader.setVisibility(View.GONE);
        } else if (adapterCode == 10) {
            monsterHeader.setVisibility(View.GONE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.VISIBLE);
        } else {
            monsterHeader.setVisibility(View.VISIBLE);
            encounterHeader.setVisibility(View.GONE);
            adventureHeader.setVisibility(View.GONE);
            playerHeader.setVisibility(View.GONE);
            noteHeader.setVisibility(View.GONE);
            trapHeader.setVisibility(View.GONE);
            npcHeader.setVisibility(View.GONE);
            locationHeader.setVisibility(View.GONE);
            regionHeader.setVisibility(View.GONE);
            itemHeader.setVisibility(View.GONE);
            treasureHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on currentAdapter, not on any argument. The Android Filter runs matching off the
     * UI thread and publishes on it, so the list updates a moment after this returns.
     */
    public void filterCurrentAdapterWithText(String text) {
        if (currentAdapter == 1) {
            encounterAdapter.getFilter().filter(text);
        } else if (currentAdapter == 2) {
            adventureAdapter.getFilter().filter(text);
        } else if (currentAdapter == 3) {
            playerAdapter.getFilter().filter(text);
        } else if (currentAdapter == 4) {
            noteAdapter.getFilter().filter(text);
        } else if (currentAdapter == 5) {
            trapAdapter.getFilter().filter(text);
        } else if (currentAdapter == 6) {
            npcAdapter.getFilter().filter(text);
        } else if (currentAdapter == 7) {
            locationAdapter.getFilter().filter(text);
        } else if (currentAdapter == 8) {
            regionAdapter.getFilter().filter(text);
        } else if (currentAdapter == 9) {
            itemAdapter.getFilter().filter(text);
        } else if (currentAdapter == 10) {
            treasureAdapter.getFilter().filter(text);
        } else {
            monsterAdapter.getFilter().filter(text);
        }
    }

    /**
     * Opens the monster editor for an existing monster or, when given null, for a new one, then
     * re-sorts and filters again when it closes.
     */
    public void showMonsterEditDialog(Monster monster) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        MonsterEditor monsterDialog = new MonsterEditor();
        int position = -1;
        // The position stays -1 when no monster is given, when manager or its list is null, or
        // when the monster is not in the list; the editor gets -1 in those cases.
        if (monster != null && manager != null && manager.monsterList != null && manager.monsterList.contains(monster)) {
            position = manager.monsterList.indexOf(monster);
        }
        // The editor is given no manager at all when manager is null; its position is then never
        // set.
        if (manager != null) {
            monsterDialog.setDataManager(manager, position);
        }
        // Assigned before show so it is in place when the dialog closes; buildMonsterOrder then
        // re-sorts the list with the current header and filters it again, placing edits or new
        // entries in order.
        monsterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildMonsterOrder();
            }
        };
        monsterDialog.show(fm, "monster_editor");
    }

    /**
     * Same flow as the monster editor. Here setDataManager is always called, with false as its
     * third argument, and closing the dialog runs buildEncounterOrder.
     */
    public void showEncounterEditDialog(Encounter encounter) {
        int position = -1;
        if (encounter != null && manager != null && manager.encounterList != null && manager.encounterList.contains(encounter)) {
            position = manager.encounterList.indexOf(encounter);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EncounterEditDialog encounterDialog = new EncounterEditDialog();
        encounterDialog.setDataManager(manager, position, false);
        encounterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildEncounterOrder();
            }
        };
        encounterDialog.show(fm, "encounter_edit_dialog");
    }

    /**
     * The position is looked up in manager.adventureList. The dialog gets the flag false; the
     * region editor reuses this dialog class with true.
     */
    public void showAdventureEditDialog(Adventure adventure) {
        int position = -1;
        if (adventure != null && manager != null && manager.adventureList != null &&  manager.adventureList.contains(adventure)) {
            position = manager.adventureList.indexOf(adventure);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AdventureEditDialog adventureDialog = new AdventureEditDialog();
        if (manager != null) {
            adventureDialog.setDataManager(manager, position, false);
        }
        adventureDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildAdventureOrder();
            }
        };
        adventureDialog.show(fm, "adventure_edit_dialog");
    }

    /**
     * The player editor gets the flag false here; showNPCEditDialog opens the same dialog class
     * with true.
     */
    public void showPlayerEditDialog(Player player) {
        int position = -1;
        if (player != null && manager != null && manager.playerList != null && manager.playerList.contains(player)) {
            position = manager.playerList.indexOf(player);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PlayerEditDialog playerDialog = new PlayerEditDialog();
        if (manager != null) {
            playerDialog.setDataManager(manager, position, false);
        }
        playerDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildPlayerOrder();
            }
        };
        playerDialog.show(fm, "player_edit_dialog");
    }

    /**
     * Notes use a two-argument setDataManager with no flag, and their dismissal re-sorts via
     * buildNoteOrder.
     */
    public void showNoteEditDialog(Note note) {
        int position = -1;
        if (note != null && manager != null && manager.noteList != null && manager.noteList.contains(note)) {
            position = manager.noteList.indexOf(note);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        NoteEditDialog noteDialog = new NoteEditDialog();
        if (manager != null) {
            noteDialog.setDataManager(manager, position);
        }
        noteDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildNoteOrder();
            }
        };
        noteDialog.show(fm, "note_edit_dialog");
    }

    /**
     * Opens the trap editor with the trap's position in trapList, or -1, and re-sorts traps on
     * close.
     */
    public void showTrapEditDialog(Trap trap) {
        int position = -1;
        if (trap != null && manager != null && manager.trapList != null &&  manager.trapList.contains(trap)) {
            position = manager.trapList.indexOf(trap);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TrapEditDialog trapDialog = new TrapEditDialog();
        if (manager != null) {
            trapDialog.setDataManager(manager, position);
        }
        trapDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildTrapOrder();
            }
        };
        trapDialog.show(fm, "trap_edit_dialog");
    }

    /**
     * NPCs have no dialog of their own: a PlayerEditDialog is opened with the flag true and the
     * NPC's position in npcList, under the player dialog's tag.
     */
    public void showNPCEditDialog(NPC npc) {
        int position = -1;
        if (npc != null && manager != null && manager.npcList != null &&  manager.npcList.contains(npc)) {
            position = manager.npcList.indexOf(npc);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PlayerEditDialog playerDialog = new PlayerEditDialog();
        if (manager != null) {
            playerDialog.setDataManager(manager, position, true);
        }
        playerDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildNPCOrder();
            }
        };
        playerDialog.show(fm, "player_edit_dialog");
    }

    /**
     * Locations reuse EncounterEditDialog with the flag true and the position in locationList.
     * setDataManager is called even when manager is null.
     */
    public void showLocationEditDialog(Location location) {
        int position = -1;
        if (location != null && manager != null && manager.locationList != null &&  manager.locationList.contains(location)) {
            position = manager.locationList.indexOf(location);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EncounterEditDialog encounterDialog = new EncounterEditDialog();
        encounterDialog.setDataManager(manager, position, true);
        encounterDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildLocationOrder();
            }
        };
        encounterDialog.show(fm, "encounter_edit_dialog");
    }

    /**
     * Regions are edited with AdventureEditDialog with the flag set to true.
     */
    public void showRegionEditDialog(Region region) {
        // The position comes from manager.regionList, looked up only when the region, manager and
        // list are all non-null.
        int position = -1;
        if (region != null && manager != null && manager.regionList != null &&  manager.regionList.contains(region)) {
            position = manager.regionList.indexOf(region);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AdventureEditDialog adventureDialog = new AdventureEditDialog();
        adventureDialog.setDataManager(manager, position, true);
        adventureDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildRegionOrder();
            }
        };
        adventureDialog.show(fm, "adventure_edit_dialog");
    }

    /**
     * Opens the item editor with the item's position in itemList, or -1 for a new item;
     * setDataManager is called unconditionally.
     */
    public void showItemEditDialog(ItemObject item) {
        int position = -1;
        if (item != null && manager != null && manager.itemList != null &&  manager.itemList.contains(item)) {
            position = manager.itemList.indexOf(item);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ItemEditDialog itemDialog = new ItemEditDialog();
        itemDialog.setDataManager(manager, position);
        itemDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildItemOrder();
            }
        };
        itemDialog.show(fm, "item_edit_dialog");
    }

    /**
     * Same flow for treasure parcels: position in treasureList or -1, and buildTreasureOrder on
     * close.
     */
    public void showTreasureEditDialog(Treasure treasure) {
        int position = -1;
        if (treasure != null && manager != null && manager.treasureList != null &&  manager.treasureList.contains(treasure)) {
            position = manager.treasureList.indexOf(treasure);
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TreasureEditDialog treasureDialog = new TreasureEditDialog();
        treasureDialog.setDataManager(manager, position);
        treasureDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buildTreasureOrder();
            }
        };
        treasureDialog.show(fm, "treasure_edit_dialog");
    }

    /**
     * Delegates to the manager's dialog, naming the full index in its text. Nothing is shown when
     * manager is null.
     */
    public void showAtMaxDialog(String text) {
        if (manager != null) {
            manager.showAtMaxDialog(text, getActivity());
        }
    }

    /**
     * Anchored to the entry's title view; item ids 1 to 3 map to edit, duplicate and delete.
     */
    public void showMonsterPopup(View v, final Monster monster) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Monster");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Monster");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Monster");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showMonsterEditDialog(monster);
                } else if (item.getItemId() == 2) {
                    // A duplicate counts toward the same limit as a new monster, so the max check
                    // comes before copying.
                    if (manager.maxMonsters()) {
                        showAtMaxDialog("Monster");
                    } else {
                        // The copy constructor builds a new Monster that the manager inserts.
                        // There is no explicit notify here, because the filter's publish step
                        // calls notifyDataSetChanged when it finishes.
                        Monster duplicate = new Monster(monster);
                        manager.insertNewMonsterIntoTable(duplicate);
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    // The filter runs again on any dismissal of the confirm dialog, whether or not
                    // the monster was removed, so the list is rebuilt either way.
                    manager.showConfirmRemoveMonsterDialog(monster, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                // Returning false leaves the click unconsumed by this listener; the action has
                // already run.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Encounters add a fourth action in first place, so the ids here are shifted: 1 rolls
     * initiative, 2 edits, 3 duplicates and 4 deletes.
     */
    public void showEncounterPopup(View v, final Encounter encounter) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Roll Initiative");
        popup.getMenu().add(Menu.NONE, 2, 2, "Edit Encounter");
        popup.getMenu().add(Menu.NONE, 3, 3, "Duplicate Encounter");
        popup.getMenu().add(Menu.NONE, 4, 4, "Delete Encounter");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    // Hands the chosen encounter to MainActivity's initiative screen; the cast
                    // assumes the host is MainActivity.
                    MainActivity main = (MainActivity) getActivity();
                    main.setInitiativeFragmentWithEncounter(encounter);
                } else if (item.getItemId() == 2) {
                    showEncounterEditDialog(encounter);
                } else if (item.getItemId() == 3) {
                    if (manager.maxEncounters()) {
                        showAtMaxDialog("Encounter");
                    } else {
                        // After the insert the adapter is notified straight away, then the filter
                        // runs again so a matching copy appears under the current query.
                        Encounter duplicate = new Encounter(encounter);
                        manager.insertNewEncounterIntoTable(duplicate);
                        encounterAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 4) {
                    manager.showConfirmRemoveEncounterDialog(encounter, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Adventure actions: 1 edits, 2 duplicates after the max check, and 3 asks the manager to
     * confirm removal.
     */
    public void showAdventurePopup(View v, final Adventure adventure) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Adventure");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Adventure");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Adventure");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showAdventureEditDialog(adventure);
                } else if (item.getItemId() == 2) {
                    if (manager.maxAdventures()) {
                        showAtMaxDialog("Adventure");
                    } else {
                        Adventure duplicate = new Adventure(adventure);
                        manager.insertNewAdventureIntoTable(duplicate);
                        adventureAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveAdventureDialog(adventure, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Player popups add a fourth item whose label is fixed when the popup is built: Mark as
     * Inactive if the player is enabled, Mark as Active if not.
     */
    public void showPlayerPopup(View v, final Player player) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Player");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Player");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Player");
        popup.getMenu().add(Menu.NONE, 4, 4, "Mark as " + (player.enabled ? "Inactive" : "Active"));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showPlayerEditDialog(player);
                } else if (item.getItemId() == 2) {
                    if (manager.maxPlayers()) {
                        showAtMaxDialog("Player");
                    } else {
                        // Copies the player, inserts the copy through the manager, then notifies
                        // and filters so the copy is shown at once.
                        Player duplicate = new Player(player);
                        manager.insertNewPlayerIntoTable(duplicate);
                        playerAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemovePlayerDialog(player, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                } else if (item.getItemId() == 4) {
                    // Flips the flag on the in-memory Player object only, with no manager call,
                    // then filters again so the row is rebound.
                    player.enabled = !player.enabled;
                    filterCurrentAdapterWithText(searchBox.getText().toString());
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Note actions have no max check on duplicate, unlike every other index.
     */
    public void showNotePopup(View v, final Note note) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Note");
        popup.getMenu().add(Menu.NONE, 2, 2, "Dupliate Note");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Note");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showNoteEditDialog(note);
                } else if (item.getItemId() == 2) {
                    // Duplicates a note unconditionally, inserts it through the manager, then
                    // notifies and filters again.
                    Note duplicate = new Note(note);
                    manager.insertNewNoteIntoTable(duplicate);
                    noteAdapter.notifyDataSetChanged();
                    filterCurrentAdapterWithText(searchBox.getText().toString());
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveNoteDialog(note, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                // This listener returns true, marking the menu click as consumed; the other popups
                // return false.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Trap actions: 1 edits, 2 duplicates unless manager.maxTraps() holds, 3 confirms removal and
     * then filters again.
     */
    public void showTrapPopup(View v, final Trap trap) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Trap");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Trap");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Trap");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showTrapEditDialog(trap);
                } else if (item.getItemId() == 2) {
                    if (manager.maxTraps()) {
                        showAtMaxDialog("Trap");
                    } else {
                        Trap duplicate = new Trap(trap);
                        manager.insertNewTrapIntoTable(duplicate);
                        trapAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveTrapDialog(trap, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * NPC edits go through showNPCEditDialog, which opens the player dialog with its flag set.
     */
    public void showNPCPopup(View v, final NPC npc) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit NPC");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate NPC");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete NPC");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showNPCEditDialog(npc);
                } else if (item.getItemId() == 2) {
                    if (manager.maxNPCs()) {
                        showAtMaxDialog("NPC");
                    } else {
                        NPC duplicate = new NPC(npc);
                        manager.insertNewNPCIntoTable(duplicate);
                        npcAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveNPCDialog(npc, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Location actions: 1 edits through the encounter dialog with its flag set, 2 duplicates
     * subject to maxLocations, 3 confirms removal.
     */
    public void showLocationPopup(View v, final Location location) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Location");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Location");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Location");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showLocationEditDialog(location);
                } else if (item.getItemId() == 2) {
                    if (manager.maxLocations()) {
                        showAtMaxDialog("Location");
                    } else {
                        Location duplicate = new Location(location);
                        manager.insertNewLocationIntoTable(duplicate);
                        locationAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveLocationDialog(location, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Region actions: 1 edits, 2 duplicates subject to maxRegions, 3 confirms removal.
     */
    public void showRegionPopup(View v, final Region region) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Region");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Region");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Region");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showRegionEditDialog(region);
                } else if (item.getItemId() == 2) {
                    if (manager.maxRegions()) {
                        showAtMaxDialog("Region");
                    } else {
                        Region duplicate = new Region(region);
                        manager.insertNewRegionIntoTable(duplicate);
                        regionAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveRegionDialog(region, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * The parameter is named itemObject because item is taken by the MenuItem in onMenuItemClick.
     */
    public void showItemPopup(View v, final ItemObject itemObject) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Item");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Item");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Item");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showItemEditDialog(itemObject);
                } else if (item.getItemId() == 2) {
                    if (manager.maxItems()) {
                        showAtMaxDialog("Item");
                    } else {
                        ItemObject duplicate = new ItemObject(itemObject);
                        manager.insertNewItemIntoTable(duplicate);
                        itemAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveItemDialog(itemObject, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Treasure actions: 1 edits, 2 duplicates unless maxTreasure holds, 3 confirms removal and
     * then filters again.
     */
    public void showTreasurePopup(View v, final Treasure treasure) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Treasure");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Treasure");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Treasure");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showTreasureEditDialog(treasure);
                } else if (item.getItemId() == 2) {
                    if (manager.maxTreasure()) {
                        showAtMaxDialog("Treasure");
                    } else {
                        Treasure duplicate = new Treasure(treasure);
                        manager.insertNewTreasureIntoTable(duplicate);
                        treasureAdapter.notifyDataSetChanged();
                        filterCurrentAdapterWithText(searchBox.getText().toString());
                    }
                } else if (item.getItemId() == 3) {
                    manager.showConfirmRemoveTreasureDialog(treasure, getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filterCurrentAdapterWithText(searchBox.getText().toString());
                        }
                    });
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Works out which monster column was tapped and updates selectedMonsterHeader: a repeat tap on
     * the selected column flips its sign, and a tap on another column selects it with a positive
     * sign.
     */
    View.OnClickListener monsterArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // It stays 0 when the clicked view's id matches none of the three arrows.
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == monsterArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            // With selection -3 and a tap on column 3, abs is 3, so the selection becomes 3; with
            // selection 3 and a tap on column 1, it becomes 1.
            if (Math.abs(selectedMonsterHeader) == clicked) {
                selectedMonsterHeader = selectedMonsterHeader * -1;
            } else {
                selectedMonsterHeader = clicked;
            }

            sortMonsterList();
        }
    };

    /**
     * Updates the arrows before sorting, and both read selectedMonsterHeader, so the header shown
     * and the order always agree.
     */
    public void sortMonsterList() {
        setMonsterHeaderArrow();
        buildMonsterOrder();
    }

    /**
     * Positive selections get an upward arrow and zero or negative ones a downward arrow; only the
     * selected column shows it, the others are set to empty text.
     */
    public void setMonsterHeaderArrow() {
        String arrow;

        if (selectedMonsterHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        // The magnitude picks the slot: 1 gives slot 0, 2 gives slot 1, and anything else,
        // including 0, gives slot 2.
        int header = Math.abs(selectedMonsterHeader);

        if (header == 1) {
            monsterArrowTextViews[0].setText(arrow);
            monsterArrowTextViews[1].setText("");
            monsterArrowTextViews[2].setText("");
        } else if (header == 2) {
            monsterArrowTextViews[0].setText("");
            monsterArrowTextViews[1].setText(arrow);
            monsterArrowTextViews[2].setText("");
        } else {
            monsterArrowTextViews[0].setText("");
            monsterArrowTextViews[1].setText("");
            monsterArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts the manager's monster list in place with the current selection, then notifies and
     * filters again. With an empty query the adapter shows that same list, so the new order
     * appears at once; a non-empty query needs the filter to rebuild its snapshot.
     */
    public void buildMonsterOrder() {
        // Collections.sort is stable, so monsters that compare equal keep their previous relative
        // order.
        Collections.sort(manager.monsterList, new MonsterComparator());
        monsterAdapter.notifyDataSetChanged();
        monsterAdapter.getFilter().filter(searchBox.getText().toString());
    }


    /**
     * Same column logic as the monsters, applied to selectedEncounterHeader, with all three
     * encounter arrows checked.
     */
    View.OnClickListener encounterArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == encounterArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedEncounterHeader) == clicked) {
                selectedEncounterHeader = selectedEncounterHeader * -1;
            } else {
                selectedEncounterHeader = clicked;
            }

            sortEncounterList();
        }
    };

    /**
     * Sets the encounter arrows first, then sorts the encounter list and filters it again.
     */
    public void sortEncounterList() {
        setEncounterHeaderArrow();
        buildEncounterOrder();
    }

    /**
     * Slot 0 gets the arrow for magnitude 1, slot 1 for magnitude 2, and slot 2 otherwise.
     */
    public void setEncounterHeaderArrow() {
        String arrow;

        if (selectedEncounterHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedEncounterHeader);

        if (header == 1) {
            encounterArrowTextViews[0].setText(arrow);
            encounterArrowTextViews[1].setText("");
            encounterArrowTextViews[2].setText("");
        } else if (header == 2) {
            encounterArrowTextViews[0].setText("");
            encounterArrowTextViews[1].setText(arrow);
            encounterArrowTextViews[2].setText("");
        } else {
            encounterArrowTextViews[0].setText("");
            encounterArrowTextViews[1].setText("");
            encounterArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts manager.encounterList in place and filters again; this also runs when the encounter
     * editor closes, using whatever selection is current.
     */
    public void buildEncounterOrder() {
        Collections.sort(manager.encounterList, new EncounterComparator());
        encounterAdapter.notifyDataSetChanged();
        encounterAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * The loop checks only the first two adventure arrows, so a tap on any other view leaves
     * clicked at 0.
     */
    View.OnClickListener adventureArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 2; i++) {
                if (view.getId() == adventureArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            // When clicked is 0 and the selection is also 0, the selection stays 0; when it is
            // nonzero, 0 replaces it.
            if (Math.abs(selectedAdventureHeader) == clicked) {
                selectedAdventureHeader = selectedAdventureHeader * -1;
            } else {
                selectedAdventureHeader = clicked;
            }

            sortAdventureList();
        }
    };

    public void sortAdventureList() {
        setAdventureHeaderArrow();
        buildAdventureOrder();
    }

    /**
     * Adventures show only two arrows: magnitude 1 uses slot 0, and any other magnitude uses slot
     * 1.
     */
    public void setAdventureHeaderArrow() {
        String arrow;

        if (selectedAdventureHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedAdventureHeader);

        if (header == 1) {
            adventureArrowTextViews[0].setText(arrow);
            adventureArrowTextViews[1].setText("");
        } else {
            adventureArrowTextViews[0].setText("");
            adventureArrowTextViews[1].setText(arrow);
        }
    }

    /**
     * Sorts the campaign adventure list, the same list the adventure adapter was built on, so the
     * sorted order is what the adapter shows.
     */
    public void buildAdventureOrder() {
        Collections.sort(manager.campaignAdventureList, new AdventureComparator());
        adventureAdapter.notifyDataSetChanged();
        adventureAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Same column logic for players over all three arrows, updating selectedPlayerHeader.
     */
    View.OnClickListener playerArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == playerArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedPlayerHeader) == clicked) {
                selectedPlayerHeader = selectedPlayerHeader * -1;
            } else {
                selectedPlayerHeader = clicked;
            }

            sortPlayerList();
        }
    };

    /**
     * Sets the player arrows, then sorts and filters again.
     */
    public void sortPlayerList() {
        setPlayerHeaderArrow();
        buildPlayerOrder();
    }

    /**
     * Magnitude 1 marks the name column, 2 the second column, and anything else the third.
     */
    public void setPlayerHeaderArrow() {
        String arrow;

        if (selectedPlayerHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedPlayerHeader);

        if (header == 1) {
            playerArrowTextViews[0].setText(arrow);
            playerArrowTextViews[1].setText("");
            playerArrowTextViews[2].setText("");
        } else if (header == 2) {
            playerArrowTextViews[0].setText("");
            playerArrowTextViews[1].setText(arrow);
            playerArrowTextViews[2].setText("");
        } else {
            playerArrowTextViews[0].setText("");
            playerArrowTextViews[1].setText("");
            playerArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts manager.campaignPlayerList, the list the player adapter wraps.
     */
    public void buildPlayerOrder() {
        Collections.sort(manager.campaignPlayerList, new PlayerComparator());
        playerAdapter.notifyDataSetChanged();
        playerAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * The note loop checks three slots, the third being the shared view looked up at onCreateView.
     */
    View.OnClickListener noteArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == noteArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedNoteHeader) == clicked) {
                selectedNoteHeader = selectedNoteHeader * -1;
            } else {
                selectedNoteHeader = clicked;
            }

            sortNoteList();
        }
    };

    /**
     * Sets the note arrows, then sorts and filters again.
     */
    public void sortNoteList() {
        setNoteHeaderArrow();
        buildNoteOrder();
    }

    /**
     * Only two note arrows are written: magnitude 1 uses slot 0, and anything else uses slot 1.
     */
    public void setNoteHeaderArrow() {
        String arrow;

        if (selectedNoteHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedNoteHeader);

        if (header == 1) {
            noteArrowTextViews[0].setText(arrow);
            noteArrowTextViews[1].setText("");
        } else {
            noteArrowTextViews[0].setText("");
            noteArrowTextViews[1].setText(arrow);
        }
    }

    /**
     * Sorts manager.noteList in place and filters again; it also runs when the note editor closes.
     */
    public void buildNoteOrder() {
        Collections.sort(manager.noteList, new NoteComparator());
        noteAdapter.notifyDataSetChanged();
        noteAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Same column logic for traps over all three arrows, updating selectedTrapHeader.
     */
    View.OnClickListener trapArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == trapArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedTrapHeader) == clicked) {
                selectedTrapHeader = selectedTrapHeader * -1;
            } else {
                selectedTrapHeader = clicked;
            }

            sortTrapList();
        }
    };

    /**
     * Sets the trap arrows, then sorts and filters again.
     */
    public void sortTrapList() {
        setTrapHeaderArrow();
        buildTrapOrder();
    }

    /**
     * Magnitude 1 marks slot 0, 2 marks slot 1, and anything else slot 2.
     */
    public void setTrapHeaderArrow() {
        String arrow;

        if (selectedTrapHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedTrapHeader);

        if (header == 1) {
            trapArrowTextViews[0].setText(arrow);
            trapArrowTextViews[1].setText("");
            trapArrowTextViews[2].setText("");
        } else if (header == 2) {
            trapArrowTextViews[0].setText("");
            trapArrowTextViews[1].setText(arrow);
            trapArrowTextViews[2].setText("");
        } else {
            trapArrowTextViews[0].setText("");
            trapArrowTextViews[1].setText("");
            trapArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts manager.trapList with TrapComparator, which maps columns to the same codes the monster
     * comparator uses.
     */
    public void buildTrapOrder() {
        Collections.sort(manager.trapList, new TrapComparator());
        trapAdapter.notifyDataSetChanged();
        trapAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Same column logic for NPCs, updating selectedNPCHeader.
     */
    View.OnClickListener npcArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == npcArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedNPCHeader) == clicked) {
                selectedNPCHeader = selectedNPCHeader * -1;
            } else {
                selectedNPCHeader = clicked;
            }

            sortNPCList();
        }
    };

    /**
     * Sets the NPC arrows, then sorts and filters again.
     */
    public void sortNPCList() {
        setNPCHeaderArrow();
        buildNPCOrder();
    }

    /**
     * Magnitude 1 marks slot 0, 2 marks slot 1, and anything else slot 2.
     */
    public void setNPCHeaderArrow() {
        String arrow;

        if (selectedNPCHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedNPCHeader);

        if (header == 1) {
            npcArrowTextViews[0].setText(arrow);
            npcArrowTextViews[1].setText("");
            npcArrowTextViews[2].setText("");
        } else if (header == 2) {
            npcArrowTextViews[0].setText("");
            npcArrowTextViews[1].setText(arrow);
            npcArrowTextViews[2].setText("");
        } else {
            npcArrowTextViews[0].setText("");
            npcArrowTextViews[1].setText("");
            npcArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts manager.npcList and filters again; it also runs after the NPC editor closes.
     */
    public void buildNPCOrder() {
        Collections.sort(manager.npcList, new NPCComparator());
        npcAdapter.notifyDataSetChanged();
        npcAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Same column logic for locations, updating selectedLocationHeader.
     */
    View.OnClickListener locationArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == locationArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedLocationHeader) == clicked) {
                selectedLocationHeader = selectedLocationHeader * -1;
            } else {
                selectedLocationHeader = clicked;
            }

            sortLocationList();
        }
    };

    /**
     * Sets the location arrows, then sorts and filters again.
     */
    public void sortLocationList() {
        setLocationHeaderArrow();
        buildLocationOrder();
    }

    /**
     * Magnitude 1 marks slot 0, 2 marks slot 1, and anything else slot 2.
     */
    public void setLocationHeaderArrow() {
        String arrow;

        if (selectedLocationHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedLocationHeader);

        if (header == 1) {
            locationArrowTextViews[0].setText(arrow);
            locationArrowTextViews[1].setText("");
            locationArrowTextViews[2].setText("");
        } else if (header == 2) {
            locationArrowTextViews[0].setText("");
            locationArrowTextViews[1].setText(arrow);
            locationArrowTextViews[2].setText("");
        } else {
            locationArrowTextViews[0].setText("");
            locationArrowTextViews[1].setText("");
            locationArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts manager.locationList and filters again.
     */
    public void buildLocationOrder() {
        Collections.sort(manager.locationList, new LocationComparator());
        locationAdapter.notifyDataSetChanged();
        locationAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Same column logic for regions, updating selectedRegionHeader.
     */
    View.OnClickListener regionArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == regionArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedRegionHeader) == clicked) {
                selectedRegionHeader = selectedRegionHeader * -1;
            } else {
                selectedRegionHeader = clicked;
            }

            sortRegionList();
        }
    };

    /**
     * Sets the region arrows, then sorts and filters again.
     */
    public void sortRegionList() {
        setRegionHeaderArrow();
        buildRegionOrder();
    }

    /**
     * Regions write two arrows: magnitude 1 uses slot 0, and anything else uses slot 1.
     */
    public void setRegionHeaderArrow() {
        String arrow;

        if (selectedRegionHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedRegionHeader);

        if (header == 1) {
            regionArrowTextViews[0].setText(arrow);
            regionArrowTextViews[1].setText("");
        } else {
            regionArrowTextViews[0].setText("");
            regionArrowTextViews[1].setText(arrow);
        }
    }

    /**
     * Sorts manager.campaignRegionList, the list the region adapter wraps.
     */
    public void buildRegionOrder() {
        Collections.sort(manager.campaignRegionList, new RegionComparator());
        regionAdapter.notifyDataSetChanged();
        regionAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Same column logic for items, updating selectedItemHeader.
     */
    View.OnClickListener itemArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == itemArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedItemHeader) == clicked) {
                selectedItemHeader = selectedItemHeader * -1;
            } else {
                selectedItemHeader = clicked;
            }

            sortItemList();
        }
    };

    /**
     * Sets the item arrows, then sorts and filters again.
     */
    public void sortItemList() {
        setItemHeaderArrow();
        buildItemOrder();
    }

    /**
     * Magnitude 1 marks slot 0, 2 marks slot 1, and anything else slot 2.
     */
    public void setItemHeaderArrow() {
        String arrow;

        if (selectedItemHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedItemHeader);

        if (header == 1) {
            itemArrowTextViews[0].setText(arrow);
            itemArrowTextViews[1].setText("");
            itemArrowTextViews[2].setText("");
        } else if (header == 2) {
            itemArrowTextViews[0].setText("");
            itemArrowTextViews[1].setText(arrow);
            itemArrowTextViews[2].setText("");
        } else {
            itemArrowTextViews[0].setText("");
            itemArrowTextViews[1].setText("");
            itemArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts manager.itemList with ItemComparator, which maps column 3 to compare code 3.
     */
    public void buildItemOrder() {
        Collections.sort(manager.itemList, new ItemComparator());
        itemAdapter.notifyDataSetChanged();
        itemAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Same column logic for treasure parcels, updating selectedTreasureHeader.
     */
    View.OnClickListener treasureArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clicked = 0;
            for (int i = 0; i < 3; i++) {
                if (view.getId() == treasureArrowTextViews[i].getId()) {
                    clicked = i + 1;
                }
            }

            if (Math.abs(selectedTreasureHeader) == clicked) {
                selectedTreasureHeader = selectedTreasureHeader * -1;
            } else {
                selectedTreasureHeader = clicked;
            }

            sortTreasureList();
        }
    };

    /**
     * Sets the treasure arrows, then sorts and filters again.
     */
    public void sortTreasureList() {
        setTreasureHeaderArrow();
        buildTreasureOrder();
    }

    /**
     * Magnitude 1 marks slot 0, 2 marks slot 1, and anything else slot 2.
     */
    public void setTreasureHeaderArrow() {
        String arrow;

        if (selectedTreasureHeader > 0){
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedTreasureHeader);

        if (header == 1) {
            treasureArrowTextViews[0].setText(arrow);
            treasureArrowTextViews[1].setText("");
            treasureArrowTextViews[2].setText("");
        } else if (header == 2) {
            treasureArrowTextViews[0].setText("");
            treasureArrowTextViews[1].setText(arrow);
            treasureArrowTextViews[2].setText("");
        } else {
            treasureArrowTextViews[0].setText("");
            treasureArrowTextViews[1].setText("");
            treasureArrowTextViews[2].setText(arrow);
        }
    }

    /**
     * Sorts manager.treasureList and filters again; it also runs when the treasure editor closes.
     */
    public void buildTreasureOrder() {
        Collections.sort(manager.treasureList, new TreasureComparator());
        treasureAdapter.notifyDataSetChanged();
        treasureAdapter.getFilter().filter(searchBox.getText().toString());
    }

    /**
     * Shows monsters through MonsterIndexEntry rows. The overridden getCount and getItem read
     * filteredMonsterList, so the list given to super is not what controls the rows.
     */
    public class MonsterAdapter extends ArrayAdapter<Monster> implements Filterable {

        /**
         * Both lists start as the manager's list itself; the filter later points
         * filteredMonsterList at a new list, or back at the unfiltered one for an empty query.
         */
        List<Monster> unfilteredMonsterList = null;
        List<Monster> filteredMonsterList = null;

        /**
         * One filter instance per adapter, returned by getFilter, so the searches for this index
         * share one filter.
         */
        Filter monsterFilter = new MonsterFilter();


        public MonsterAdapter(Context context, List<Monster> monsters) {
            // Layout resource 0 is passed because getView builds its rows itself and never
            // inflates from a resource.
            super(context, 0, monsters);
            this.unfilteredMonsterList = monsters;
            this.filteredMonsterList = monsters;
        }

        @Override
        public int getCount() {
            return filteredMonsterList.size();
        }

        @Override
        public Monster getItem(int position) {
            return filteredMonsterList.get(position);
        }

        /**
         * Reuses the recycled row when there is one and rebinds it to the monster at this
         * position, including its saved display state and fresh listeners.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MonsterIndexEntry index;

            if (convertView == null) {
                index = new MonsterIndexEntry(parent.getContext());
            } else {
                index = (MonsterIndexEntry) convertView;
            }

            index.setMonster(getItem(position));

            // Reads the monster's saved state, or records 0 for a monster seen for the first time,
            // so the click handler below always finds an entry.
            int display = 0;
            if (monsterEntryState.get(monsterAdapter.getItem(position)) != null) {
                display = monsterEntryState.get(monsterAdapter.getItem(position));
            } else {
                monsterEntryState.put(monsterAdapter.getItem(position), 0);
            }
            index.setDisplayState(display);

            // A new listener is set on every bind, replacing the one left by the row's previous
            // monster.
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int entry = monsterEntryState.get(monsterAdapter.getItem(position));
                    // Toggles between the two states: 0 becomes 1 and 1 becomes 0. The new state
                    // is stored per monster and applied to the row at once.
                    entry = (entry + 1) % 2;
                    monsterEntryState.put(monsterAdapter.getItem(position), entry);
                    index.setDisplayState(entry);
                }
            });

            // The long press opens the popup for the monster at the captured position, read from
            // the filtered list at the moment of the press.
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MonsterIndexEntry index = (MonsterIndexEntry) view;
                    showMonsterPopup(index.title, monsterAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public Filter getFilter() {
            return monsterFilter;
        }

        /**
         * Matches monsters against the search text; an empty query restores the whole list.
         */
        public class MonsterFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before matching, so containsText is always given
                // lower-case text.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // For an empty query the result is the unfiltered list object itself rather than a
                // copy, so later in-place sorts show up without filtering again.
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredMonsterList;
                    results.count = unfilteredMonsterList.size();
                } else {
                    List<Monster> matchingMonsters = new ArrayList<Monster>();

                    // Builds a new list in the current order of the unfiltered list, keeping each
                    // monster whose containsText accepts the query.
                    for (int i=0; i < unfilteredMonsterList.size(); i++) {
                        if (unfilteredMonsterList.get(i).containsText(charSequence.toString())) {
                            matchingMonsters.add(unfilteredMonsterList.get(i));
                        }
                    }

                    results.values = matchingMonsters;
                    results.count = matchingMonsters.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the new list and then notifies, so getCount and getItem read the new
                // list on the redraw.
                filteredMonsterList = (List<Monster>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns the monster sort selection into a compare code and a direction flag. The second
     * monster's compare method is called with the first as its argument.
     */
    public class MonsterComparator implements Comparator<Monster> {

        @Override
        public int compare(Monster monster, Monster monster2) {
            // Column 2 passes secondHeaderCode (2), column 3 passes 14, and column 1 or no
            // selection passes 0. For example, selection -3 gives code 14 and false.
            int code = 0;
            if (Math.abs(selectedMonsterHeader) == 2) {
                code = secondHeaderCode;
            } else if (Math.abs(selectedMonsterHeader) == 3) {
                code = 14;
            }
            return monster2.compare(monster, code, selectedMonsterHeader > 0);
        }
    }

    /**
     * Shows encounters through EncounterIndexEntry rows. Unlike the monster adapter, it keeps no
     * display state here: a click calls the row's own toggle.
     */
    public class EncounterAdapter extends ArrayAdapter<Encounter> implements Filterable {

        List<Encounter> unfilteredEncounterList = null;
        List<Encounter> filteredEncounterList = null;

        Filter encounterFilter = new EncounterFilter();

        public EncounterAdapter(Context context, List<Encounter> objects) {
            super(context, 0, objects);
            this.unfilteredEncounterList = objects;
            this.filteredEncounterList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final EncounterIndexEntry index;

            if (convertView == null) {
                index = new EncounterIndexEntry(parent.getContext());
            } else {
                index = (EncounterIndexEntry) convertView;
            }

            // Binds the row to the encounter, then replaces both listeners so a recycled row acts
            // on its new item.
            index.setEncounter(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    EncounterIndexEntry index = (EncounterIndexEntry) view;
                    // Uses the adapter field's getItem, which is this same adapter, to fetch the
                    // encounter at the captured position when the press happens.
                    showEncounterPopup(index.title, encounterAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredEncounterList.size();
        }

        @Override
        public Encounter getItem(int position) {
            return filteredEncounterList.get(position);
        }

        @Override
        public Filter getFilter() {
            return encounterFilter;
        }

        /**
         * Same matching as the monster filter, applied to encounters.
         */
        public class EncounterFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredEncounterList;
                    results.count = unfilteredEncounterList.size();
                } else {
                    List<Encounter> matchingEncounters = new ArrayList<Encounter>();

                    for (int i=0; i < unfilteredEncounterList.size(); i++) {
                        if (unfilteredEncounterList.get(i).containsText(charSequence.toString())) {
                            matchingEncounters.add(unfilteredEncounterList.get(i));
                        }
                    }

                    results.values = matchingEncounters;
                    results.count = matchingEncounters.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible encounter list and notifies the ListView to redraw.
                filteredEncounterList = (List<Encounter>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes the encounter selection's magnitude minus one as the compare code, so columns 1 to 3
     * give codes 0 to 2.
     */
    public class EncounterComparator implements Comparator<Encounter> {

        @Override
        public int compare(Encounter encounter, Encounter encounter2) {
            // Before any header tap the selection is 0, which gives code -1 and false; this is
            // what runs when the encounter editor closes with no column chosen.
            return encounter2.compare(encounter, Math.abs(selectedEncounterHeader) - 1, selectedEncounterHeader > 0);
        }
    }

    /**
     * Shows adventures through AdventureIndexEntry rows, each with a click toggle, a long-press
     * popup, and a separate long-press handler for the adventure's encounters.
     */
    public class AdventureAdapter extends ArrayAdapter<Adventure> implements Filterable {

        List<Adventure> unfilteredAdventureList = null;
        List<Adventure> filteredAdventureList = null;

        Filter adventureFilter = new AdventureFilter();

        public AdventureAdapter(Context context, List<Adventure> adventures) {
            super(context, 0, adventures);
            this.unfilteredAdventureList = adventures;
            this.filteredAdventureList = adventures;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final AdventureIndexEntry index;

            if (convertView == null) {
                index = new AdventureIndexEntry(parent.getContext());
            } else {
                index = (AdventureIndexEntry) convertView;
            }
            // Binds the row to the adventure, then replaces the click and long-press listeners for
            // the new item.
            index.setAdventure(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AdventureIndexEntry index = (AdventureIndexEntry) view;
                    showAdventurePopup(index.title, adventureAdapter.getItem(position));
                    return true;
                }
            });
            // The listener expects the long-pressed view's tag to be text that parses to an index
            // into index.adventure.encounters.
            index.encounterLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int value = -1;
                    // A null tag (the toString call throws) or a non-numeric tag ends up in the
                    // catch and returns false, so no popup appears.
                    try {
                        value = Integer.parseInt(view.getTag().toString());
                    } catch (Exception e) {
                        return false;
                    }
                    // Keeps the index within 0 up to size minus 1. For example, tag "1" with one
                    // encounter fails the check, while tag "0" opens the popup for
                    // encounters.get(0).
                    if (value >= 0 && index.adventure != null && value < index.adventure.encounters.size()) {
                        PopupMenu popup = new PopupMenu(getActivity(), view);
                        popup.getMenu().add(Menu.NONE, 1, 1, "Roll Initiative");
                        // A final copy is needed because value is reassigned above, and the
                        // anonymous listener can only capture a final or effectively final local.
                        final int finVal = value;
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == 1) {
                                    MainActivity main = (MainActivity) getActivity();
                                    // Sends the tapped encounter of this adventure to
                                    // MainActivity's initiative screen.
                                    main.setInitiativeFragmentWithEncounter(index.adventure.encounters.get(finVal));
                                }
                                return false;
                            }
                        });

                        popup.show();
                    }
                    // Returns false even after a popup is shown, so the press is not reported as
                    // consumed.
                    return false;
                }
            };

            return index;
        }

        @Override
        public int getCount() {
            return filteredAdventureList.size();
        }

        @Override
        public Adventure getItem(int position) {
            return filteredAdventureList.get(position);
        }

        @Override
        public Filter getFilter() {
            return adventureFilter;
        }

        /**
         * Same matching as the other filters, applied to adventures.
         */
        public class AdventureFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredAdventureList;
                    results.count = unfilteredAdventureList.size();
                } else {
                    List<Adventure> matchingAdventures = new ArrayList<Adventure>();

                    for (int i=0; i < unfilteredAdventureList.size(); i++) {
                        if (unfilteredAdventureList.get(i).containsText(charSequence.toString())) {
                            matchingAdventures.add(unfilteredAdventureList.get(i));
                        }
                    }

                    results.values = matchingAdventures;
                    results.count = matchingAdventures.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible adventure list and notifies the ListView.
                filteredAdventureList = (List<Adventure>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes magnitude minus one as the adventure compare code: column 1 gives 0 and column 2
     * gives 1.
     */
    public class AdventureComparator implements Comparator<Adventure> {

        @Override
        public int compare(Adventure adventure, Adventure adventure2) {
            return adventure2.compare(adventure, Math.abs(selectedAdventureHeader) - 1, selectedAdventureHeader > 0);
        }
    }

    /**
     * Shows players through PlayerIndexEntry rows. Only a long-press listener is set here; no
     * click toggle is attached.
     */
    public class PlayerAdapter extends ArrayAdapter<Player> implements Filterable {

        List<Player> unfilteredPlayerList = null;
        List<Player> filteredPlayerList = null;

        Filter playerFilter = new PlayerFilter();

        public PlayerAdapter(Context context, List<Player> players) {
            super(context, 0, players);
            this.unfilteredPlayerList = players;
            this.filteredPlayerList = players;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PlayerIndexEntry index;

            if (convertView == null) {
                index = new PlayerIndexEntry(parent.getContext());
            } else {
                index = (PlayerIndexEntry) convertView;
            }

            // Binds the row to the player; the long press then opens the player popup, with its
            // active or inactive toggle.
            index.setPlayer(getItem(position));
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PlayerIndexEntry index = (PlayerIndexEntry) view;
                    showPlayerPopup(index.title, playerAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredPlayerList.size();
        }

        @Override
        public Player getItem(int position) {
            return filteredPlayerList.get(position);
        }

        @Override
        public Filter getFilter() {
            return playerFilter;
        }

        /**
         * Same matching as the other filters, applied to players.
         */
        public class PlayerFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredPlayerList;
                    results.count = unfilteredPlayerList.size();
                } else {
                    List<Player> matchingPlayers = new ArrayList<Player>();

                    for (int i=0; i < unfilteredPlayerList.size(); i++) {
                        if (unfilteredPlayerList.get(i).containsText(charSequence.toString())) {
                            matchingPlayers.add(unfilteredPlayerList.get(i));
                        }
                    }

                    results.values = matchingPlayers;
                    results.count = matchingPlayers.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible player list and notifies the ListView.
                filteredPlayerList = (List<Player>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Player columns 1 to 3 give compare codes 0 to 2, and the flag is true only for a positive
     * selection.
     */
    public class PlayerComparator implements Comparator<Player> {

        @Override
        public int compare(Player player, Player player2) {
            return player2.compare(player, Math.abs(selectedPlayerHeader) - 1, selectedPlayerHeader > 0);
        }
    }

    /**
     * Shows notes through NoteIndexEntry rows, each with a click toggle and a long-press popup.
     */
    public class NoteAdapter extends ArrayAdapter<Note> implements Filterable {

        List<Note> unfilteredNoteList = null;
        List<Note> filteredNoteList = null;

        Filter noteFilter = new NoteFilter();

        public NoteAdapter(Context context, List<Note> notes) {
            super(context, 0, notes);
            this.unfilteredNoteList = notes;
            this.filteredNoteList = notes;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final NoteIndexEntry index;

            if (convertView == null) {
                index = new NoteIndexEntry(parent.getContext());
            } else {
                index = (NoteIndexEntry) convertView;
            }

            // Binds the row to the note and replaces its listeners for the new item.
            index.setNote(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NoteIndexEntry index = (NoteIndexEntry) view;
                    showNotePopup(index.title, noteAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredNoteList.size();
        }

        @Override
        public Note getItem(int position) {
            return filteredNoteList.get(position);
        }

        @Override
        public Filter getFilter() {
            return noteFilter;
        }

        /**
         * Same matching as the other filters, applied to notes.
         */
        public class NoteFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredNoteList;
                    results.count = unfilteredNoteList.size();
                } else {
                    List<Note> matchingNotes = new ArrayList<Note>();

                    for (int i=0; i < unfilteredNoteList.size(); i++) {
                        if (unfilteredNoteList.get(i).containsText(charSequence.toString())) {
                            matchingNotes.add(unfilteredNoteList.get(i));
                        }
                    }

                    results.values = matchingNotes;
                    results.count = matchingNotes.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible note list and notifies the ListView.
                filteredNoteList = (List<Note>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes magnitude minus one as the note compare code: selection -2 gives code 1 and false.
     */
    public class NoteComparator implements Comparator<Note> {

        @Override
        public int compare(Note note, Note note2) {
            return note2.compare(note, Math.abs(selectedNoteHeader) - 1, selectedNoteHeader > 0);
        }
    }

    /**
     * Shows traps through TrapIndexEntry rows, each with a click toggle and a long-press popup.
     */
    public class TrapAdapter extends ArrayAdapter<Trap> implements Filterable {

        List<Trap> unfilteredTrapList = null;
        List<Trap> filteredTrapList = null;

        Filter trapFilter = new TrapFilter();

        public TrapAdapter(Context context, List<Trap> trap) {
            super(context, 0, trap);
            this.unfilteredTrapList = trap;
            this.filteredTrapList = trap;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TrapIndexEntry index;

            if (convertView == null) {
                index = new TrapIndexEntry(parent.getContext());
            } else {
                index = (TrapIndexEntry) convertView;
            }

            // Binds the row to the trap and replaces its listeners for the new item.
            index.setTrap(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TrapIndexEntry index = (TrapIndexEntry) view;
                    showTrapPopup(index.title, trapAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredTrapList.size();
        }

        @Override
        public Trap getItem(int position) {
            return filteredTrapList.get(position);
        }

        @Override
        public Filter getFilter() {
            return trapFilter;
        }

        /**
         * Same matching as the other filters, applied to traps.
         */
        public class TrapFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredTrapList;
                    results.count = unfilteredTrapList.size();
                } else {
                    List<Trap> matchingTraps = new ArrayList<Trap>();

                    for (int i=0; i < unfilteredTrapList.size(); i++) {
                        if (unfilteredTrapList.get(i).containsText(charSequence.toString())) {
                            matchingTraps.add(unfilteredTrapList.get(i));
                        }
                    }

                    results.values = matchingTraps;
                    results.count = matchingTraps.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible trap list and notifies the ListView.
                filteredTrapList = (List<Trap>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the same column-to-code mapping as MonsterComparator: column 2 passes secondHeaderCode,
     * column 3 passes 14, and otherwise 0.
     */
    public class TrapComparator implements Comparator<Trap> {

        @Override
        public int compare(Trap trap, Trap trap2) {
            int code = 0;
            if (Math.abs(selectedTrapHeader) == 2) {
                code = secondHeaderCode;
            } else if (Math.abs(selectedTrapHeader) == 3) {
                code = 14;
            }
            // The second trap's compare is called with the first, and the flag is true only for a
            // positive selection; for example, selection 2 passes code 2 and true.
            return trap2.compare(trap, code, selectedTrapHeader > 0);
        }
    }

    /**
     * Shows NPCs through NPCIndexEntry rows. Like players, only a long-press listener is set, with
     * no click toggle.
     */
    public class NPCAdapter extends ArrayAdapter<NPC> implements Filterable {

        List<NPC> unfilteredNPCList = null;
        List<NPC> filteredNPCList = null;

        Filter npcFilter = new NPCFilter();

        public NPCAdapter(Context context, List<NPC> npcs) {
            super(context, 0, npcs);
            this.unfilteredNPCList = npcs;
            this.filteredNPCList = npcs;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final NPCIndexEntry index;

            if (convertView == null) {
                index = new NPCIndexEntry(parent.getContext());
            } else {
                index = (NPCIndexEntry) convertView;
            }

            // Binds the row to the NPC; its long press opens the NPC popup.
            index.setNPC(getItem(position));
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NPCIndexEntry index = (NPCIndexEntry) view;
                    showNPCPopup(index.title, npcAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredNPCList.size();
        }

        @Override
        public NPC getItem(int position) {
            return filteredNPCList.get(position);
        }

        @Override
        public Filter getFilter() {
            return npcFilter;
        }

        /**
         * Same matching as the other filters, applied to NPCs.
         */
        public class NPCFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredNPCList;
                    results.count = unfilteredNPCList.size();
                } else {
                    List<NPC> matchingNPC = new ArrayList<NPC>();

                    for (int i=0; i < unfilteredNPCList.size(); i++) {
                        if (unfilteredNPCList.get(i).containsText(charSequence.toString())) {
                            matchingNPC.add(unfilteredNPCList.get(i));
                        }
                    }

                    results.values = matchingNPC;
                    results.count = matchingNPC.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible NPC list and notifies the ListView.
                filteredNPCList = (List<NPC>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * NPC columns 1 to 3 give compare codes 0 to 2, and no selection gives -1.
     */
    public class NPCComparator implements Comparator<NPC> {

        @Override
        public int compare(NPC npc, NPC npc2) {
            return npc2.compare(npc, Math.abs(selectedNPCHeader) - 1, selectedNPCHeader > 0);
        }
    }

    /**
     * Shows locations through LocationIndexEntry rows, each with a click toggle and a long-press
     * popup.
     */
    public class LocationAdapter extends ArrayAdapter<Location> implements Filterable {

        List<Location> unfilteredLocationList = null;
        List<Location> filteredLocationList = null;

        Filter locationFilter = new LocationFilter();

        public LocationAdapter(Context context, List<Location> locations) {
            super(context, 0, locations);
            this.unfilteredLocationList = locations;
            this.filteredLocationList = locations;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final LocationIndexEntry index;

            if (convertView == null) {
                index = new LocationIndexEntry(parent.getContext());
            } else {
                index = (LocationIndexEntry) convertView;
            }

            // Binds the row to the location and replaces its listeners for the new item.
            index.setLocation(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    LocationIndexEntry index = (LocationIndexEntry) view;
                    showLocationPopup(index.title, locationAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredLocationList.size();
        }

        @Override
        public Location getItem(int position) {
            return filteredLocationList.get(position);
        }

        @Override
        public Filter getFilter() {
            return locationFilter;
        }

        /**
         * Same matching as the other filters, applied to locations.
         */
        public class LocationFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredLocationList;
                    results.count = unfilteredLocationList.size();
                } else {
                    List<Location> matchingLocations = new ArrayList<Location>();

                    for (int i=0; i < unfilteredLocationList.size(); i++) {
                        if (unfilteredLocationList.get(i).containsText(charSequence.toString())) {
                            matchingLocations.add(unfilteredLocationList.get(i));
                        }
                    }

                    results.values = matchingLocations;
                    results.count = matchingLocations.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible location list and notifies the ListView.
                filteredLocationList = (List<Location>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Location columns 1 to 3 give compare codes 0 to 2, with the direction taken from the sign.
     */
    public class LocationComparator implements Comparator<Location> {

        @Override
        public int compare(Location location, Location location2) {
            return location2.compare(location, Math.abs(selectedLocationHeader) - 1, selectedLocationHeader > 0);
        }
    }

    /**
     * Shows regions through RegionIndexEntry rows, each with a click toggle and a long-press
     * popup.
     */
    public class RegionAdapter extends ArrayAdapter<Region> implements Filterable {

        List<Region> unfilteredRegionList = null;
        List<Region> filteredRegionList = null;

        Filter regionFilter = new RegionFilter();

        public RegionAdapter(Context context, List<Region> regions) {
            super(context, 0, regions);
            this.unfilteredRegionList = regions;
            this.filteredRegionList = regions;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final RegionIndexEntry index;

            if (convertView == null) {
                index = new RegionIndexEntry(parent.getContext());
            } else {
                index = (RegionIndexEntry) convertView;
            }

            // Binds the row to the region and replaces its listeners for the new item.
            index.setRegion(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    RegionIndexEntry index = (RegionIndexEntry) view;
                    showRegionPopup(index.title, regionAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredRegionList.size();
        }

        @Override
        public Region getItem(int position) {
            return filteredRegionList.get(position);
        }

        @Override
        public Filter getFilter() {
            return regionFilter;
        }

        /**
         * Same matching as the other filters, applied to regions.
         */
        public class RegionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredRegionList;
                    results.count = unfilteredRegionList.size();
                } else {
                    List<Region> matchingRegions = new ArrayList<Region>();

                    for (int i=0; i < unfilteredRegionList.size(); i++) {
                        if (unfilteredRegionList.get(i).containsText(charSequence.toString())) {
                            matchingRegions.add(unfilteredRegionList.get(i));
                        }
                    }

                    results.values = matchingRegions;
                    results.count = matchingRegions.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible region list and notifies the ListView.
                filteredRegionList = (List<Region>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Region columns 1 and 2 give compare codes 0 and 1, and no selection gives -1.
     */
    public class RegionComparator implements Comparator<Region> {

        @Override
        public int compare(Region region, Region region2) {
            return region2.compare(region, Math.abs(selectedRegionHeader) - 1, selectedRegionHeader > 0);
        }
    }

    /**
     * Shows items through ItemIndexEntry rows, each with a click toggle and a long-press popup.
     */
    public class ItemAdapter extends ArrayAdapter<ItemObject> implements Filterable {

        List<ItemObject> unfilteredItemList = null;
        List<ItemObject> filteredItemList = null;

        Filter itemFilter = new ItemFilter();

        public ItemAdapter(Context context, List<ItemObject> items) {
            super(context, 0, items);
            this.unfilteredItemList = items;
            this.filteredItemList = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ItemIndexEntry index;

            if (convertView == null) {
                index = new ItemIndexEntry(parent.getContext());
            } else {
                index = (ItemIndexEntry) convertView;
            }

            // Binds the row to the item and replaces its listeners for the new item.
            index.setItem(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ItemIndexEntry index = (ItemIndexEntry) view;
                    showItemPopup(index.title, itemAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredItemList.size();
        }

        @Override
        public ItemObject getItem(int position) {
            return filteredItemList.get(position);
        }

        @Override
        public Filter getFilter() {
            return itemFilter;
        }

        /**
         * Same matching as the other filters, applied to items.
         */
        public class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredItemList;
                    results.count = unfilteredItemList.size();
                } else {
                    List<ItemObject> matchingItems = new ArrayList<ItemObject>();

                    for (int i=0; i < unfilteredItemList.size(); i++) {
                        if (unfilteredItemList.get(i).containsText(charSequence.toString())) {
                            matchingItems.add(unfilteredItemList.get(i));
                        }
                    }

                    results.values = matchingItems;
                    results.count = matchingItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible item list and notifies the ListView.
                filteredItemList = (List<ItemObject>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps item columns to compare codes with a gap: column 1 gives 0, column 2 gives 1, column 3
     * gives 3, and no selection gives -1.
     */
    public class ItemComparator implements Comparator<ItemObject> {

        @Override
        public int compare(ItemObject itemObject, ItemObject itemObject2) {
            int code = Math.abs(selectedItemHeader) - 1;

            // Only the third column is remapped, so compare code 2 is never passed for items. For
            // example, selection -3 gives code 2, which becomes 3, with the flag false.
            if (code == 2) {
                code = 3;
            }

            return itemObject2.compare(itemObject, code, selectedItemHeader > 0);
        }
    }

    /**
     * Shows treasure parcels through TreasureIndexEntry rows, each with a click toggle and a
     * long-press popup.
     */
    public class TreasureAdapter extends ArrayAdapter<Treasure> implements Filterable {

        List<Treasure> unfilteredTreasureList = null;
        List<Treasure> filteredTreasureList = null;

        Filter treasureFilter = new TreasureFilter();

        public TreasureAdapter(Context context, List<Treasure> treasures) {
            super(context, 0, treasures);
            this.unfilteredTreasureList = treasures;
            this.filteredTreasureList = treasures;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TreasureIndexEntry index;

            if (convertView == null) {
                index = new TreasureIndexEntry(parent.getContext());
            } else {
                index = (TreasureIndexEntry) convertView;
            }

            // Binds the row to the treasure and replaces its listeners for the new item.
            index.setTreasure(getItem(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index.toggleDisplayState();
                }
            });
            index.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TreasureIndexEntry index = (TreasureIndexEntry) view;
                    showTreasurePopup(index.title, treasureAdapter.getItem(position));
                    return true;
                }
            });

            return index;
        }

        @Override
        public int getCount() {
            return filteredTreasureList.size();
        }

        @Override
        public Treasure getItem(int position) {
            return filteredTreasureList.get(position);
        }

        @Override
        public Filter getFilter() {
            return treasureFilter;
        }

        /**
         * Same matching as the other filters, applied to treasure parcels.
         */
        public class TreasureFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lower-cases the query before it is passed to containsText.
                charSequence = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (charSequence == null || charSequence.length() == 0) {
                    results.values = unfilteredTreasureList;
                    results.count = unfilteredTreasureList.size();
                } else {
                    List<Treasure> matchingTreasures = new ArrayList<Treasure>();

                    for (int i=0; i < unfilteredTreasureList.size(); i++) {
                        if (unfilteredTreasureList.get(i).containsText(charSequence.toString())) {
                            matchingTreasures.add(unfilteredTreasureList.get(i));
                        }
                    }

                    results.values = matchingTreasures;
                    results.count = matchingTreasures.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible treasure list and notifies the ListView.
                filteredTreasureList = (List<Treasure>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the same mapping as ItemComparator: columns 1, 2 and 3 give codes 0, 1 and 3, so
     * selection 3 passes code 3 and true.
     */
    public class TreasureComparator implements Comparator<Treasure> {

        @Override
        public int compare(Treasure treasure, Treasure treasure2) {
            int code = Math.abs(selectedTreasureHeader) - 1;

            if (code == 2) {
                code = 3;
            }

            return treasure2.compare(treasure, code, selectedTreasureHeader > 0);
        }
    }

}
