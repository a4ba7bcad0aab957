/*
 * Lets the user choose one treasure from a list that can be filtered by text and sorted by three
 * header columns, then either adds it to holder or links it to linkToNote, as noteLink decides.
 * onCreateDialog binds the views, wraps treasures in a TreasureAdapter and sets every treasure's
 * display state to 0. Each edit of the filter text runs TreasureFilter, whose publishResults
 * installs the new filtered list and re-checks Select. A header arrow tap changes
 * selectedTreasureSort, redraws the arrows and sorts treasures in place before filtering again.
 * Clicking a row sets selectedTreasure, which selectTreasure later acts on.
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

public class SelectTreasureDialog extends DialogFragment {

    /**
     * The same object serves as the adapter's full list and is what the comparator sorts, so a
     * sort changes the adapter's order without a copy.
     */
    List<Treasure> treasures;
    CampaignTreasureHolder holder;
    /**
     * Last clicked treasure; rows are highlighted when they are this exact object, and
     * checkSelectedTreasure looks for it in the filtered list.
     */
    Treasure selectedTreasure;

    boolean isDoneLoading = false;

    EditText filter;
    TextView nameSort;
    TextView nameArrow;
    TextView typeSort;
    TextView typeArrow;
    TextView challengeSort;
    TextView challengeArrow;
    ListView treasureListView;
    Button cancel;
    Button select;

    /**
     * Zero before any header tap; afterwards 1, 2 or 3 names the column (name, type,
     * challengeArrow's column) and the sign the direction, a positive value showing an up arrow.
     */
    int selectedTreasureSort = 0;
    int currentSelectedPosition = -1;
    /**
     * Display state per treasure, 0 or 1; because it is keyed by treasure rather than row, a state
     * set on one row stays with that treasure after sorting or filtering.
     */
    HashMap<Treasure, Integer> treasureEntryState = new HashMap<Treasure, Integer>();

    TreasureAdapter treasureAdapter;

    DialogInterface.OnDismissListener dismissListener;

    boolean noteLink = false;

    Note linkToNote;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.select_treasure_dialog, null);
        alert_dial.setView(view);

        filter = (EditText) view.findViewById(R.id.filter_editText);
        nameSort = (TextView) view.findViewById(R.id.treasureFilterNameTextView);
        nameArrow = (TextView) view.findViewById(R.id.treasureFilterNameArrowTextView);
        typeSort = (TextView) view.findViewById(R.id.treasureFilterTypeTextView);
        typeArrow = (TextView) view.findViewById(R.id.treasureFilterTypeArrowTextView);
        challengeSort = (TextView) view.findViewById(R.id.treasureFilterNumberTextView);
        challengeArrow = (TextView) view.findViewById(R.id.treasureFilterNumberArrowTextView);
        treasureListView = (ListView) view.findViewById(R.id.treasure_listView);
        cancel = (Button) view.findViewById(R.id.cancel_button);
        select = (Button) view.findViewById(R.id.select_button);

        nameArrow.setOnClickListener(arrowClickListener);
        typeArrow.setOnClickListener(arrowClickListener);
        challengeArrow.setOnClickListener(arrowClickListener);

        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (treasures == null) treasures = new ArrayList<Treasure>();
        treasureAdapter = new TreasureAdapter(getActivity(), treasures);
        treasureListView.setAdapter(treasureAdapter);

        // Each treasure starts at 0; the lookups in getView and onItemClick unbox this value, so
        // every treasure the adapter can show needs an entry.
        for (int i = 0; i < treasures.size(); i++) {
            treasureEntryState.put(treasures.get(i), 0);
        }

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous; publishResults checks Select once the new list is in.
                treasureAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        treasureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                selectedTreasure = treasureAdapter.getItem(position);

                // Records the first visible row and the pixel top of its view; setSelectionFromTop
                // below puts the list back there after notifyDataSetChanged.
                int index = treasureListView.getFirstVisiblePosition();
                View v = treasureListView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();

                int display = treasureEntryState.get(treasureAdapter.getItem(position));
                // A click on a state-0 row gives (0 + 1) % 2 = 1; a second click gives (1 + 1) % 2
                // = 0.
                display = (display + 1) % 2;
                treasureEntryState.put(treasureAdapter.getItem(position), display);
                treasureAdapter.notifyDataSetChanged();
                select.setEnabled(true);

                treasureListView.setSelectionFromTop(index, top);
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
                selectTreasure();
            }
        });

        return alert_dial.show();
    }

    /**
     * Runs after each filter pass from publishResults: a selected treasure hidden by the filter
     * disables Select, and one shown again re-enables it.
     */
    public void checkSelectedTreasure() {
        select.setEnabled(treasureAdapter.filteredTreasureList.contains(selectedTreasure));
    }

    /**
     * Note mode hands link code 11 and the treasure's dataId to linkToNote; otherwise the treasure
     * goes to holder unless holder.treasures already contains it, so choosing it twice adds it
     * once. The dialog is dismissed in every case, including when selectedTreasure or the target
     * is null.
     */
    public void selectTreasure() {
        if (noteLink) {
            if (selectedTreasure != null && linkToNote != null) {
                linkToNote.addLink(11, selectedTreasure.dataId);
            }
        } else {
            if (selectedTreasure != null && holder != null) {
                if (!holder.treasures.contains(selectedTreasure)) {
                    holder.addTreasure(selectedTreasure);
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

    public void sortTreasureList() {
        setTreasureHeaderArrow();
        buildTreasureOrder();
    }

    /**
     * Example: a value of 3 shows an up arrow beside challengeArrow's column, and -1 a down arrow
     * beside name, with the other arrows blank.
     */
    public void setTreasureHeaderArrow() {
        String arrow;
        if (selectedTreasureSort > 0) {
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }
        // Zero reaches the final branch; the arrow listener always sets a nonzero value before it
        // calls here.
        int header = Math.abs(selectedTreasureSort);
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

    public void buildTreasureOrder() {
        // Sorts the shared list in place. Filtered results are rebuilt in the new order by
        // filtering again.
        Collections.sort(treasures, new TreasureComparator());

        treasureAdapter.notifyDataSetChanged();
        // The current text is filtered again; its publishResults refreshes the rows and re-checks
        // Select.
        treasureAdapter.getFilter().filter(filter.getText());
    }

    /**
     * ArrayAdapter receives the treasures list, but count and items are served from
     * filteredTreasureList, which TreasureFilter swaps out.
     */
    public class TreasureAdapter extends ArrayAdapter<Treasure> implements Filterable {
        List<Treasure> unfilteredTreasureList = null;
        List<Treasure> filteredTreasureList = null;

        Filter treasureFilter = new TreasureFilter();

        public TreasureAdapter(Context context, List<Treasure> treasures) {
            super(context, 0, treasures);

            unfilteredTreasureList = treasures;
            filteredTreasureList = treasures;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TreasureIndexEntry index;
            if (convertView == null) {
                index = new TreasureIndexEntry(parent.getContext());
            } else {
                index = (TreasureIndexEntry)convertView;
            }
            index.setTreasure(getItem(position));

            if (getItem(position) == selectedTreasure) {
                index.setBackgroundColor(Color.parseColor("#86ffa8"));
            } else {
                index.setBackgroundColor(Color.TRANSPARENT);
            }

            int display = treasureEntryState.get(treasureAdapter.getItem(position));
            index.setDisplayState(display);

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
         * The framework calls performFiltering off the UI thread and publishResults on it, so the
         * list swap and view refresh happen on the UI thread.
         */
        public class TreasureFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercased before the match, so "Gold" and "gold" are tested alike by
                // Treasure.containsText.
                constraint = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    List<Treasure> matching = new ArrayList<Treasure>();

                    for (int i = 0; i < unfilteredTreasureList.size(); i++) {
                        if (unfilteredTreasureList.get(i).containsText(constraint.toString())) {
                            matching.add(unfilteredTreasureList.get(i));
                        }
                    }

                    results.values = matching;
                    results.count = matching.size();
                } else {
                    // With no text the result is the full list object itself, so the filtered and
                    // unfiltered lists become one object again.
                    results.values = unfilteredTreasureList;
                    results.count = unfilteredTreasureList.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredTreasureList = (List<Treasure>)results.values;
                notifyDataSetChanged();
                checkSelectedTreasure();
            }
        }
    }

    public class TreasureComparator implements Comparator<Treasure> {
        @Override
        public int compare(Treasure lhs, Treasure rhs) {
            // Map the selected header column to the treasure's sort code
            int sort = Math.abs(selectedTreasureSort) - 1;
            // Column 1 gives code 0, column 2 gives 1, and column 3 gives 2, which is remapped to
            // 3; a zero sort would give -1.
            if (sort == 2) {
                sort = 3;
            }
            // The call is made on rhs with lhs as the argument, plus a flag that is true while the
            // sort value is positive.
            return rhs.compare(lhs, sort, (selectedTreasureSort > 0));
        }
    }

    final View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Defaults to 1: a tap on any view other than the type arrow or challengeArrow counts
            // as the name column.
            int clicked = 1;
            if (v.getId() == typeArrow.getId()) {
                clicked = 2;
            } else if (v.getId() == challengeArrow.getId()) {
                clicked = 3;
            }
            // Same column again flips the sign, 1 becoming -1; a different column starts positive,
            // so -1 followed by the type arrow gives 2.
            if (Math.abs(selectedTreasureSort) == clicked) {
                selectedTreasureSort = selectedTreasureSort * -1;
            } else {
                selectedTreasureSort = clicked;
            }
            sortTreasureList();
        }
    };
}
