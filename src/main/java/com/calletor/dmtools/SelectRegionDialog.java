/*
 * Shows regions in a dialog where they can be filtered and sorted, and can record the chosen one
 * as a link on a note. onCreateDialog sets up all interaction: filter text runs RegionFilter, a
 * header arrow tap re-sorts the list with RegionComparator, and a row tap stores selectedRegion
 * and toggles that row's display state. RegionAdapter shows a filtered view of the list and reads
 * selectedRegion and regionEntryState from the dialog, which is why each change to them is
 * followed by notifyDataSetChanged. Select calls selectRegion, which applies the choice and closes
 * the dialog.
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
import android.view.LayoutInflater;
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

/**
 * regions is read once in onCreateDialog and becomes the adapter's backing list, so sorting
 * reorders that same list object; linkToNote is read only when Select is pressed with noteLink
 * set.
 */
public class SelectRegionDialog extends DialogFragment {
    //Input
    List<Region> regions;
    /**
     * Gains a link carrying the selected region's dataId, but only when noteLink is true.
     */
    Note linkToNote;

    //Output
    Region selectedRegion;

    //UI
    EditText filter;
    TextView nameSort;
    TextView nameArrow;
    TextView numberSort;
    TextView numberArrow;
    Button cancel;
    Button select;
    ListView regionListView;

    //UI ADAPTERS AND HELPERS
    RegionAdapter regionAdapter;

    //MISC HOUSEKEEPING
    boolean isDoneLoading = false; //Boolean to check if we are done loading data into the list view
    /**
     * Signed sort code: 0 until an arrow is tapped, then ±1 for name or ±2 for number, where a
     * positive code gives an up arrow and passes true to Region.compare.
     */
    int selectedRegionSort = 0;
    /**
     * Index of the last tapped row within the filtered list, or -1 before any tap; filtering and
     * sorting do not adjust it.
     */
    int currentSelectedPosition = -1;

    /**
     * Display state per region, 0 or 1, for RegionIndexEntry.setDisplayState; getView unboxes the
     * lookup, so each region shown needs an entry.
     */
    HashMap<Region,Integer> regionEntryState = new HashMap<Region, Integer>();

    /**
     * Optional, and receives the dismissal only while the fragment is attached to an activity.
     */
    DialogInterface.OnDismissListener dismissListener;

    //CONTROLS
    boolean noteLink = false;

    /**
     * Hands back the AlertDialog that alert_dial.show() has already displayed; isDoneLoading is
     * set once the adapter and row listener exist.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is used because setView places the view inside the dialog.
        final View view = inflater.inflate(R.layout.select_region_dialog, null);
        alert_dial.setView(view);

        //Instantiate views
        filter = (EditText) view.findViewById(R.id.filter_editText);
        nameSort = (TextView) view.findViewById(R.id.regionFilterNameTextView);
        nameArrow = (TextView) view.findViewById(R.id.regionFilterNameArrowTextView);
        numberSort = (TextView) view.findViewById(R.id.regionFilterNumberTextView);
        numberArrow = (TextView) view.findViewById(R.id.regionFilterNumberArrowTextView);
        regionListView = (ListView) view.findViewById(R.id.region_listView);
        cancel = (Button) view.findViewById(R.id.cancel_button);
        select = (Button) view.findViewById(R.id.select_button);

        // Only the two arrow views take taps; the nameSort and numberSort labels have no listener
        // here.
        nameArrow.setOnClickListener(arrowClickListener);
        numberArrow.setOnClickListener(arrowClickListener);

        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (regions == null) regions = new ArrayList<Region>();
        //Populate region list and entry cache
        for (int i=0;i<regions.size();i++) {
            // Each region starts in display state 0.
            regionEntryState.put((regions.get(i)),0);
        }
        // The adapter uses regions itself for both its unfiltered and its filtered list until a
        // non-empty filter builds a separate one.
        regionAdapter = new RegionAdapter(getActivity(), regions);
        regionListView.setAdapter(regionAdapter);

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous; publishResults checks Select once the new list is in.
                regionAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                // Stored before the redraw so that getView draws this row green.
                selectedRegion = regionAdapter.getItem(position);

                //Get current scroll position
                int index = regionListView.getFirstVisiblePosition();
                View v = regionListView.getChildAt(0);
                // Falls back to an offset of 0 when no child is visible.
                int top = (v == null) ? 0 : v.getTop();

                //Cycle view state
                int display = regionEntryState.get(regionAdapter.getItem(position));
                // Flips between states: a tap turns 0 into 1 and the next tap on the same region
                // turns it back into 0.
                display = (display +1)%2;
                regionEntryState.put(regionAdapter.getItem(position), display);

                //Redraw the list
                regionAdapter.notifyDataSetChanged();

                //Enable selecting this entry
                select.setEnabled(true);

                //Scroll to where we were before redraw
                regionListView.setSelectionFromTop(index,top);
            }
        });

        //Note we are done loading
        isDoneLoading = true;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves linkToNote unchanged; the dismissal still reaches onDismiss and so
                // dismissListener.
                dismiss();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRegion();
            }
        });

        // Create the AlertDialog object and return it
        return alert_dial.show();
    }

    /**
     * Called after each filter result is published: Select is enabled only while selectedRegion is
     * among the visible rows, so hiding it or having nothing chosen disables Select.
     */
    public void checkSelectedRegion() {
        if (regionAdapter.filteredRegionList.contains(selectedRegion)) {
            select.setEnabled(true);
        } else {
            select.setEnabled(false);
        }
    }

    /**
     * With noteLink set and both a region and a note present, adds the link; the dialog is
     * dismissed in every case.
     */
    public void selectRegion() {
        if (noteLink) {
            if ((selectedRegion != null) && (linkToNote != null)) {
                linkToNote.addLink(9,selectedRegion.dataId);
            }
        } else {
            if ((selectedRegion != null)) {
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

    /**
     * Any view other than the number arrow counts as the name column. Repeating the current column
     * negates the code and a new column starts positive; for example, from 0, tapping number gives
     * 2, tapping it again gives -2 and tapping name gives 1.
     */
    final View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clicked = RegionAdapter.REGION_FILTER_NAME;

            if (v.getId() == numberArrow.getId()) {
                clicked = RegionAdapter.REGION_FILTER_NUMBER;
            }

            if (Math.abs(selectedRegionSort) == clicked) {
                selectedRegionSort = selectedRegionSort * -1;
            } else {
                selectedRegionSort = clicked;
            }

            sortRegionList();
        }
    };

    /**
     * Updates the arrow first and then reorders; both read selectedRegionSort.
     */
    public void sortRegionList() {
        setRegionHeaderArrow();
        buildRegionOrder();
    }

    public void setRegionHeaderArrow() {
        //Magnitude of the sort code picks the column, its sign the arrow direction
        String arrow;

        if (selectedRegionSort > 0) {
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedRegionSort);
        // A code of 0 matches neither branch and leaves both arrows as they are; in this class the
        // method runs only after a tap has set a nonzero code.
        if (header == RegionAdapter.REGION_FILTER_NAME) {
            nameArrow.setText(arrow);
            numberArrow.setText("");
        } else if (header == RegionAdapter.REGION_FILTER_NUMBER) {
            nameArrow.setText("");
            numberArrow.setText(arrow);
        }
    }

    public void buildRegionOrder() {
        // Sorts the shared list in place. An active filter's separate list is rebuilt in the new
        // order by filtering again.
        Collections.sort(regions, new RegionComparator());
        // Takes effect at once when no filter is active, since the adapter then shows regions
        // itself.
        regionAdapter.notifyDataSetChanged();
        regionAdapter.getFilter().filter(filter.getText());
    }

    /**
     * Reads selectedRegionSort on every comparison, so one sort uses the code in force when
     * Collections.sort is called.
     */
    public class RegionComparator implements Comparator<Region> {
        @Override
        public int compare(Region o1, Region o2) {
            //Column index is zero-based; the sign of the sort code gives the direction
            int roughType = Math.abs(selectedRegionSort) - 1;
            // Example: code 2 gives column index 1 and true for the flag; compare is called on the
            // second region with the first as its argument.
            return o2.compare(o1,roughType,selectedRegionSort > 0);
        }
    }

    /**
     * Rows come from filteredRegionList because getCount and getItem are overridden; resource id 0
     * is never used, since getView builds RegionIndexEntry views itself.
     */
    public class RegionAdapter extends ArrayAdapter<Region> implements Filterable {
        /**
         * Both lists start as the same object as regions; each published filter result replaces
         * filteredRegionList.
         */
        List<Region> unfilteredRegionList = null;
        List<Region> filteredRegionList = null;
        /**
         * One filter instance serves every call, including the refilter that follows a sort.
         */
        Filter regionFilter = new RegionFilter();

        /**
         * Codes start at 1 so that a sign can give the direction, leaving 0 for unsorted.
         */
        public final static int REGION_FILTER_NAME = 1;
        public final static int REGION_FILTER_NUMBER = 2;

        public RegionAdapter(Context context, List<Region> regions) {
            super(context, 0, regions);
            unfilteredRegionList = regions;
            filteredRegionList = regions;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check if an existing view is being reused, otherwise create a new entry
            RegionIndexEntry index;
            // Recycled rows are reused, so the background and display state are set again for
            // every row drawn.
            if (convertView == null) {
                index = new RegionIndexEntry(parent.getContext());
            } else {
                index = (RegionIndexEntry) convertView;
            }

            //set Region using member function setRegion
            index.setRegion(getItem(position));

            // Compared by reference, so only the exact object that was tapped is highlighted.
            if (getItem(position) == selectedRegion) {
                index.setBackgroundColor(Color.parseColor("#86ffa8"));//Green
            } else {
                index.setBackgroundColor(Color.TRANSPARENT);
            }

            //Set display state
            int display = regionEntryState.get(regionAdapter.getItem(position));
            index.setDisplayState(display);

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

        public class RegionFilter extends Filter {
            /**
             * Runs on Filter's worker thread and touches no views.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // containsText receives lowercased text; for example, "North" becomes "north".
                CharSequence cstring = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // An empty constraint gives back the unfiltered list itself, so the rows then
                // track in-place sorting directly.
                if ((cstring == null) || (cstring.length() == 0)) {
                    results.values = unfilteredRegionList;
                    results.count = unfilteredRegionList.size();
                } else {
                    // Matches keep the unfiltered list's current order, which is how refiltering
                    // after a sort shows the new order.
                    List<Region> nRegionList = new ArrayList<Region>();
                    for (int i=0;i<unfilteredRegionList.size();i++) {
                        if (unfilteredRegionList.get(i).containsText(cstring.toString())) {
                            nRegionList.add(unfilteredRegionList.get(i));
                        }
                    }
                    results.values = nRegionList;
                    results.count = nRegionList.size();
                }

                return results;
            }

            /**
             * Runs on the UI thread, so it may replace the list, redraw and adjust the Select
             * button.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredRegionList = (List<Region>) results.values;
                notifyDataSetChanged();
                checkSelectedRegion();
            }
        }
    }
}
