/*
 * Builds a dialog that edits one treasure parcel: its name, type, four coin fields, linked items
 * with counts and linked notes, with running value totals. setDataManager has to run before the
 * dialog is created so that currentTreasure is built from the chosen list entry; otherwise
 * onCreateDialog starts a new Treasure. Item and note changes go through popups and child dialogs.
 * Their dismiss listeners rebuild the item or note rows and call updateTextViews, which recomputes
 * item subtotals and coin value. Save copies the fields into currentTreasure, then inserts it or
 * merges it into the stored list entry and table through DataManager before dismissing.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TreasureEditDialog extends DialogFragment {
    /**
     * Supplies the item and note lists and the treasure table; when null, saveTreasure writes
     * nothing before dismissing and showItemEditDialog opens no dialog.
     */
    DataManager manager;

    boolean save = false;
    /**
     * Index of the edited entry in manager.treasureList, or -1 for a new parcel; the update branch
     * of saveTreasure reads it.
     */
    int positionInList = -1;


    DialogInterface.OnDismissListener dismissListener;

    Treasure currentTreasure;
    /**
     * When set, a newly inserted treasure is also added to this encounter; it plays no part when
     * an existing treasure is updated.
     */
    Encounter targetEncounter;

    /**
     * Item value and sell price totals in copper units, times each item's count; only
     * calculateTotalItemCosts assigns these.
     */
    int costSubTotal;
    int sellSubTotal;

    ImageButton addItemButton;
    ImageButton removeItemButton;
    Button addNoteButton;

    TextView title;
    TextView notesArrow;
    TextView toolsArrow;
    TextView subcost;
    TextView subsell;
    TextView currency;
    TextView cost;
    TextView sell;

    EditText name;
    EditText type;
    EditText copper;
    EditText silver;
    EditText gold;
    EditText platinum;

    ScrollView scroll;
    LinearLayout notesSection;
    LinearLayout toolsSection;
    LinearLayout notesLayout;
    LinearLayout itemLayout;

    RelativeLayout notesHeader;
    RelativeLayout toolsHeader;

    /**
     * One watcher is shared by all four coin fields, so any edit to any of them recomputes every
     * total.
     */
    public TextWatcher currencyEditListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateTextViews();}
    };


    /**
     * Binds every view by id and wires the headers, buttons and popups. It then fills the rows and
     * fields from currentTreasure before the coin watchers are attached.
     */
    @Override
    public Dialog onCreateDialog(Bundle SavedInstanceState) {
        AlertDialog.Builder alert_dial  = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.treasure_edit_dialog, null);
        alert_dial.setView(view);
        scroll = view.findViewById(R.id.treasure_edit_scrollView);
        title = view.findViewById(R.id.title_textView);
        notesHeader = view.findViewById(R.id.notes_header_layout);
        toolsHeader = view.findViewById(R.id.tools_header_layout);
        notesSection = view.findViewById(R.id.notes_section_layout);
        notesLayout = view.findViewById(R.id.notes_layout);
        toolsSection = view.findViewById(R.id.tools_section_layout);
        itemLayout = view.findViewById(R.id.item_layout);
        notesArrow = view.findViewById(R.id.notes_arrow_textView);
        toolsArrow = view.findViewById(R.id.tools_arrow_textView);
        subcost = view.findViewById(R.id.item_cost_textView);
        subsell = view.findViewById(R.id.item_sell_textView);
        currency = view.findViewById(R.id.currency_textView);
        cost = view.findViewById(R.id.treasure_cost_textView);
        sell = view.findViewById(R.id.treasure_sell_textView);
        name = view.findViewById(R.id.treasure_name_editText);
        type = view.findViewById(R.id.treasure_type_editText);
        copper = view.findViewById(R.id.copper_editText);
        silver = view.findViewById(R.id.silver_editText);
        gold = view.findViewById(R.id.gold_editText);
        platinum = view.findViewById(R.id.platinum_editText);
        addItemButton = view.findViewById(R.id.add_item_button);
        removeItemButton = view.findViewById(R.id.remove_item_button);
        addNoteButton = view.findViewById(R.id.add_note_button);

        notesHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotesSection();
            }
        });

        toolsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleToolsSection();
            }
        });

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(getActivity(), v);
                // Menu id 1 picks an existing item from the manager's list, and id 2 creates a new
                // item; the click handler below branches on these ids.
                popup.getMenu().add(0, 1, 1, "Add Item");
                popup.getMenu().add(0, 2, 2, "New Item");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {showSelectItemDialog();}
                        else if (item.getItemId() == 2) {

                            // At the item limit only the manager's notice dialog is shown, and no
                            // item editor opens.
                            if (manager.maxItems()) {manager.showAtMaxDialog("Item", getActivity());}
                            else{showItemEditDialog();}
                        }
                        return false;
                    }
                });
                popup.show();

            }
        });

        removeItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveItemPopup(removeItemButton);
            }
        });

        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.getMenu().add(0, 1, 1, "Add Note");
                popup.getMenu().add(0, 2, 2, "New Note");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {showSelectNoteDialog();}
                        else if (item.getItemId() == 2) {

                            // A new note is added to the treasure directly, and the note rows are
                            // rebuilt at once to show it, with no child dialog.
                            currentTreasure.addNote();
                            loadNotesFromTreasure();}
                        return false;
                    }
                });
                popup.show();
            }
        });

        // No treasure from setDataManager means a new parcel; only in this case does the title
        // text change.
        if (currentTreasure == null) {currentTreasure = new Treasure(); title.setText("New Treasure Parcel");}
        
        // These fill the fields before the coin watchers are attached, so the setText calls on the
        // coin fields do not each trigger updateTextViews; one explicit call follows instead.
        loadItemsFromTreasure();
        loadNotesFromTreasure();
        setTextViewsFromTreasure();
        
        copper.addTextChangedListener(currencyEditListener);
        silver.addTextChangedListener(currencyEditListener);
        gold.addTextChangedListener(currencyEditListener);
        platinum.addTextChangedListener(currencyEditListener);

        updateTextViews();

        alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {saveTreasure();}
        });
        // Cancel adds no action of its own, so nothing is written to DataManager; the AlertDialog
        // still closes and onDismiss still runs.
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });

        Dialog dialog = alert_dial.create();

        // Keeps the soft keyboard hidden when the dialog first opens, even though it contains text
        // fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Moving focus to the scroll view first takes focus off any text field inside the section
     * before it is hidden.
     */
    public void toggleNotesSection() {
        scroll.requestFocus();
        // The arrow shows ▲ while the section is open and ▼ while it is collapsed;
        // toggleToolsSection uses the same pattern.
        if (notesSection.getVisibility() == View.GONE) {notesSection.setVisibility(View.VISIBLE); notesArrow.setText("▲");}
        else {notesSection.setVisibility(View.GONE); notesArrow.setText("▼");}
    }

    public void toggleToolsSection() {
        scroll.requestFocus();
        if (toolsSection.getVisibility() == View.GONE) {toolsSection.setVisibility(View.VISIBLE); toolsArrow.setText("▲");}
        else {toolsSection.setVisibility(View.GONE); toolsArrow.setText("▼");}
    }

    /**
     * Gives the child dialog the manager's full note list and this treasure as its target. The
     * note rows are rebuilt on dismiss, because the child may have changed currentTreasure.notes.
     */
    public void showSelectNoteDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectNoteDialog noteDialog = new SelectNoteDialog();
        noteDialog.notes = manager.noteList;
        noteDialog.target = currentTreasure;
        noteDialog.dismissListener = (new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {loadNotesFromTreasure();}
        });
        noteDialog.show(fm, "select_note_dialog");
    }

    /**
     * Works like showSelectNoteDialog, but for items, and it also refreshes the totals on dismiss,
     * since new items change the subtotals.
     */
    public void showSelectItemDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SelectItemDialog itemDialog = new SelectItemDialog();
        itemDialog.items = manager.itemList;
        itemDialog.treasure = currentTreasure;
        itemDialog.dismissListener = (new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadItemsFromTreasure();
                updateTextViews();
            }
        });
        itemDialog.show(fm, "item_select_dialog");
    }

    public void showItemEditDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ItemEditDialog itemDialog = new ItemEditDialog();
        // The position -1 opens the item editor for a new item, and targetTreasure tells it which
        // treasure the item belongs to.
        if (manager != null) {
            itemDialog.setDataManager(manager, -1);
            itemDialog.targetTreasure = currentTreasure;
            itemDialog.dismissListener = (new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadItemsFromTreasure();
                    updateTextViews();
                }
            });
            itemDialog.show(fm, "item_edit_dialog");
        }
    }

    /**
     * Adds one menu entry per item, using the item's index as both id and order, so the click
     * handler can map the chosen entry back to currentTreasure.items.
     */
    public void showRemoveItemPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        for (int i = 0; i < currentTreasure.items.size(); i++) {
            popup.getMenu().add(0, i, i, currentTreasure.items.get(i).name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                SimpleTextDialog textDialog = new SimpleTextDialog();
                // The menu id is the item's index at the time the popup was built, and it names
                // the item in the confirmation text.
                textDialog.textHeader = "Remove " + currentTreasure.items.get(item.getItemId()).name + "?";
                textDialog.positiveButtonText = "Remove";
                // The removal runs in the confirmation dialog's dismiss listener. Rows and totals
                // are then rebuilt so the row order matches the shortened list again.
                textDialog.dismissListener = (new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        currentTreasure.removeItemAtPosition(item.getItemId());
                        loadItemsFromTreasure();
                        updateTextViews();
                    }
                });
                textDialog.show(fm, "remove_dialog");
                return false;
            }
        });
        popup.show();
    }

    /**
     * Call this before the dialog is shown. A position outside treasureList, including -1, leaves
     * currentTreasure null, so onCreateDialog treats the dialog as a new parcel.
     */
    public void setDataManager(DataManager manager, int positionInList) {
        this.manager = manager;
        this.positionInList = positionInList;

        if (positionInList >= 0 && positionInList < manager.treasureList.size()) {
            // Edits go to a new Treasure constructed from the list entry; saveTreasure later
            // writes it into the entry with updateTreasureWithTreasure.
            currentTreasure = new Treasure(manager.treasureList.get(positionInList));
        }
    }

    /**
     * Currency slots 0, 1, 3 and 4 map to copper, silver, gold and platinum.
     * setCurrentTreasureStats reads the fields back with the same mapping, and slot 2 is neither
     * shown nor written here.
     */
    public void setTextViewsFromTreasure() {
        name.setText(currentTreasure.name);
        type.setText(currentTreasure.type);
        copper.setText(Integer.toString(currentTreasure.currency[0]));
        silver.setText(Integer.toString(currentTreasure.currency[1]));
        gold.setText(Integer.toString(currentTreasure.currency[3]));
        platinum.setText(Integer.toString(currentTreasure.currency[4]));
        
    }

    /**
     * Rebuilds one row per item in list order, so row i always matches items index i;
     * updateTreasureFromItemEntries depends on that match.
     */
    public void loadItemsFromTreasure() {
        scroll.requestFocus();
        itemLayout.removeAllViews();
        for (int i = 0; i < currentTreasure.items.size(); i++) {
            ItemIndexEntry entry = new ItemIndexEntry(getActivity());
            entry.setShowHeadersCode(2);
            entry.setItem(currentTreasure.items.get(i));
            entry.setNumber(currentTreasure.getNumberOfItemsAtPosition(i));
            entry.setDisplayState(0);
            // Any count edit copies every row's count back into the treasure and refreshes the
            // totals.
            entry.editNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateTreasureFromItemEntries();
                }
            });
            itemLayout.addView(entry);
        }
        // The remove button is hidden when there are no rows, since its popup would have no
        // entries.
        if (itemLayout.getChildCount() > 0) {removeItemButton.setVisibility(View.VISIBLE);}
        else {removeItemButton.setVisibility(View.GONE);}
    }

    /**
     * Each delete button captures its note's index, removes that note, and rebuilds all rows. The
     * rebuild captures fresh indices, so later deletes still hit the right note.
     */
    public void loadNotesFromTreasure() {
        scroll.requestFocus();
        notesLayout.removeAllViews();
        for (int i = 0; i < currentTreasure.notes.size(); i++) {
            NotesEntry entry = new NotesEntry(getActivity());
            entry.setNote(currentTreasure.notes.get(i));
            entry.notePosition = i;
            final int position = i;
            entry.buttonClickListener = (new View.OnClickListener() {
                @Override
                public void onClick(View v) {currentTreasure.notes.remove(position); loadNotesFromTreasure();}
            });
            notesLayout.addView(entry);
        }
    }

    /**
     * Row i's count goes to item i; the cast and the index pairing rely on loadItemsFromTreasure
     * having filled itemLayout only with ItemIndexEntry rows, in item order.
     */
    public void updateTreasureFromItemEntries() {
        for (int i = 0; i < itemLayout.getChildCount();i++) {
            ItemIndexEntry entry = (ItemIndexEntry)itemLayout.getChildAt(i);
            currentTreasure.setNumberOfItemsAtPosition(i, entry.getEditNumber());
        }
        updateTextViews();
    }

    /**
     * Example: an item with value 50, sellPrice 25 and count 3 adds 150 to the cost subtotal and
     * 75 to the sell subtotal.
     */
    public void calculateTotalItemCosts() {
        int itemCost = 0;
        int itemSell = 0;
        for (int i = 0; i < currentTreasure.items.size(); i++) {
            itemCost += (currentTreasure.items.get(i).value * currentTreasure.getNumberOfItemsAtPosition(i));
            itemSell += (currentTreasure.items.get(i).sellPrice * currentTreasure.getNumberOfItemsAtPosition(i));
        }
        costSubTotal = itemCost;
        sellSubTotal = itemSell;
    }

    /**
     * Converts the coin fields to copper units at 1, 10, 100 and 1000. Example: 2 copper, 5
     * silver, 3 gold and 0 platinum give 2 + 50 + 300 = 352.
     */
    public int getTotalCurrencyValue() {
        int total = Treasure.safeParseInt(copper.getText().toString());
        total += Treasure.safeParseInt(silver.getText().toString()) * 10;
        total += Treasure.safeParseInt(gold.getText().toString()) * 100;
        total += Treasure.safeParseInt(platinum.getText().toString()) * 1000;
        return total;
    }

    /**
     * Each total adds the coin value to the item subtotal. Example: a cost subtotal of 150 plus
     * 352 in coins shows 502 as the parcel's cost.
     */
    public void updateTextViews() {
        calculateTotalItemCosts();
        int value = getTotalCurrencyValue();
        subcost.setText(ItemObject.currencyToText(costSubTotal));
        subsell.setText(ItemObject.currencyToText(sellSubTotal));
        currency.setText(ItemObject.currencyToText(value));
        cost.setText( ItemObject.currencyToText(costSubTotal + value));
        sell.setText( ItemObject.currencyToText(sellSubTotal + value));
    }

    /**
     * Called only by saveTreasure, so the typed name, type and coins reach currentTreasure only
     * when Save is pressed.
     */
    public void setCurrentTreasureStats() {
        currentTreasure.name = name.getText().toString();
        currentTreasure.type = type.getText().toString();
        currentTreasure.currency[0] = Treasure.safeParseInt(copper.getText().toString());
        currentTreasure.currency[1] = Treasure.safeParseInt(silver.getText().toString());
        currentTreasure.currency[3] = Treasure.safeParseInt(gold.getText().toString());
        currentTreasure.currency[4] = Treasure.safeParseInt(platinum.getText().toString());
    }

    /**
     * A dataId below zero marks a treasure not yet in the table; it is inserted and, if
     * targetEncounter is set, added to that encounter. Otherwise the stored list entry is updated.
     */
    public void saveTreasure() {
        setCurrentTreasureStats();

        if (manager != null) {
            if (currentTreasure.dataId < 0) {
                manager.insertNewTreasureIntoTable(currentTreasure);
                if (targetEncounter != null) {targetEncounter.addTreasure(currentTreasure);}
            }
            else {
                // Note links are updated while the stored entry still holds its old values, before
                // the next line overwrites it with the edited treasure.
                manager.updateNoteLinks(currentTreasure, manager.treasureList.get(positionInList), 11);
                manager.treasureList.get(positionInList).updateTreasureWithTreasure(currentTreasure);
                manager.updateTreasureTableEntry(manager.treasureList.get(positionInList));
            }
        }
        // dismiss leads to onDismiss below, which hides the keyboard and calls the external
        // dismissListener.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() can be null once the fragment is detached, so the keyboard is hidden only
        // while an activity exists. The external listener is called in either case.
        MainActivity main = (MainActivity) getActivity();
        if (main != null) {
            InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } if (dismissListener != null) { dismissListener.onDismiss(dialog); }
    }
}
