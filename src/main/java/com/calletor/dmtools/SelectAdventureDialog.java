/*
 * Shows a dialog listing the adventures the caller placed in adventures, with a text filter, two
 * sortable headers and Cancel and Select buttons. The adapter draws from filteredAdventureList,
 * which its Filter replaces after each typed change or re-sort, and each refilter rechecks whether
 * the selected adventure is still visible before enabling Select. Tapping a row selects it and
 * flips its 0/1 display state in adventureEntryState, which getView reads. Select adds a link to
 * linkToNote when noteLink is set, then dismisses, and dismissListener hears of the dismissal.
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

public class SelectAdventureDialog extends DialogFragment
{
	DialogInterface.OnDismissListener dismissListener;
	List<Adventure> adventures;
	AdventureAdapter adventureAdapter;
	Adventure selectedAdventure;
	ListView adventureListView;
	TextView nameSort, nameArrow, numberSort, numberArrow;
	EditText filter;
	Button cancel, select;
	
	boolean isDoneLoading = false;
	
	/**
	 * 0 means no sort chosen yet; 1 sorts by name and 2 by number, and the sign holds the
	 * direction, which a repeat click on the same header flips.
	 */
	int selectedAdventureSort = 0;
	/**
	 * Position within the filtered list at the moment of the tap, so it can point at another row
	 * after refiltering; -1 until a row is tapped.
	 */
	int currentSelectedPosition = -1;
	
	/**
	 * Per-adventure display state, 0 or 1, toggled by taps and handed to each row's
	 * setDisplayState; the lookups unbox the stored value, so every listed adventure needs an
	 * entry.
	 */
	HashMap<Adventure, Integer> adventureEntryState = new HashMap<Adventure, Integer>();
	
	boolean noteLink = false;
	
	Note linkToNote;
	
	@Override
	public Dialog onCreateDialog(Bundle SavedInstanceState) 
	{
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.select_adventure_dialog, null);
		alert_dial.setView(view);
		
		filter = (EditText)view.findViewById(R.id.filter_editText);
		nameSort = (TextView)view.findViewById(R.id.adventureFilterNameTextView);
		nameArrow = (TextView)view.findViewById(R.id.adventureFilterNameArrowTextView);
		numberSort = (TextView)view.findViewById(R.id.adventureFilterNumberTextView);
		numberArrow = (TextView)view.findViewById(R.id.adventureFilterNumberArrowTextView);
		adventureListView = (ListView)view.findViewById(R.id.adventure_listView);
		cancel = (Button)view.findViewById(R.id.cancel_button);
		select = (Button)view.findViewById(R.id.select_button);
		
		nameArrow.setOnClickListener(arrowClickListener);
		numberArrow.setOnClickListener(arrowClickListener);
		
		// A dialog the system recreates (after a rotation, say) has no list from its caller.
		if (adventures == null) adventures = new ArrayList<Adventure>();
		// Every adventure starts at state 0 so the lookups in getView and the click handler find a
		// value.
		for(int i = 0; i < adventures.size(); i++)
			adventureEntryState.put(adventures.get(i), 0);
		
		adventureAdapter = new AdventureAdapter(getActivity(), adventures);
		adventureListView.setAdapter(adventureAdapter);
		
		filter.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Filtering is asynchronous; publishResults checks Select once the new list is in.
				adventureAdapter.getFilter().filter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void afterTextChanged(Editable s){}
		});
		
		adventureListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				currentSelectedPosition = position;
				selectedAdventure = adventureAdapter.getItem(position);
				
				// The scroll position is saved before notifyDataSetChanged and restored at the
				// end, so redrawing the tapped row leaves the list where it was.
				int index = adventureListView.getFirstVisiblePosition();
				View v = adventureListView.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				
				int display = adventureEntryState.get(adventureAdapter.getItem(position));
				// Flips 0 to 1 and 1 to 0.
				display = (display + 1) % 2;
				adventureEntryState.put(adventureAdapter.getItem(position), display);
				
				adventureAdapter.notifyDataSetChanged();
				
				// Enabled on any tap; a later filter result that hides the selection turns it off
				// again through checkSelectedAdventure.
				select.setEnabled(true);
				adventureListView.setSelectionFromTop(index, top);
			}
		});
		
		isDoneLoading = true;
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		select.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectAdventure();
			}
		});
		
		return alert_dial.show();
	}
	
	public void checkSelectedAdventure()
	{
		// Relies on the list's contains, so a null selection or one the filter left out keeps
		// Select disabled.
		select.setEnabled(adventureAdapter.filteredAdventureList.contains(selectedAdventure));
	}
	
	public void selectAdventure()
	{
		// Only the note-link case acts here; in every case the dialog then closes.
		if (noteLink)
		{
			if (selectedAdventure != null && linkToNote != null)
			{
				linkToNote.addLink(3, selectedAdventure.dataId);
			}
		}
		else
		{
			if (selectedAdventure != null)
			{
				
			}
		}
		
		dismiss();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// A dismissal from tearing the screen down (a rotation, say) arrives after the fragment has
		// left its activity, and is not passed on.
		if (dismissListener != null && getActivity() != null)
			dismissListener.onDismiss(dialog);
	}

	public void sortAdventureList()
	{
		setAdventureHeaderArrow();
		buildAdventureOrder();
	}
	
	public void setAdventureHeaderArrow()
	{
		// Positive sort values get one arrow and negative the other; with 0 neither header branch
		// runs and both arrows keep their text.
		String arrow = (selectedAdventureSort > 0) ? "\u2191" : "\u2193";
		
		int header = Math.abs(selectedAdventureSort);
		if (header == 1)
		{
			nameArrow.setText(arrow);
			numberArrow.setText("");
		}
		else if (header == 2)
		{
			nameArrow.setText("");
			numberArrow.setText(arrow);
		}
	}
	
	final View.OnClickListener arrowClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Any view other than the number arrow counts as the name header. Clicking the active
			// header negates the value (1 to -1 and back), while switching headers starts at the
			// positive value, so -1 followed by a number click gives 2.
			int clicked = (v.getId() == numberArrow.getId()) ? 2 : 1;
			
			if (Math.abs(selectedAdventureSort) == clicked)
				selectedAdventureSort = (selectedAdventureSort) *-1;
			else
				selectedAdventureSort = clicked;
			
			sortAdventureList();
		}
	};
	
	public void buildAdventureOrder()
	{
		// Sorts the shared list in place; the adapter holds the same list as its unfiltered
		// source, and an active filtered copy is rebuilt from it by filtering again.
		Collections.sort(adventures, new AdventureComparator());
		adventureAdapter.notifyDataSetChanged();
		adventureAdapter.getFilter().filter(filter.getText());
	}
	
	public class AdventureComparator implements Comparator<Adventure>
	{
		@Override
		public int compare(Adventure lhs, Adventure rhs)
		{
			// Maps header 1 to type 0 and header 2 to type 1; the direction flag is true for
			// positive values, and the operands go in as rhs then lhs.
			int type = Math.abs(selectedAdventureSort) - 1;
			
			return rhs.compare(lhs, type, selectedAdventureSort > 0);
		}
	}
	
	/**
	 * getCount and getItem read filteredAdventureList rather than ArrayAdapter's own storage, and
	 * both lists start as the dialog's adventures list itself, so sorting that list reorders the
	 * display until a filter result replaces it.
	 */
	public class AdventureAdapter extends ArrayAdapter<Adventure> implements Filterable
	{
		List<Adventure> unfilteredAdventureList = null;
		List<Adventure> filteredAdventureList = null;
		Filter adventureFilter = new AdventureFilter();
		
		public AdventureAdapter(Context context, List<Adventure> adventures)
		{
			super(context, 0, adventures);
			unfilteredAdventureList = adventures;
			filteredAdventureList = adventures;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{	
			AdventureIndexEntry index;
			if (convertView == null)
				index = new AdventureIndexEntry(parent.getContext());
			else
				index = (AdventureIndexEntry)convertView;
			
			index.setAdventure(getItem(position));
			
			// Compared by identity with the selected adventure; the colour marks the selected row,
			// and every other row is reset to transparent because rows are recycled.
			if (getItem(position) == selectedAdventure)
				index.setBackgroundColor(Color.parseColor("#86ffa8"));
			else
				index.setBackgroundColor(Color.TRANSPARENT);
			
			int display = adventureEntryState.get(adventureAdapter.getItem(position));
			
			index.setDisplayState(display);
			
			return index;
		}
		
		@Override
		public int getCount()
		{
			return filteredAdventureList.size();
		}

		@Override
		public Adventure getItem(int position)
		{
			return filteredAdventureList.get(position);
		}
		
		@Override
		public Filter getFilter()
		{
			return adventureFilter;
		}

		public class AdventureFilter extends Filter
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				// Filter runs this on a worker thread; the constraint is lowercased before being
				// handed to each adventure's containsText.
				CharSequence charSeq = constraint.toString().toLowerCase();
				
				FilterResults results = new FilterResults();
				
				if(charSeq != null && charSeq.length() != 0)
				{
					List<Adventure> filteredList = new ArrayList<Adventure>();
				    for (int i = 0; i < unfilteredAdventureList.size(); i++)
				    {
				    	if(unfilteredAdventureList.get(i).containsText(charSeq.toString()))
				    		filteredList.add(unfilteredAdventureList.get(i));
				    }
				    
				    results.values = filteredList;
				    results.count = filteredList.size();
				}
				else
				{
					// An empty constraint publishes the unfiltered list itself, not a copy, so
					// later in-place sorts show through directly.
					results.values = unfilteredAdventureList;
				    results.count = unfilteredAdventureList.size();
				}
				return results;
			}
	
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				filteredAdventureList = (List<Adventure>)results.values;
				notifyDataSetChanged();
				// publishResults runs on the UI thread, so the Select button can be updated here.
				checkSelectedAdventure();
			}
		}
	}
}
