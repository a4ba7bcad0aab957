/*
 * Builds the dialog for creating or editing one item. setDataManager picks a stored item and works
 * on a new ItemObject built from it; otherwise onCreateDialog starts a blank one. onCreateDialog
 * inflates the form and wires the collapsible notes and price sections, a note popup menu and a
 * sell-percentage helper. It also links two spinners that show a suggested price, then fills the
 * fields from currentItem. Prices are one copper total split into gold (100), silver (10) and
 * copper fields. Save copies the fields back and inserts or overwrites through the DataManager;
 * dismissal hides the keyboard and forwards to dismissListener.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public class ItemEditDialog extends DialogFragment {

	/**
	 * Item being edited; null until setDataManager or onCreateDialog supplies one, and every form
	 * read and write goes through it.
	 */
	ItemObject currentItem;
	/**
	 * When set, a newly inserted item is added to this treasure with a count of one.
	 */
	Treasure targetTreasure;
	DataManager manager;
	/**
	 * Index into manager.itemList of the stored item; -1 means none was chosen, and saveItem reads
	 * it only on the branch for items whose dataId is not negative.
	 */
	int positionInList = -1;
	
	ScrollView scroll;
	TextView title, priceArrow, notesArrow, magicPrice;
	EditText name, type, subtype, rarity, costCopper, costSilver, costGold, sellCopper, sellSilver, sellGold, percentValue, details;
	Button addNoteButton, showPercent, applyPercent;
	Spinner leftSpinner, rightSpinner;

	LinearLayout percent_layout, notesLayout, notesSection, priceSection;
	RelativeLayout priceHeader, notesHeader;

	String[] magicTypes = {"Magic Item", "Consumable", "Spell Scroll"};
	String[] itemRarities = {"Common", "Uncommon", "Rare", "Very Rare", "Legendary"};
	String[] scrollLevels = {"Cantrip", "1st Level", "2nd Level", "3rd Level", "4th Level", "5th Level", "6th Level", "7th Level", "8th Level", "9th Level"};
	/**
	 * Parallel to itemRarities: the right spinner's position i picks entry i here for Magic Item,
	 * or from consumablePrices for Consumable.
	 */
	String[] rarityPrices = {"50 - 100gp", "101 - 500gp", "501 - 5,000gp", "5,001 - 50,000gp", "> 50,000gp"};
	String[] consumablePrices = {"25 - 50gp", "51 - 250gp", "251 - 2,500gp", "2,501 - 25,000gp", "> 25,000gp"};
	/**
	 * One price per entry of scrollLevels, indexed the same way.
	 */
	String[] scrollPrices = {"25gp", "50gp", "100gp", "200gp", "800gp", "1600gp", "3200gp", "6400gp", "12800gp", "25600gp"};

	/**
	 * Called after the dialog's own dismiss handling so the owner can react.
	 */
	DialogInterface.OnDismissListener dismissListener;
	
	/**
	 * Must run after setDataManager if an existing item is to be edited, because the blank-item
	 * fallback below fires only while currentItem is still null.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.item_edit_dialog, null);
		
		alert_dial.setView(view);

		scroll = (ScrollView)view.findViewById(R.id.item_edit_scrollView);
		title = (TextView)view.findViewById(R.id.title_textView);
		name = (EditText)view.findViewById(R.id.name_editText);
		type = (EditText)view.findViewById(R.id.type_editText);
		subtype = (EditText)view.findViewById(R.id.subtype_editText);
		rarity = (EditText)view.findViewById(R.id.rarity_editText);
		costCopper = (EditText)view.findViewById(R.id.cost_copper_editText);
		costSilver = (EditText)view.findViewById(R.id.cost_silver_editText);
		costGold = (EditText)view.findViewById(R.id.cost_gold_editText);
		sellCopper = (EditText)view.findViewById(R.id.sell_copper_editText);
		sellSilver = (EditText)view.findViewById(R.id.sell_silver_editText);
		sellGold = (EditText)view.findViewById(R.id.sell_gold_editText);
		details = (EditText)view.findViewById(R.id.details_editText);
		percentValue = (EditText)view.findViewById(R.id.sell_percent_editText);
		showPercent = (Button)view.findViewById(R.id.percent_button);
		applyPercent = (Button)view.findViewById(R.id.apply_sell_percent_button);
		percent_layout = (LinearLayout)view.findViewById(R.id.sell_percent_layout);
		
		notesSection = (LinearLayout)view.findViewById(R.id.notes_section_layout);
		notesLayout = (LinearLayout)view.findViewById(R.id.notes_layout);
		notesHeader = (RelativeLayout)view.findViewById(R.id.notes_header_layout);
		addNoteButton = (Button)view.findViewById(R.id.add_note_button);
		notesArrow = (TextView)view.findViewById(R.id.notes_arrow_textView);

		priceSection = (LinearLayout)view.findViewById(R.id.price_section_layout);
		priceHeader = (RelativeLayout)view.findViewById(R.id.price_header_layout);
		priceArrow = (TextView)view.findViewById(R.id.price_arrow_textView);
		
		leftSpinner = (Spinner)view.findViewById(R.id.left_spinner);
		rightSpinner = (Spinner)view.findViewById(R.id.right_spinner);
		magicPrice = (TextView)view.findViewById(R.id.item_price_textView);
		
		ArrayAdapter<CharSequence> leftAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, magicTypes);
		leftSpinner.setAdapter(leftAdapter);
		leftSpinner.setSelection(0);
		// A selection here swaps the right spinner's list through updateRightSpinner, which sets a
		// new selection and so refreshes the price text.
		leftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				updateRightSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Starts with five entries, the count updateRightSpinner treats as a rarity list when
		// deciding whether to keep the selection.
		ArrayAdapter<CharSequence> rightAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, rarityPrices);
		rightSpinner.setAdapter(rightAdapter);
		rightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				updatePriceTextView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		rightSpinner.setSelection(0);
		
		notesHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleNotesSection();
			}
		});
		
		priceHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePriceSection();
			}
		});
		
		addNoteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Ids 1 and 2 are what the click handler below tests; it returns false so the
				// menu's default handling still runs.
				PopupMenu popup = new PopupMenu(getActivity(), view);
				popup.getMenu().add(Menu.NONE, 1, 1, "Add Note");
				popup.getMenu().add(Menu.NONE, 2, 2, "New Note");

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem menuItem) {
						if (menuItem.getItemId() == 1) {
							showSelectNoteDialog();
						}
						else if (menuItem.getItemId() == 2) {
							// Adds a note to the item, then rebuilds the note rows so the new one
							// appears.
							currentItem.addNote();
							loadNotesFromItem();
						}
						return false;
					}
				});

				popup.show();
			}
		});
		
		showPercent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled while the percentage row is open and is re-enabled
				// only by applyPercent.
				percent_layout.setVisibility(View.VISIBLE);
				showPercent.setEnabled(false);
			}
		});
		
		applyPercent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSellValueFromPercent();
				percent_layout.setVisibility(View.GONE);
				showPercent.setEnabled(true);
			}
		});
		
		// No item came through setDataManager, so the form edits a fresh ItemObject; the title is
		// changed only in this case.
		if (currentItem == null) {
			currentItem = new ItemObject();
			title.setText("New Item");
		}
		
		// Both calls read currentItem, so they must follow the fallback above.
		updateTextFields();
		loadNotesFromItem();
		
		alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dial, int id) {
				saveItem();
			}
		});
		
		alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dial, int id) {
				cancelItem();
			}
		});
		
		Dialog dialog = alert_dial.create();
		// Keeps the keyboard hidden when the dialog opens even though the form is full of EditText
		// fields.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}
	
	/**
	 * Shows or hides the notes section based on its current visibility and swaps the header arrow
	 * glyph to match; focus first moves to the scroll view, as in the other methods that change
	 * the layout.
	 */
	public void toggleNotesSection() {
		scroll.requestFocus();
		if (notesSection.getVisibility() == View.GONE) {
			notesSection.setVisibility(View.VISIBLE);
			notesArrow.setText("\u25B2");
		}
		else {
			notesSection.setVisibility(View.GONE);
			notesArrow.setText("\u25BC");
		}
	}
	
	/**
	 * Same toggle as toggleNotesSection, applied to the price section.
	 */
	public void togglePriceSection() {
		scroll.requestFocus();
		if (priceSection.getVisibility() == View.GONE) {
			priceSection.setVisibility(View.VISIBLE);
			priceArrow.setText("\u25B2");
		}
		else {
			priceSection.setVisibility(View.GONE);
			priceArrow.setText("\u25BC");
		}
	}

	/**
	 * Attaches an existing note: the child dialog gets the manager's full note list with
	 * currentItem as target, and its dismiss hook rebuilds the note rows so an attached note
	 * appears. Needs manager to be set.
	 */
	public void showSelectNoteDialog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SelectNoteDialog noteDialog = new SelectNoteDialog();
		noteDialog.notes = manager.noteList;
		noteDialog.target = currentItem;
		noteDialog.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				loadNotesFromItem();
			}
		};
		noteDialog.show(fm, "select_note_dialog");
	}

	/**
	 * Clears and recreates one NotesEntry per note, in list order.
	 */
	public void loadNotesFromItem() {
		scroll.requestFocus();
		notesLayout.removeAllViews();
		for (int i = 0; i < currentItem.notes.size(); i++) {
			NotesEntry entry = new NotesEntry(getActivity());
			entry.setNote(currentItem.notes.get(i));
			entry.notePosition = i;
			// Each delete listener captures its index; this stays correct only because every
			// removal calls loadNotesFromItem again and renumbers all rows, otherwise a later
			// delete could hit the wrong note.
			final int position = i;
			entry.buttonClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					currentItem.notes.remove(position);
					loadNotesFromItem();
				}
			};
			notesLayout.addView(entry);
		}
	}

	public void updateTextFields() {
		name.setText(currentItem.name);
		type.setText(currentItem.type);
		subtype.setText(currentItem.subtype);
		rarity.setText(currentItem.rarity);

		// value is a copper total; e.g. 1234 gives copper 4, silver (34 - 4) / 10 = 3 and gold 12,
		// with gold taking all hundreds.
		int copperValue = currentItem.value % 10;
		int silverValue = (currentItem.value % 100 - copperValue) / 10;
		int goldValue = currentItem.value / 100;

		costCopper.setText(Integer.toString(copperValue));
		costSilver.setText(Integer.toString(silverValue));
		costGold.setText(Integer.toString(goldValue));

		// Same split for the sell price.
		copperValue = currentItem.sellPrice % 10;
		silverValue = (currentItem.sellPrice % 100 - copperValue) / 10;
		goldValue = currentItem.sellPrice / 100;

		sellCopper.setText(Integer.toString(copperValue));
		sellSilver.setText(Integer.toString(silverValue));
		sellGold.setText(Integer.toString(goldValue));

		details.setText(currentItem.details);
	}
	
	/**
	 * Rebuilds the right spinner for the left choice: Magic Item and Consumable both list the five
	 * rarities, Spell Scroll lists the ten levels.
	 */
	public void updateRightSpinner() {
		scroll.requestFocus();
		int old_count = rightSpinner.getAdapter().getCount();
		int selection = rightSpinner.getSelectedItemPosition();
		int leftSelection = leftSpinner.getSelectedItemPosition();
		ArrayAdapter<CharSequence> spinnerAdapter;
		if (leftSelection == 0) {
			spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, itemRarities);
		}
		else if (leftSpinner.getSelectedItemPosition() == 1) {
			spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, itemRarities);
		}
		else {
			spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, scrollLevels);
		}
		
		rightSpinner.setAdapter(spinnerAdapter);
		// The new adapter gets its own listener so each selection refreshes the price text.
		rightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				updatePriceTextView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		// Keep the rarity selection when switching between the two rarity lists
		if (old_count == 5 && leftSelection < 2) {
			// E.g. Rare (index 2) under Magic Item stays Rare under Consumable and shows 251 -
			// 2,500gp; moving to Spell Scroll, or away from it when the old count is 10, resets to
			// index 0.
			rightSpinner.setSelection(selection);
		}
		else {
			rightSpinner.setSelection(0);
		}
	}
	
	/**
	 * Picks the price array matching the left spinner and shows the entry at the right spinner's
	 * position, relying on updateRightSpinner having given the right spinner a list of the same
	 * length as that array.
	 */
	public void updatePriceTextView() {
		int left = leftSpinner.getSelectedItemPosition();
		int right = rightSpinner.getSelectedItemPosition();
		String[] priceRange;
		if (left == 0) {
			priceRange = rarityPrices;
		}
		else if (left == 1) {
			priceRange = consumablePrices;
		}
		else {
			priceRange = scrollPrices;
		}
		magicPrice.setText(priceRange[right]);
	}
	
	/**
	 * Fills the sell fields from the cost fields scaled by the typed percentage; an unparsable
	 * percentage counts as 100 and an unparsable coin field as 0.
	 */
	public void setSellValueFromPercent() {
		float percentage = 100f;
		try {
			percentage = Float.parseFloat(percentValue.getText().toString());
		}
		catch(Exception e) {
			percentage = 100f;
		}
		int copperValue = 0, silverValue = 0, goldValue = 0;
		int copperCost = safeParseInt(costCopper.getText().toString());
		int silverCost = safeParseInt(costSilver.getText().toString());
		int goldCost = safeParseInt(costGold.getText().toString());
		
		int totalValue = (goldCost * 100) + (silverCost * 10) + copperCost;
		// The cast truncates: cost 12g 3s 4c is 1234 copper, and 75 percent gives 925.5, stored as
		// 925 and shown as 9g 2s 5c.
		int totalPercentage = (int)(totalValue * (percentage / 100f));
		copperValue = totalPercentage % 10;
		silverValue = (totalPercentage % 100 - copperValue) / 10;
		goldValue = totalPercentage / 100;
		
		sellGold.setText(Integer.toString(goldValue));
		sellSilver.setText(Integer.toString(silverValue));
		sellCopper.setText(Integer.toString(copperValue));
	}

	/**
	 * Call before the dialog is created. A position inside itemList makes currentItem a new
	 * ItemObject built from that entry, so the edits apply to that object until saveItem; any
	 * other position leaves currentItem unchanged.
	 */
	public void setDataManager(DataManager data, int position) {
		manager = data;
		positionInList = position;
		if (positionInList >= 0 && positionInList < manager.itemList.size())
			currentItem = new ItemObject(manager.itemList.get(positionInList));
	}

	public void setCurrentItemStats() {
		currentItem.name = name.getText().toString();
		currentItem.type = type.getText().toString();
		currentItem.subtype = subtype.getText().toString();
		currentItem.rarity = rarity.getText().toString();
		int copperValue = safeParseInt(costCopper.getText().toString());
		int silverValue = safeParseInt(costSilver.getText().toString());
		int goldValue = safeParseInt(costGold.getText().toString());
		// Recombines the coin fields into one copper total; fields are not range-checked, so 15
		// silver counts as 150 copper.
		currentItem.value = copperValue + (silverValue * 10) + (goldValue * 100);

		copperValue = safeParseInt(sellCopper.getText().toString());
		silverValue = safeParseInt(sellSilver.getText().toString());
		goldValue = safeParseInt(sellGold.getText().toString());
		currentItem.sellPrice = copperValue + (silverValue * 10) + (goldValue * 100);
		currentItem.details = details.getText().toString();
	}
	
	/**
	 * Acts only when a manager is set. A negative dataId takes the insert path; otherwise the
	 * stored entry at positionInList is updated, which requires setDataManager to have been given
	 * that position.
	 */
	public void saveItem() {
		if (currentItem == null) currentItem = new ItemObject();
		if (manager != null) {
			setCurrentItemStats();
			if (currentItem.dataId < 0) {
				manager.insertNewItemIntoTable(currentItem);
				if (targetTreasure != null)
					targetTreasure.addItem(currentItem, 1);
			}
			else {
				// Note links are updated while the stored entry still holds its old data, before
				// updateItemWithItem overwrites it with the edited object.
				manager.updateNoteLinks(currentItem, manager.itemList.get(positionInList), 10);
				manager.itemList.get(positionInList).updateItemWithItem(currentItem);
				manager.updateItemTableEntry(manager.itemList.get(positionInList));
			}
		}
	}
	
	public void cancelItem() { }

	/**
	 * Returns 0 for any text Integer.parseInt rejects, including an empty field.
	 */
	public int safeParseInt(String string) {
		int i = 0;
		try {
			i = Integer.parseInt(string);
		}
		catch (Exception e) {
			i = 0;
		}
		return i;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		MainActivity main = (MainActivity)getActivity();
		if (main != null) {
			InputMethodManager inputManager = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (this.dismissListener != null)
			this.dismissListener.onDismiss(dialog);
	}
}
