/*
 * Shows a dialog that lists monsters, which the user can narrow with a text filter, sort by one of
 * three header arrows, and pick by tapping a row. The caller's fields monsters, encounter,
 * linkToNote, noteLink and dismissListener are read rather than passed in, so they should be set
 * before the dialog is created or dismissed. MonsterAdapter shares the monsters list. In-place
 * sorting reorders it, and the filter's publishResults swaps the shown list and decides whether
 * Select stays enabled. Select then links the chosen monster to a note or adds it to the
 * encounter, and closes the dialog.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectMonsterDialog extends DialogFragment {
    /**
     * The same object becomes MonsterAdapter's unfiltered list, and its shown list while the
     * filter text is empty.
     */
    List<Monster> monsters;
    Encounter encounter;
    Note linkToNote;
    /**
     * Null until a row is tapped. It is matched by reference for the row highlight, and with
     * contains against the shown list to enable Select.
     */
    Monster selectedMonster;
    boolean isDoneLoading = false;
    /**
     * The magnitude picks the header (1 name, 2 type, 3 challenge) and the sign picks the
     * direction; 0 means no sort yet. Example: tapping challengeArrow from 1 gives 3, and tapping
     * it again gives -3.
     */
    int selectedMonsterSort = 0;
    int currentSelectedPosition = -1;
    /**
     * Holds a display state of 0 or 1 for each monster, read and unboxed by getView for every row
     * drawn.
     */
    HashMap<Monster, Integer> monsterEntryState = new HashMap<>();

    /**
     * true makes Select add a link to linkToNote; false makes it add the monster to encounter.
     */
    boolean noteLink = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        final View alert_dial_view = getActivity().getLayoutInflater().inflate(R.layout.select_monster_dialog, null);
        alert_dial.setView(alert_dial_view);

        filter = (EditText) alert_dial_view.findViewById(R.id.filter_editText);

        nameSort = (TextView) alert_dial_view.findViewById(R.id.monster_filter_name_textView);
        nameArrow = (TextView) alert_dial_view.findViewById(R.id.monster_filter_name_arrow_textView);
        typeSort = (TextView) alert_dial_view.findViewById(R.id.monster_filter_type_textView);
        typeArrow = (TextView) alert_dial_view.findViewById(R.id.monster_filter_type_arrow_textView);
        challengeSort = (TextView) alert_dial_view.findViewById(R.id.monster_filter_challenge_textView);
        challengeArrow = (TextView) alert_dial_view.findViewById(R.id.monster_filter_challenge_arrow_textView);
        monsterListView = (ListView) alert_dial_view.findViewById(R.id.monster_listView);

        cancel = (Button) alert_dial_view.findViewById(R.id.cancel_button);
        select = (Button) alert_dial_view.findViewById(R.id.select_button);

        // assign listeners
        nameArrow.setOnClickListener(arrowClickListener);
        typeArrow.setOnClickListener(arrowClickListener);
        challengeArrow.setOnClickListener(arrowClickListener);

        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (monsters == null) monsters = new ArrayList<Monster>();
        // The adapter wraps the monsters object itself. Rows are only drawn after this method
        // returns, so seeding the state map below still comes in time.
        monsterAdapter = new MonsterAdapter(getActivity(), monsters);
        monsterListView.setAdapter(monsterAdapter);

        for(int x=0; x<monsters.size(); x++) {
            monsterEntryState.put(monsters.get(x), 0);
        }

        filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous; publishResults checks Select once the new list is in.
                monsterAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        monsterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                selectedMonster = monsterAdapter.getItem(position);
                // The scroll position and pixel offset are saved before the redraw and restored
                // afterwards, so the toggle does not move the list.
                int index = monsterListView.getFirstVisiblePosition();
                View v = monsterListView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();

                int displayState = monsterEntryState.get(monsterAdapter.getItem(position));
                // Flips between 0 and 1.
                displayState = (displayState + 1) % 2;
                monsterEntryState.put(monsterAdapter.getItem(position), displayState);
                monsterAdapter.notifyDataSetChanged();


                // Safe to enable directly, because the tapped monster is by construction in the
                // shown list.
                select.setEnabled(true);

                monsterListView.setSelectionFromTop(index, top);
            }
        });

        isDoneLoading = true;


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMonster();
            }
        });


        return alert_dial.show();
    }

    public void checkSelectedMonster() {
        // Disables Select whenever a new filter result no longer contains the chosen monster.
        select.setEnabled(monsterAdapter.filteredMonsterList.contains(selectedMonster));
    }

    public void selectMonster() {
        // Without a chosen monster or a target, only the dismiss happens. In encounter mode, a
        // monster already in encounter.monsters is not added again.
        if(noteLink) {
            // add link to monster
            if(selectedMonster != null && linkToNote != null) {
                linkToNote.addLink(1, selectedMonster.dataId);
            }
        } else {
            if (selectedMonster != null && encounter != null && !encounter.monsters.contains(selectedMonster)) {
                encounter.addMonster(selectedMonster, 1);
            }
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A dismissal from tearing the screen down (a rotation, say) arrives after the fragment has
        // left its activity, and is not passed on.
        if(dismissListener != null && getActivity() != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Optional listener told about each dismissal while the fragment is still attached.
     */
    DialogInterface.OnDismissListener dismissListener;


    // UI management
    MonsterAdapter monsterAdapter;
    EditText filter;
    Button cancel;
    Button select;

    ListView monsterListView;
    TextView nameSort;
    TextView nameArrow;
    TextView typeSort;
    TextView typeArrow;
    TextView challengeSort;
    TextView challengeArrow;

    final View.OnClickListener arrowClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Views other than typeArrow and challengeArrow count as the name header.
            int sort = 1;
            if(v.getId() == typeArrow.getId()) {
                sort = 2;
            } else if(v.getId() == challengeArrow.getId()) {
                sort = 3;
            }

            // if same category
            if(Math.abs(selectedMonsterSort) == sort) {
                // flip
                selectedMonsterSort = selectedMonsterSort * -1;
            } else {
                // change
                selectedMonsterSort = sort;
            }

            // Sorts again on every tap, including a pure direction flip.
            sortMonsterList();
        }

    };

    public class MonsterComparator implements Comparator<Monster> {
        /**
         * Reads selectedMonsterSort on every call and passes the arguments to second.compare in
         * swapped order, with the flag true for a positive sort.
         */
        public int compare(Monster first, Monster second) {

            // map the selected header to the monster's comparison code
            int value = 0;
            // Example: -3 maps to code 14 with flag false, 2 maps to code 2, and 1 or -1 maps to
            // code 0.
            if(Math.abs(selectedMonsterSort) == 2) {
                value = 2;
            } else if(Math.abs(selectedMonsterSort) == 3) {
                value = 14;
            }

            return second.compare(first, value, selectedMonsterSort>0);
        }
    }

    public void sortMonsterList() {
        // The header arrows are set before the list is sorted.
        setMonsterHeaderArrow();
        buildMonsterOrder();
    }

    // set the header arrows to the current ordering
    public void setMonsterHeaderArrow() {
        String direction = null;
        if(selectedMonsterSort > 0) {
            direction = "\u2191";
        } else {
            direction = "\u2193";
        }

        // Only the active header shows an arrow. The final else covers 3; since sorting runs only
        // after a tap, the value is never 0 here.
        int arrowState = Math.abs(selectedMonsterSort);
        if(arrowState == 1) {
            nameArrow.setText(direction);
            typeArrow.setText("");
            challengeArrow.setText("");
        } else if(arrowState == 2) {
            nameArrow.setText("");
            typeArrow.setText(direction);
            challengeArrow.setText("");

        } else {
            nameArrow.setText("");
            typeArrow.setText("");
            challengeArrow.setText(direction);
        }
    }

    public void buildMonsterOrder() {
        // Sorts the shared list in place. The adapter sees the new order directly only while no
        // filter is active, because a filtered copy is a separate list; that copy is rebuilt by
        // filtering again.
        Collections.sort(monsters, new MonsterComparator());
        monsterAdapter.notifyDataSetChanged();
        // Filtering again with the current text refreshes the shown list and runs
        // checkSelectedMonster via publishResults.
        monsterAdapter.getFilter().filter(filter.getText());
    }


    // adapter


    public class MonsterAdapter extends ArrayAdapter<Monster> implements Filterable {
        /**
         * unfilteredMonsterList is the constructor's list. filteredMonsterList is that list or a
         * filter-built copy, and it drives getCount and getItem.
         */
        List<Monster> unfilteredMonsterList = null;
        List<Monster> filteredMonsterList = null;
        public MonsterAdapter(Context context, List<Monster> monsters) {
            // Resource id 0, because getView creates its own MonsterIndexEntry rows.
            super(context, 0, monsters);
            unfilteredMonsterList = monsters;
            filteredMonsterList = monsters;
        }

        @Override
        public int getCount() {
            return filteredMonsterList.size();
        }

        @Override
        public Monster getItem(int position) {
            return filteredMonsterList.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // check if existing view is being reused
            MonsterIndexEntry entry = (MonsterIndexEntry) convertView;

            if(entry == null) {
                entry = new MonsterIndexEntry(parent.getContext());
            }
            entry.setMonster(getItem(position));


            if (getItem(position) == selectedMonster) {
                entry.setBackgroundColor(Color.parseColor("#86ffa8"));
            } else {
                entry.setBackgroundColor(Color.TRANSPARENT);
            }
            int display = monsterEntryState.get(monsterAdapter.getItem(position));
            entry.setDisplayState(display);

            return entry;
        }

        public Filter getFilter() {
            // Hands out one shared filter instance.
            return monsterFilter;
        }

        Filter monsterFilter = new MonsterFilter();

        public class MonsterFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is lower-cased before Monster.containsText checks each monster.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                // Empty text hands back the unfiltered list itself; any other text builds a new
                // list. Example: "or" keeps only the monsters whose containsText accepts it.
                if (constraint != null && constraint.length() != 0) {
                    List<Monster> filteredItems = new ArrayList<>();

                    // perform filtering
                    for (int i = 0; i < unfilteredMonsterList.size(); i++) {
                        if (unfilteredMonsterList.get(i).containsText(constraint.toString())) {
                            filteredItems.add(unfilteredMonsterList.get(i));
                        }
                    }
                    result.values = filteredItems;
                    result.count = filteredItems.size();

                } else {
                    result.values = unfilteredMonsterList;
                    result.count = unfilteredMonsterList.size();
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On the UI thread, the result replaces the shown list, the rows redraw, and
                // Select is re-checked.
                filteredMonsterList = (List)results.values;
                notifyDataSetChanged();
                checkSelectedMonster();
            }

        };
    }
}
