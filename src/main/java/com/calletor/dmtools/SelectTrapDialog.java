/*
 * Lets the user pick one trap from a filterable, sortable list, then either adds it to encounter
 * or links it to linkToNote, as noteLink decides. onCreateDialog binds the views, builds a
 * TrapAdapter over traps and gives every trap a display state of 0. Typing runs TrapFilter, whose
 * publishResults swaps in a new filtered list and re-checks Select. A header arrow tap updates
 * selectedTrapSort, redraws the arrows and sorts traps in place before filtering again. A row
 * click records selectedTrap, which selectTrap acts on.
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

public class SelectTrapDialog extends DialogFragment {

    /**
     * The adapter, its filter and the sort all hold this same object, so sorting it reorders what
     * the adapter reads.
     */
    List<Trap> traps;
    Encounter encounter;
    Trap selectedTrap;

    boolean isDoneLoading = false;

    EditText filter;
    TextView nameSort;
    TextView nameArrow;
    TextView typeSort;
    TextView typeArrow;
    TextView challengeSort;
    TextView challengeArrow;
    ListView trapListView;
    Button cancel;
    Button select;

    /**
     * Zero until the first header tap. Its magnitude picks the column (1 name, 2 type, 3
     * challenge) and its sign the direction, with a positive value drawn as an up arrow.
     */
    int selectedTrapSort = 0;
    int currentSelectedPosition = -1;
    /**
     * Per-trap display state, 0 or 1, flipped by each row click and handed to the row in getView;
     * keyed by trap rather than position, so it follows a trap through sorting and filtering.
     */
    HashMap<Trap, Integer> trapEntryState = new HashMap<Trap, Integer>();

    TrapAdapter trapAdapter;

    DialogInterface.OnDismissListener dismissListener;

    boolean noteLink = false;

    Note linkToNote;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.select_trap_dialog, null);
        alert_dial.setView(view);

        filter = (EditText) view.findViewById(R.id.filter_editText);
        nameSort = (TextView) view.findViewById(R.id.trap_filter_name_textView);
        nameArrow = (TextView) view.findViewById(R.id.trap_filter_name_arrow_textView);
        typeSort = (TextView) view.findViewById(R.id.trap_filter_second_textView);
        typeArrow = (TextView) view.findViewById(R.id.trap_filter_second_arrow_textView);
        challengeSort = (TextView) view.findViewById(R.id.trap_filter_challenge_textView);
        challengeArrow = (TextView) view.findViewById(R.id.trap_filter_challenge_arrow_textView);
        trapListView = (ListView) view.findViewById(R.id.trap_listView);
        cancel = (Button) view.findViewById(R.id.cancel_button);
        select = (Button) view.findViewById(R.id.select_button);

        nameArrow.setOnClickListener(arrowClickListener);
        typeArrow.setOnClickListener(arrowClickListener);
        challengeArrow.setOnClickListener(arrowClickListener);

        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (traps == null) traps = new ArrayList<Trap>();
        trapAdapter = new TrapAdapter(getActivity(), traps);
        trapListView.setAdapter(trapAdapter);

        // getView and onItemClick unbox the value looked up here, so each trap the adapter can
        // show needs an entry.
        for (int i = 0; i < traps.size(); i++) {
            trapEntryState.put(traps.get(i), 0);
        }

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous; publishResults checks Select once the new list is in.
                trapAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        trapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                selectedTrap = trapAdapter.getItem(position);

                // Saves the first visible row and its pixel offset, so that setSelectionFromTop
                // can put the list back after the refresh below.
                int index = trapListView.getFirstVisiblePosition();
                View v = trapListView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();

                int display = trapEntryState.get(trapAdapter.getItem(position));
                // Flips between the two states: 0 becomes (0 + 1) % 2 = 1, and 1 becomes (1 + 1) %
                // 2 = 0.
                display = (display + 1) % 2;
                trapEntryState.put(trapAdapter.getItem(position), display);
                trapAdapter.notifyDataSetChanged();
                select.setEnabled(true);

                trapListView.setSelectionFromTop(index, top);
            }
        });

        isDoneLoading = true;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTrap();
            }
        });

        return alert_dial.show();
    }

    /**
     * Enables Select only while selectedTrap is in the filtered list; publishResults calls this
     * after each filter pass, so filtering a selected trap out disables Select and bringing it
     * back enables it again.
     */
    public void checkSelectedTrap() {
        select.setEnabled(trapAdapter.filteredTrapList.contains(selectedTrap));
    }

    /**
     * In note mode passes link code 6 and the trap's dataId to linkToNote; otherwise adds the trap
     * to encounter with 1 unless the encounter's traps already hold it. Either way the dialog
     * closes, also when nothing was added because selectedTrap or the target is null.
     */
    public void selectTrap() {
        if (noteLink) {
            if (selectedTrap != null && linkToNote != null) {
                linkToNote.addLink(6, selectedTrap.dataId);
            }
        } else {
            if (selectedTrap != null && encounter != null) {
                if (!encounter.traps.contains(selectedTrap)) {
                    encounter.addTrap(selectedTrap, 1);
                }
            }
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal from tearing the screen down (a rotation, say) arrives after the fragment has
        // left its activity, and is not passed on.
        if (dismissListener != null && getActivity() != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void sortTrapList() {
        setTrapHeaderArrow();
        buildTrapOrder();
    }

    public void setTrapHeaderArrow() {
        String arrow;
        if (selectedTrapSort > 0) {
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }
        // A zero sort falls to the last branch and marks the challenge column; arrowClickListener
        // sets a nonzero value before it calls here.
        int header = Math.abs(selectedTrapSort);
        if (header == 1) {
            nameArrow.setText(arrow);
            typeArrow.setText("");
            challengeArrow.setText("");
        } else if (header == 2) {
            nameArrow.setText("");
            typeArrow.setText(arrow);
            challengeArrow.setText("");
        } else {
            nameArrow.setText("");
            typeArrow.setText("");
            challengeArrow.setText(arrow);
        }
    }

    public void buildTrapOrder() {
        // Sorts the shared backing list in place. A filtered list built earlier is rebuilt in the
        // new order by running the filter again.
        Collections.sort(traps, new TrapComparator());

        trapAdapter.notifyDataSetChanged();
        trapAdapter.getFilter().filter(filter.getText());
    }

    /**
     * ArrayAdapter is given traps, but getCount and getItem read filteredTrapList, which
     * TrapFilter replaces.
     */
    public class TrapAdapter extends ArrayAdapter<Trap> implements Filterable {
        List<Trap> unfilteredTrapList = null;
        List<Trap> filteredTrapList = null;

        Filter trapFilter = new TrapFilter();

        public TrapAdapter(Context context, List<Trap> traps) {
            super(context, 0, traps);

            unfilteredTrapList = traps;
            filteredTrapList = traps;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrapIndexEntry index;
            if (convertView == null) {
                index = new TrapIndexEntry(parent.getContext());
            } else {
                index = (TrapIndexEntry)convertView;
            }
            index.setTrap(getItem(position));

            // Compared by identity, so only the same object as selectedTrap gets the highlight
            // colour.
            if (getItem(position) == selectedTrap) {
                index.setBackgroundColor(Color.parseColor("#86ffa8"));
            } else {
                index.setBackgroundColor(Color.TRANSPARENT);
            }

            int display = trapEntryState.get(index.trap);
            index.setDisplayState(display);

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
         * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
         * only the latter touches filteredTrapList and the views.
         */
        public class TrapFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The text is lowercased before it is passed to Trap.containsText, so "Pit" is
                // tested as "pit".
                constraint = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    List<Trap> matching = new ArrayList<Trap>();

                    for (int i = 0; i < unfilteredTrapList.size(); i++) {
                        if (unfilteredTrapList.get(i).containsText(constraint.toString())) {
                            matching.add(unfilteredTrapList.get(i));
                        }
                    }

                    results.values = matching;
                    results.count = matching.size();
                } else {
                    // Empty text returns the full list object itself rather than a copy, so the
                    // filtered list is again traps.
                    results.values = unfilteredTrapList;
                    results.count = unfilteredTrapList.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredTrapList = (List<Trap>)results.values;
                notifyDataSetChanged();
                checkSelectedTrap();
            }
        }
    }

    public class TrapComparator implements Comparator<Trap> {
        @Override
        public int compare(Trap lhs, Trap rhs) {
            // Map the selected header column to the trap's sort code
            int sort = 0;
            // Absolute values 1 or 0 keep code 0, 2 gives code 2 and 3 gives code 14.
            if (Math.abs(selectedTrapSort) == 2) {
                sort = 2;
            } else if (Math.abs(selectedTrapSort) == 3) {
                sort = 14;
            }

            // rhs is asked to compare itself against lhs, with a flag that is true while
            // selectedTrapSort is positive.
            return rhs.compare(lhs, sort, (selectedTrapSort > 0));
        }
    }

    final View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts at 1, so any view that is not the type or challenge arrow counts as the name
            // column.
            int clicked = 1;
            if (v.getId() == typeArrow.getId()) {
                clicked = 2;
            } else if (v.getId() == challengeArrow.getId()) {
                clicked = 3;
            }
            // Tapping the active column reverses it, 2 to -2 or -2 to 2; tapping another column
            // starts it positive, so 2 followed by the challenge arrow gives 3.
            if (Math.abs(selectedTrapSort) == clicked) {
                selectedTrapSort = selectedTrapSort * -1;
            } else {
                selectedTrapSort = clicked;
            }
            sortTrapList();
        }
    };
}
