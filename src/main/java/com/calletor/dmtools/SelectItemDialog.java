/*
 * Shows a dialog listing items that can be narrowed by a text filter, sorted by name, type or
 * rarity through three header arrows and expanded row by row; pressing Select adds the chosen item
 * to a treasure. The items list, treasure and dismiss listener are fields filled in before
 * onCreateDialog, which wires the views and an ItemAdapter over that same list object. Row clicks
 * are handled by a listener that getView attaches to each row, updating itemEntryState and
 * selectedItem. ItemFilter rebuilds the visible list and rechecks whether Select may stay enabled,
 * and sorting reorders the backing list in place before filtering again.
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

public class SelectItemDialog extends DialogFragment {
    EditText filter;
	TextView nameSort;
	TextView nameArrow;
	TextView typeSort;
	TextView typeArrow;
	TextView raritySort;
	TextView rarityArrow;
	ListView itemListView;
	ItemAdapter itemAdapter;
	Button cancel;
	Button select;

	List<ItemObject> items;
	Treasure treasure;
	Note linkToNote;

	boolean isDoneLoading = false;
	/**
	 * Signed sort key: its absolute value picks the column (1 name, 2 type, 3 rarity) and its sign
	 * the direction, positive drawn as an up arrow; 0 until a header is clicked.
	 */
	int selectedItemHeader = 0;
	int currentSelectedPosition = -1;
	/**
	 * Expanded state per item, set to 0 for each item in onCreateDialog and then copied from the
	 * row's own state on each click.
	 */
	HashMap<ItemObject, Integer> itemEntryState = new HashMap<ItemObject, Integer>();
	ItemObject selectedItem;
	DialogInterface.OnDismissListener dismissListener;
	boolean noteLink = false;
	
	final View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than the type and rarity arrows counts as column 1, the name column.
			int clicked = 1;
			if(v.getId() == typeArrow.getId())
				clicked = 2;
			else if(v.getId() == rarityArrow.getId())
				clicked = 3;
			
			// The active column clicked again reverses direction, so 3 becomes -3; another column,
			// or the first click from 0, starts positive.
			if(Math.abs(selectedItemHeader) == clicked) {
				selectedItemHeader = selectedItemHeader * -1;
			}
			else {
				selectedItemHeader = clicked;
			}
			sortItemList();
		}
	};

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
										
		View view = getActivity().getLayoutInflater().inflate(R.layout.select_item_dialog, null);
		
		alert_dial.setView(view);
		
		filter = (EditText) view.findViewById(R.id.filter_editText);
		nameSort = (TextView) view.findViewById(R.id.itemFilterNameTextView);
		nameArrow = (TextView) view.findViewById(R.id.itemFilterNameArrowTextView);
		typeSort = (TextView) view.findViewById(R.id.itemFilterTypeTextView);
		typeArrow = (TextView) view.findViewById(R.id.itemFilterTypeArrowTextView);
		raritySort = (TextView) view.findViewById(R.id.itemFilterRarityTextView);
		rarityArrow = (TextView) view.findViewById(R.id.itemFilterRarityArrowTextView);
		itemListView = (ListView) view.findViewById(R.id.item_listView);

		cancel = (Button) view.findViewById(R.id.cancel_button);
    	select = (Button) view.findViewById(R.id.select_button);

    	nameArrow.setOnClickListener(arrowClickListener);
		typeArrow.setOnClickListener(arrowClickListener);
		rarityArrow.setOnClickListener(arrowClickListener);

		// A dialog the system recreates (after a rotation, say) has no list from its caller.
		if (items == null) items = new ArrayList<ItemObject>();
		// The adapter holds this same list object, so sorting it in place in buildItemOrder shows
		// through the adapter.
		itemAdapter = new ItemAdapter(getActivity(), items);
		itemListView.setAdapter(itemAdapter);

		// Every item starts at state 0; getView and the row click handler need an entry for each
		// item because they unbox its value.
		for(int i = 0; i < items.size(); i++) {
			itemEntryState.put(items.get(i), 0);
		}


    	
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
				itemAdapter.getFilter().filter(s);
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
            	selectItem();
            }
        });

		return alert_dial.show();
	}
	
	public void checkSelectedItem() {
		// Select stays enabled only while the selected item is among the filtered rows;
		// publishResults calls this after each filter pass.
		select.setEnabled(itemAdapter.filteredItemList.contains(selectedItem));
	}
	
	public void selectItem() {
		// The item is added with a count of 1 only when the treasure does not already hold it;
		// without a selection or a treasure the dialog just closes.
		if(selectedItem != null && treasure != null) {
			if(!treasure.items.contains(selectedItem)) {
				treasure.addItem(selectedItem, 1);
			}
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

	public void sortItemList() {
		setItemHeaderArrow();
		buildItemOrder();
	}

	public void setItemHeaderArrow() {
		String arrow = "";
		if(selectedItemHeader > 0)
			arrow = "↑";
		else
			arrow = "↓";

		// Only the active column shows an arrow; any header value other than 1 or 2 lands in the
		// rarity branch.
		int header = Math.abs(selectedItemHeader);
		if(header == 1) { //name
			nameArrow.setText(arrow);
			typeArrow.setText("");
			rarityArrow.setText("");
		} else if(header == 2) { //type
			nameArrow.setText("");
			typeArrow.setText(arrow);
			rarityArrow.setText("");
		}
		else { //rarity, 3
			nameArrow.setText("");
			typeArrow.setText("");
			rarityArrow.setText(arrow);
		}
	}

	public void buildItemOrder() {
		// Sorts the backing list in place; an active filter is run again to take the new order.
		Collections.sort(items, new ItemComparator());
		itemAdapter.notifyDataSetChanged();
		itemAdapter.getFilter().filter(filter.getText());
	}
	
	public class ItemAdapter extends ArrayAdapter<ItemObject> implements Filterable {
		List<ItemObject> unfilteredItemList = null;
		List<ItemObject> filteredItemList = null;
		Filter itemFilter = new ItemFilter();

		public ItemAdapter(Context context, List<ItemObject> entries) {
	        super(context, 0, entries);
	        unfilteredItemList = entries;
	        filteredItemList = entries;
	    }
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as an ItemIndexEntry; a new one is built only when none is
			// offered.
			ItemIndexEntry index;

	        if (convertView == null) {
	            index = new ItemIndexEntry(parent.getContext());
	        } else {
				index = (ItemIndexEntry) convertView;
			}

	        index.setItem(getItem(position));
			// Compared by reference so only the exact selected object turns green; the others are
			// reset because a recycled row may carry an old highlight.
			if(getItem(position) == selectedItem)
				index.setBackgroundColor(Color.parseColor("#86ffa8"));
			else
				index.setBackgroundColor(Color.TRANSPARENT);
	        
	        int display = itemEntryState.get(getItem(position));
    		index.setDisplayState(display);

			final ItemIndexEntry entry = index;
			
			// A new listener is set each time the row is bound, so a recycled view always acts on
			// its current position.
			index.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row flips its own state first and the map copies the row's
					// item.displayState, so both agree when the row is drawn again.
					entry.toggleDisplayState();
					itemEntryState.put(getItem(position), entry.item.displayState);
					// Only a click on a different item changes the selection and refreshes the
					// list to move the highlight; clicking the selected row just toggles its
					// state.
					if(selectedItem != getItem(position)) {
						selectedItem = getItem(position);
						itemAdapter.notifyDataSetChanged();
						select.setEnabled(true);
					}
				}
			});
	        
	        return index;
		}

		@Override
		public int getCount() {
			// Count and items both come from the filtered list so positions match the rows the
			// list view shows.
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
		
		public class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The constraint is lower-cased and that string is what containsText receives;
				// this method runs on the Filter's worker thread.
				String filter = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
		        
		        // An empty filter returns the backing list itself, not a copy, so the filtered
		        // list is again the object that sorting reorders.
		        if(filter != null && filter.length() != 0) {	
					List<ItemObject> tempItemList = new ArrayList<ItemObject>();
					for(int i = 0; i < unfilteredItemList.size(); i++) {
						if(unfilteredItemList.get(i).containsText(filter.toString()))
							tempItemList.add(unfilteredItemList.get(i));
		    		}
					
					results.values = tempItemList;
		        	results.count = tempItemList.size();
		        }
		        else {
		        	results.values = unfilteredItemList;
		        	results.count = unfilteredItemList.size();
		        }
		        return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread after performFiltering; the list is swapped before the
				// refresh so getCount and getItem agree with the redraw.
				filteredItemList = (List<ItemObject>) results.values;
	        	notifyDataSetChanged();	
				checkSelectedItem();
			}
    	}
	}

	public class ItemComparator implements Comparator<ItemObject> {
		@Override
		public int compare(ItemObject data1, ItemObject data2) {
			// Column 1 or 2 becomes code 0 or 1, so a sort of -3 passes code 3 with the ascending
			// flag false; data2 is the receiver, so the arguments are swapped.
			int compareBy = Math.abs(selectedItemHeader) - 1;
			if(compareBy == 2) compareBy = 3; //rarity header maps to compare code 3
			return data2.compare(data1, compareBy, (selectedItemHeader > 0));
		}
	}
}
