/*
 * Shows a dialog that lists locations, which the user can narrow with a text filter, sort by
 * tapping one of two header arrows, and pick by tapping a row. The fields locations, adventure,
 * linkToNote, noteLink and dismissListener are read rather than passed in, so they are expected to
 * be in place before the dialog is created or dismissed. The locations list is shared with
 * LocationAdapter. Sorting reorders it in place, and the filter either hands back that same list
 * or builds a new one, after which publishResults re-checks whether Select stays enabled. Select
 * then links the chosen location to a note or adds it to the adventure, and closes the dialog.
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

public class SelectLocationDialog extends DialogFragment {
    /**
     * The list the dialog shows and sorts. LocationAdapter keeps this same object as its
     * unfiltered list, and as its shown list whenever the filter text is empty, so sorting it in
     * place reorders what the adapter sees.
     */
    List<Location> locations;
    Adventure adventure;
    Note linkToNote;
    /**
     * Null until a row is tapped. getView matches it by reference to pick the highlighted row, and
     * checkSelectedLocation looks for it in the shown list.
     */
    Location selectedLocation;
    boolean isDoneLoading = false;
    /**
     * The magnitude picks the column (1 for name, 2 for the column under numberArrow) and the sign
     * picks the direction; 0 means no sort has been chosen. Example: from 0, tapping nameArrow
     * gives 1, tapping it again gives -1, and tapping numberArrow then gives 2.
     */
    int selectedLocationSort = 0;
    int currentSelectedPosition = -1;
    /**
     * Holds a display state of 0 or 1 for each location, handed to each row's setDisplayState.
     * getView unboxes the stored Integer, so every location that can be shown needs a key here
     * before its row is drawn.
     */
    HashMap<Location, Integer> locationEntryState = new HashMap<>();

    /**
     * Chooses what Select does: true adds a link to linkToNote, false adds the location to
     * adventure.
     */
    boolean noteLink = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        final View alert_dial_view = getActivity().getLayoutInflater().inflate(R.layout.select_location_dialog, null);
        alert_dial.setView(alert_dial_view);

        filter = (EditText) alert_dial_view.findViewById(R.id.filter_editText);

        nameSort = (TextView) alert_dial_view.findViewById(R.id.locationFilterNameTextView);
        nameArrow = (TextView) alert_dial_view.findViewById(R.id.locationFilterNameArrowTextView);
        numberSort = (TextView) alert_dial_view.findViewById(R.id.locationFilterSecondTextView);
        numberArrow = (TextView) alert_dial_view.findViewById(R.id.locationFilterSecondArrowTextView);
        locationListView = (ListView) alert_dial_view.findViewById(R.id.location_listView);

        cancel = (Button) alert_dial_view.findViewById(R.id.cancel_button);
        select = (Button) alert_dial_view.findViewById(R.id.select_button);

        // assign listeners
        nameArrow.setOnClickListener(arrowClickListener);
        numberArrow.setOnClickListener(arrowClickListener);

        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (locations == null) locations = new ArrayList<Location>();
        // Every location starts in display state 0.
        for(int x=0; x<locations.size(); x++) {
            locationEntryState.put(locations.get(x), 0);
        }

        // The adapter gets the locations object itself, not a copy, which is what lets
        // buildLocationOrder sort it in place.
        locationAdapter = new LocationAdapter(getActivity(), locations);
        locationListView.setAdapter(locationAdapter);

        filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous; publishResults checks Select once the new list is in.
                locationAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                selectedLocation = locationAdapter.getItem(position);
                // The first visible position and its pixel offset are saved before the redraw, so
                // that setSelectionFromTop can restore the scroll exactly; with no child rows the
                // offset is 0.
                int index = locationListView.getFirstVisiblePosition();
                View v = locationListView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();

                int displayState = locationEntryState.get(locationAdapter.getItem(position));
                // Toggles the state: 0 becomes 1 and 1 becomes 0.
                displayState = (displayState + 1) % 2;
                locationEntryState.put(locationAdapter.getItem(position), displayState);
                locationAdapter.notifyDataSetChanged();


                // The tapped item comes from the shown list, so Select can be enabled here without
                // calling checkSelectedLocation.
                select.setEnabled(true);

                locationListView.setSelectionFromTop(index, top);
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
                selectLocation();
            }
        });


        return alert_dial.show();
    }

    /**
     * Runs after each filter result. Select is enabled only while the chosen location is among the
     * items now shown, so narrowing the filter past it disables Select until the location
     * reappears or another row is tapped.
     */
    public void checkSelectedLocation() {
        select.setEnabled(locationAdapter.filteredLocationList.contains(selectedLocation));
    }

    /**
     * When nothing is chosen or the target is null, only the dismiss runs. In adventure mode, a
     * location already in adventure.locations is not added a second time.
     */
    public void selectLocation() {
        if(noteLink) {
            // add link to location
            if(selectedLocation != null && linkToNote != null) {
                linkToNote.addLink(8, selectedLocation.dataId);
            }
        } else {
            if (selectedLocation != null && adventure != null && !adventure.locations.contains(selectedLocation)) {
                adventure.addLocation(selectedLocation);
            }
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Forwards the dismiss to the optional external listener after the fragment's own
        // handling.
        // A dismissal from tearing the screen down (a rotation, say) arrives after the fragment has
        // left its activity, and is not passed on.
        if(dismissListener != null && getActivity() != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Optional; while it is null, dismissals are not reported.
     */
    DialogInterface.OnDismissListener dismissListener;


    // UI management
    LocationAdapter locationAdapter;
    EditText filter;
    Button cancel;
    Button select;

    ListView locationListView;
    TextView nameSort;
    TextView nameArrow;
    TextView numberSort;
    TextView numberArrow;

    final View.OnClickListener arrowClickListener = new View.OnClickListener() {

        // Any view other than numberArrow counts as the name header.
        public void onClick(View v) {
            int sort = 1;
            if(v.getId() == numberArrow.getId()) {
                sort = 2;
            }

            // if same category
            if(Math.abs(selectedLocationSort) == sort) {
                // flip
                selectedLocationSort = selectedLocationSort * -1;
            } else {
                // change
                selectedLocationSort = sort;
            }

            sortLocationList();
        }

    };

    public class LocationComparator implements Comparator<Location> {
        /**
         * Reads selectedLocationSort on each call. The column index passed on is the magnitude
         * minus 1, and the flag is true for a positive sort; the arguments reach second.compare in
         * swapped order. Example: -2 gives index 1 and flag false.
         */
        public int compare(Location first, Location second) {

            int value = Math.abs(selectedLocationSort)-1;

            return second.compare(first, value, selectedLocationSort>0);
        }
    }

    public void sortLocationList() {
        // The arrows are updated before the sort; both steps read selectedLocationSort.
        setLocationHeaderArrow();
        buildLocationOrder();
    }

    // set the header arrows to the current ordering
    public void setLocationHeaderArrow() {
        String arrow = null;
        if(selectedLocationSort > 0) {
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        // Only the active column shows an arrow and the other one is cleared; with a value of 0
        // neither branch runs.
        int arrowState = Math.abs(selectedLocationSort);
        if(arrowState == 1) {
            nameArrow.setText(arrow);
            numberArrow.setText("");
        } else if(arrowState == 2) {
            nameArrow.setText("");
            numberArrow.setText(arrow);

        }
    }

    public void buildLocationOrder() {
        // Sorts the backing list in place. While no filter is active, the adapter shares this same
        // list object, so the new order shows directly. An active filtered copy is rebuilt in the
        // new order by running the filter again.
        Collections.sort(locations, new LocationComparator());
        locationAdapter.notifyDataSetChanged();
        // Filtering with the current text ends in publishResults, which also re-checks Select.
        locationAdapter.getFilter().filter(filter.getText());
    }


    // adapter


    public class LocationAdapter extends ArrayAdapter<Location> implements Filterable {
        /**
         * unfilteredLocationList is the list given to the constructor. filteredLocationList is
         * either that same list or a new one from the filter, and it drives getCount and getItem.
         */
        List<Location> unfilteredLocationList = null;
        List<Location> filteredLocationList = null;
        public LocationAdapter(Context context, List<Location> locations) {
            // Resource id 0, because getView builds its own row views instead of inflating a
            // layout.
            super(context, 0, locations);
            unfilteredLocationList = locations;
            filteredLocationList = locations;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // check if existing view is being reused
            LocationIndexEntry entry = null;

            // A recycled view is cast to LocationIndexEntry, since this adapter creates no other
            // kind of row.
            if(convertView == null) {
                entry = new LocationIndexEntry(parent.getContext());
            } else {
                entry = (LocationIndexEntry) convertView;
            }
            entry.setLocation(getItem(position));


            // Compared by reference. The else branch matters because a recycled row may still
            // carry the highlight from the item it showed before.
            if (getItem(position) == selectedLocation) {
                entry.setBackgroundColor(Color.parseColor("#86ffa8"));
            } else {
                entry.setBackgroundColor(Color.TRANSPARENT);
            }
            int display = locationEntryState.get(locationAdapter.getItem(position));
            entry.setDisplayState(display);

            return entry;
        }

        @Override
        public int getCount() {
            // Count and items come from filteredLocationList rather than ArrayAdapter's own
            // storage, so filtering never alters the backing list.
            return filteredLocationList.size();
        }

        @Override
        public Location getItem(int position) {
            return filteredLocationList.get(position);
        }




        public Filter getFilter() {
            return locationFilter;
        }

        Filter locationFilter = new LocationFilter();

        public class LocationFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The text is lower-cased before Location.containsText sees it.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                // Empty text returns the unfiltered list object itself. Example: "ca" builds a new
                // list of the matches, while "" puts the original list back.
                if (constraint != null && constraint.length() != 0) {
                    List<Location> filteredItems = new ArrayList<>();

                    // perform filtering
                    for (int i = 0; i < unfilteredLocationList.size(); i++) {
                        if (unfilteredLocationList.get(i).containsText(constraint.toString())) {
                            filteredItems.add(unfilteredLocationList.get(i));
                        }
                    }
                    result.values = filteredItems;
                    result.count = filteredItems.size();

                } else {
                    result.values = unfilteredLocationList;
                    result.count = unfilteredLocationList.size();
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread: it swaps in the result list, redraws the rows, then
                // re-checks Select against the new list.
                filteredLocationList = (List)results.values;
                notifyDataSetChanged();
                checkSelectedLocation();
            }

        };
    }
}
