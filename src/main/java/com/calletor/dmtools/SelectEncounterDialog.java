/*
 * Shows a dialog listing encounters that can be narrowed by a text filter, sorted through three
 * header arrows and expanded row by row; pressing Select hands the chosen encounter to a note, an
 * adventure or another encounter. The list, the targets, noteLink and the dismiss listener are
 * fields filled in before onCreateDialog runs, which builds the views and an EncounterAdapter over
 * that same list object. The adapter shows a filtered view produced by EncounterFilter; sorting
 * reorders the backing list in place and then filters again. selectedEncounter and
 * encounterEntryState are shared by the row click handler, the row views and the Select button
 * check.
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

public class SelectEncounterDialog extends DialogFragment {
    EditText filter;
	TextView nameSort;
	TextView nameArrow;
	TextView numberSort;
	TextView numberArrow;
	TextView experienceSort;
	TextView experienceArrow;
	ListView encounterListView;
	EncounterAdapter encounterAdapter;
	Button cancel;
	Button select;

	List<Encounter> encounters;
	Adventure adventure;
	Encounter targetEncounter;
	Note linkToNote;

	boolean isDoneLoading = false;
	/**
	 * Signed sort key: its absolute value picks the column (1 name, 2 number, 3 experience) and
	 * its sign the direction, with positive drawn as an up arrow; 0 means no column has been
	 * chosen yet.
	 */
	int selectedEncounterSort = 0;
	int currentSelectedPosition = -1;
	/**
	 * Expanded state per encounter, 0 or 1, keyed by the encounter object; each entry starts at 0
	 * in onCreateDialog, is flipped by a row click and is read by getView for every row.
	 */
	HashMap<Encounter, Integer> encounterEntryState = new HashMap<Encounter, Integer>();
	/**
	 * Set by a row click and compared by reference in getView to pick the highlighted row; null
	 * until the first click.
	 */
	Encounter selectedEncounter;
	DialogInterface.OnDismissListener dismissListener;
	/**
	 * When true, selectEncounter only links to linkToNote and ignores adventure and
	 * targetEncounter.
	 */
	boolean noteLink = false;
	
	final View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than the number and experience arrows counts as column 1, the name
			// column.
			int clicked = 1;
			if(v.getId() == numberArrow.getId())
				clicked = 2;
			else if(v.getId() == experienceArrow.getId())
				clicked = 3;
			
			// The active column clicked again reverses direction, so 2 becomes -2; a different
			// column, including the first click from 0, starts positive, so experience after -2
			// gives 3.
			if(Math.abs(selectedEncounterSort) == clicked) {
				selectedEncounterSort = selectedEncounterSort * -1;
			}
			else {
				selectedEncounterSort = clicked;
			}
			sortEncounterList();
		}
	};

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
										
		View view = getActivity().getLayoutInflater().inflate(R.layout.select_encounter_dialog, null);
		
		alert_dial.setView(view);
		
		filter = (EditText) view.findViewById(R.id.filter_editText);
		nameSort = (TextView) view.findViewById(R.id.encounter_sort_name_textView);
		nameArrow = (TextView) view.findViewById(R.id.encounter_sort_name_arrow_textView);
		numberSort = (TextView) view.findViewById(R.id.encounter_sort_number_textView);
		numberArrow = (TextView) view.findViewById(R.id.encounter_sort_number_arrow_textView);
		experienceSort = (TextView) view.findViewById(R.id.encounter_sort_experience_textView);
		experienceArrow = (TextView) view.findViewById(R.id.encounter_sort_experience_arrow_textView);
		encounterListView = (ListView) view.findViewById(R.id.encounter_listView);

		cancel = (Button) view.findViewById(R.id.cancel_button);
    	select = (Button) view.findViewById(R.id.select_button);

    	nameArrow.setOnClickListener(arrowClickListener);
		numberArrow.setOnClickListener(arrowClickListener);
		experienceArrow.setOnClickListener(arrowClickListener);

		// A dialog the system recreates (after a rotation, say) has no list from its caller.
		if (encounters == null) encounters = new ArrayList<Encounter>();
		// Every encounter starts collapsed; the map needs an entry for each one because the click
		// handler and getView unbox its value.
		for(int i = 0; i < encounters.size(); i++) {
			encounterEntryState.put(encounters.get(i), 0);
		}

		// The adapter keeps this same list object rather than a copy, so sorting it in
		// buildEncounterOrder shows through the adapter.
		encounterAdapter = new EncounterAdapter(getActivity(), encounters);
		encounterListView.setAdapter(encounterAdapter);
    	
    	filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering is asynchronous; publishResults checks Select once the new list is in.
				encounterAdapter.getFilter().filter(s);
			}
		});
    	
    	encounterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Positions index the filtered list, so the encounter is looked up through the
				// adapter rather than the backing list.
				currentSelectedPosition = position;
				selectedEncounter = encounterAdapter.getItem(position);
				// The first visible row and its pixel offset are saved here and restored after the
				// refresh, keeping the scroll position across notifyDataSetChanged.
				int index = encounterListView.getFirstVisiblePosition();
				View v = encounterListView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				int display = encounterEntryState.get(encounterAdapter.getItem(position));
				// Toggles between the two states: 0 becomes 1 and 1 becomes 0.
				display = (display + 1) % 2;
				encounterEntryState.put(encounterAdapter.getItem(position), display);
				encounterAdapter.notifyDataSetChanged();
				// A click always lands on a visible row, so Select can be enabled without checking
				// the filter.
				select.setEnabled(true);
				encounterListView.setSelectionFromTop(index, top);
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
            	selectEncounter();
            }
        });

		return alert_dial.show();
	}
	
	public void checkSelectedEncounter() {
		// Select stays enabled only while the selected encounter is among the currently filtered
		// rows; publishResults calls this after each filter pass.
		select.setEnabled(encounterAdapter.filteredEncounterList.contains(selectedEncounter));
	}
	
	public void selectEncounter() {
		// Only one target is used, checked in order: the note when noteLink is set, else the
		// adventure, else targetEncounter; with no selection nothing changes, and the dialog is
		// dismissed in every case.
		if(noteLink) {
			if(selectedEncounter != null && linkToNote != null)
				linkToNote.addLink(2, selectedEncounter.dataId);
		}
		else if(selectedEncounter != null && adventure != null) {
			// An encounter the adventure already holds is not added a second time.
			if(!adventure.encounters.contains(selectedEncounter))
				adventure.addEncounter(selectedEncounter);
		}
		else if(selectedEncounter != null && targetEncounter != null) {
			targetEncounter.updateEncounterWithEncounter(selectedEncounter);
		}
		dismiss();
	}
	
	@Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal from tearing the screen down (a rotation, say) arrives after the fragment has
        // left its activity, and is not passed on.
        if(dismissListener != null && getActivity() != null)
        	dismissListener.onDismiss(dialog);
    }

	public void sortEncounterList() {
		sortEncounterHeaderArrow();
		buildEncounterOrder();
	}

	public void sortEncounterHeaderArrow() {
		String arrow = "";
		if(selectedEncounterSort > 0)
			arrow = "↑";
		else
			arrow = "↓";

		// Only the active column shows an arrow; the other two are cleared.
		int header = Math.abs(selectedEncounterSort);
		if(header == 1) { //name
			nameArrow.setText(arrow);
			numberArrow.setText("");
			experienceArrow.setText("");
		}
		else if(header == 2) { //number
			nameArrow.setText("");
			numberArrow.setText(arrow);
			experienceArrow.setText("");
		}
		else { //experience, 3
			nameArrow.setText("");
			numberArrow.setText("");
			experienceArrow.setText(arrow);
		}
	}

	public void buildEncounterOrder() {
		// Sorts the backing list in place; the filtered list is that same object when no filter is
		// active, otherwise it is rebuilt in the new order by filtering again.
		Collections.sort(encounters, new EncounterComparator());
		encounterAdapter.notifyDataSetChanged();
		encounterAdapter.getFilter().filter(filter.getText());
	}
	
	public class EncounterAdapter extends ArrayAdapter<Encounter> implements Filterable {
		List<Encounter> unfilteredEncounterList = null;
		List<Encounter> filteredEncounterList = null;
		Filter encounterFilter = new EncounterFilter();

		/**
		 * Both lists start as the given list object; only a non-empty filter replaces
		 * filteredEncounterList with a new list.
		 */
		public EncounterAdapter(Context context, List<Encounter> entries) {
	        super(context, 0, entries);
	        unfilteredEncounterList = entries;
	        filteredEncounterList = entries;
	    }
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as an EncounterIndexEntry; a new one is built only when
			// none is offered.
			EncounterIndexEntry index = (EncounterIndexEntry) convertView;

	        if (index == null) {
	            index = new EncounterIndexEntry(parent.getContext());
	        }

	        index.setEncounter(getItem(position));
			// Compared by reference so only the exact selected object turns green; the others are
			// reset because a recycled row may still carry an old highlight.
			if(getItem(position) == selectedEncounter)
				index.setBackgroundColor(Color.parseColor("#86ffa8"));
			else
				index.setBackgroundColor(Color.TRANSPARENT);
	        
	        int display = encounterEntryState.get(encounterAdapter.getItem(position));
    		index.setDisplayState(display);
	        
	        return index;
		}

		@Override
		public int getCount() {
			// Count and items both come from the filtered list so positions match the rows the
			// list view shows.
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
		
		public class EncounterFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The constraint is lower-cased and that string is what containsText receives;
				// this method runs on the Filter's worker thread.
				String filter = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
		        
		        // An empty filter returns the backing list itself, not a copy, so the filtered
		        // list is again the same object that sorting reorders.
		        if(filter != null && filter.length() != 0) {				
					List<Encounter> tempEncounterList = new ArrayList<Encounter>();
					for(int i = 0; i < unfilteredEncounterList.size(); i++) {
						if(unfilteredEncounterList.get(i).containsText(filter.toString()))
							tempEncounterList.add(unfilteredEncounterList.get(i));
		    		}
					
					results.values = tempEncounterList;
		        	results.count = tempEncounterList.size();
		        }
		        else {
		        	results.values = unfilteredEncounterList;
		        	results.count = unfilteredEncounterList.size();
		        }
		        return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread after performFiltering; the list is swapped before the
				// refresh so getCount and getItem agree with the redraw.
				filteredEncounterList = (List<Encounter>) results.values;
	        	notifyDataSetChanged();	
				checkSelectedEncounter();
			}
    	}
	}

	public class EncounterComparator implements Comparator<Encounter> {
		@Override
		public int compare(Encounter data1, Encounter data2) {
			// Column 1, 2 or 3 becomes compare code 0, 1 or 2, so a sort of -3 gives code 2 with
			// the ascending flag false; the arguments reach Encounter.compare swapped, with data2
			// as the receiver.
			int compareBy = Math.abs(selectedEncounterSort) - 1;
			return data2.compare(data1, compareBy, (selectedEncounterSort > 0));
		}
	}
}
