/*
 * Lets the user pick one NPC from a list the caller places in npcs before showing the dialog, then
 * either adds it to an encounter or links it to a note, depending on noteLink. onCreateDialog
 * wires the views, gives each NPC display state 0, and hooks up a text filter, two sort arrows and
 * the select and cancel buttons. Tapping a row makes it the selection and toggles its display
 * state. Filtering and sorting both go through NPCAdapter, whose published results decide whether
 * select stays enabled. The dismissal is passed to dismissListener while the fragment still has an
 * activity.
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

public class SelectNPCDialog extends DialogFragment {
    List<NPC> npcs;
    NPCAdapter npcAdapter;
    ListView npcListView;
    EditText filter;
    TextView nameSort;
    TextView nameArrow;
    TextView typeSort;
    TextView typeArrow;
    NPC selectedNPC;
    Encounter encounter;
    Button cancel;
    Button select;
    /**
     * Holds the sort key and direction in one number: its absolute value is 1 for the name column
     * or 2 for the second column, and a positive sign shows the up arrow; 0 means no column has
     * been chosen yet.
     */
    int selectedNPCSort = 0;
    boolean isDoneLoading = false;
    int currentSelectedPosition = -1;
    /**
     * Display state of each NPC, 0 or 1, flipped on each tap of its row; getView and the row click
     * unbox these entries, so every listed NPC needs one.
     */
    HashMap<NPC, Integer> npcEntryState = new HashMap<NPC, Integer>();
    /**
     * Set by the caller; onDismiss passes the dismissal on to it.
     */
    DialogInterface.OnDismissListener dismissListener;
    /**
     * When true, selectNPC links the chosen NPC to linkToNote instead of adding it to encounter.
     */
    boolean noteLink = false;
    Note linkToNote;
    final View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the arrow of the column already sorted flips the sign, and clicking the
            // other column starts it positive. For example, from 0 a name tap gives 1, a second
            // name tap gives -1, and a type tap then gives 2.
            int clicked = 1;
            if(v.getId() == typeArrow.getId()) {
                clicked = 2;
            }
            if(Math.abs(selectedNPCSort) == clicked) {
                selectedNPCSort = selectedNPCSort*-1;
            } else {
                selectedNPCSort = clicked;
            }
            sortNPCList();
        }
    };

    @Override
    public Dialog onCreateDialog(final Bundle SavedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_npc_dialog, null);
        alert_dial.setView(view);
        this.filter = (EditText)view.findViewById(R.id.filter_editText);
        this.nameSort = (TextView)view.findViewById(R.id.npcFilterNameTextView);
        this.nameArrow = (TextView)view.findViewById(R.id.npcFilterNameArrowTextView);
        this.typeSort = (TextView)view.findViewById(R.id.npcFilterSecondTextView);
        this.typeArrow = (TextView)view.findViewById(R.id.npcFilterSecondArrowTextView);
        this.npcListView = (ListView)view.findViewById(R.id.npc_listView);
        this.cancel = (Button)view.findViewById(R.id.cancel_button);
        this.select = (Button)view.findViewById(R.id.select_button);
        nameArrow.setOnClickListener(arrowClickListener);
        typeArrow.setOnClickListener(arrowClickListener);
        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (npcs == null) npcs = new ArrayList<NPC>();
        this.npcAdapter = new NPCAdapter(getActivity(), npcs);
        this.npcListView.setAdapter(this.npcAdapter);
        // Fills the state map before any row is drawn, because getView reads an entry for every
        // row it shows.
        for (int i = 0; i < npcs.size(); i++) {
            this.npcEntryState.put(npcs.get(i), 0);
        }
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the visible list and the select button follow the
                // text as it is typed.
                npcAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.npcListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                selectedNPC = npcAdapter.getItem(position);
                // The scroll position is captured before the data change and restored after it, so
                // the list stays where the user left it while the rows redraw with the new
                // highlight and display state.
                int index = npcListView.getFirstVisiblePosition();
                View v = npcListView.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop());
                int display = npcEntryState.get(npcAdapter.getItem(position));
                // Toggles the state, so 0 becomes 1 and 1 becomes 0.
                display = (display + 1) % 2;
                npcEntryState.put(npcAdapter.getItem(position), display);
                npcAdapter.notifyDataSetChanged();
                // The tapped row is visible, so select is enabled at once; a later filter pass may
                // disable it again through checkSelectedNPC.
                select.setEnabled(true);
                npcListView.setSelectionFromTop(index, top);
            }
        });

        this.isDoneLoading = true;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNPC();
            }
        });

        // show() builds and displays the AlertDialog before returning it, so the dialog is on
        // screen when the fragment receives it.
        return alert_dial.show();
    }

    /**
     * Called after each filter pass, it enables select only while the selected NPC is in the
     * visible list, so a filter that hides it disables the button.
     */
    public void checkSelectedNPC() {
        select.setEnabled(npcAdapter.filteredNPCList.contains(selectedNPC));
    }

    public void selectNPC() {
        if(noteLink) {
            if(selectedNPC != null && linkToNote != null) {
                // Adds a link to the note that carries the chosen NPC's dataId.
                linkToNote.addLink(7, selectedNPC.dataId);
            }
        } else {
            if (this.selectedNPC != null && this.encounter != null) {
                // The NPC is added with a count of 1, and only if the encounter does not already
                // hold it.
                if (!encounter.npcs.contains(selectedNPC)) {
                    encounter.addNPC(selectedNPC, 1);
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
        if(dismissListener != null && getActivity() != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void sortNPCList() {
        setNPCHeaderArrow();
        buildNPCOrder();
    }

    /**
     * Puts the arrow on the sorted column only and clears the other, with up for a positive sort
     * and down for a negative one.
     */
    public void setNPCHeaderArrow() {
        String arrow;
        if(selectedNPCSort > 0) {
            arrow = "\u2191"; //(this is an up arrow)
        } else {
            arrow = "\u2193"; //  (this is a down arrow)
        }
        if(Math.abs(this.selectedNPCSort) == 1) {
            nameArrow.setText(arrow);
            typeArrow.setText("");
        } else {
            nameArrow.setText("");
            typeArrow.setText(arrow);
        }
    }

    public void buildNPCOrder() {
        // Sorts the shared unfiltered list in place. It then re-runs the current filter text so
        // that the filtered list, which may be a separate copy, is rebuilt in the new order.
        Collections.sort(npcs, new NPCComparator());
        npcAdapter.notifyDataSetChanged();
        npcAdapter.getFilter().filter(filter.getText());
    }

    public class NPCComparator implements Comparator<NPC> {
        @Override
        public int compare(NPC npc1, NPC npc2) {
            // Maps the sort value to a column code (1 or -1 gives 0, and 2 or -2 gives 1) and
            // passes whether the sort is positive. The call is made on npc2 with npc1 as its
            // argument.
            int code = (Math.abs(selectedNPCSort) - 1);
            return npc2.compare(npc1, code, selectedNPCSort > 0);
        }
    }

    //Creates a status view for an individual NPC.
    public class NPCAdapter extends ArrayAdapter<NPC> implements Filterable {
        /**
         * Both start as the very list the dialog sorts. A non-empty filter makes filteredNPCList a
         * new list of matches only, and an empty filter points it back at the unfiltered list.
         */
        List<NPC> unfilteredNPCList = null;
        List<NPC> filteredNPCList = null;
        Filter npcFilter = new NPCFilter();

        public NPCAdapter(Context context, List<NPC> npcs) {
            super(context, 0, npcs);
            this.unfilteredNPCList = npcs;
            this.filteredNPCList = npcs;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            NPCIndexEntry index;
            // Rows are recycled, so a reused NPCIndexEntry must have its NPC, background and
            // display state set again on every call.
            if(convertView == null) {
                index = new NPCIndexEntry(parent.getContext());
            } else {
                index = (NPCIndexEntry)convertView;
            }
            index.setNPC(this.getItem(position));
            // The selection is matched by reference, and every other row is reset to transparent
            // so a recycled view does not keep an old highlight.
            if(this.getItem(position) == selectedNPC) {
                index.setBackgroundColor(Color.parseColor("#86ffa8"));
            } else {
                index.setBackgroundColor(Color.TRANSPARENT);
            }
            int display = npcEntryState.get(this.getItem(position));
            index.setDisplayState(display);
            return index;
        }

        /**
         * Count and items come from the filtered list, not the list handed to ArrayAdapter, so the
         * ListView sees only matching NPCs.
         */
        public int getCount() {
            return filteredNPCList.size();
        }

        public NPC getItem(int position) {
            return filteredNPCList.get(position);
        }

        public Filter getFilter() {
            return npcFilter;
        }

        //filters the items displayed by the contents of a text box.
        public class NPCFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercases the text before matching and leaves the match test to each NPC's
                // containsText. An empty text returns the unfiltered list itself rather than a
                // copy.
                constraint = constraint.toString().toLowerCase();
                final FilterResults results = new FilterResults();
                if(constraint == null || constraint.length() == 0) {
                    results.values = unfilteredNPCList;
                    results.count = unfilteredNPCList.size();
                } else {
                    final List<NPC> finalNPCs = new ArrayList<NPC>();
                    for(int i = 0; i < unfilteredNPCList.size(); i++) {
                        if(unfilteredNPCList.get(i).containsText(constraint.toString())) {
                            finalNPCs.add(unfilteredNPCList.get(i));
                        }
                    }
                    results.values = finalNPCs;
                    results.count = finalNPCs.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs this on the UI thread after performFiltering finishes on a worker
                // thread; it swaps in the new list, redraws, and rechecks the select button.
                filteredNPCList = (List<NPC>)results.values;
                notifyDataSetChanged();
                checkSelectedNPC();
            }

        }
    }
}
