/*
 * Lets the user pick one note from the list the caller places in notes before showing the dialog,
 * and hands the choice to target when select is pressed. onCreateDialog wires the views, gives
 * each note display state 0, and connects a text filter, two sort arrows and the select and cancel
 * buttons. A tapped row becomes the selection and flips its display state. Sorting and filtering
 * both flow through NoteAdapter, whose results also gate the select button. onDismiss forwards to
 * dismissListener only while an activity is attached.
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

public class SelectNoteDialog extends DialogFragment {
    List<Note> notes;
    NoteAdapter noteAdapter;
    ListView noteListView;
    EditText filter;
    TextView nameSort;
    TextView nameArrow;
    TextView typeSort;
    TextView typeArrow;
    CampaignObject target;
    Note selectedNote;
    Button cancel;
    Button select;
    /**
     * Combines column and direction: 1 means the name column, 2 the source column, and the sign
     * picks up arrow (positive) or down arrow (negative); 0 until an arrow is first clicked.
     */
    int selectedNoteSort = 0;
    boolean isDoneLoading = false;
    int currentSelectedPosition = -1;
    /**
     * Per-note display state, 0 or 1, toggled by each tap on the row; getView and the row click
     * unbox an entry for every note they touch.
     */
    HashMap<Note, Integer> noteEntryState = new HashMap<Note, Integer>();
    DialogInterface.OnDismissListener dismissListener;
    final View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A repeat click on the active column reverses the sign, and a click on the other
            // column sets it positive. From 2, a name tap gives 1; from 1, another name tap gives
            // -1.
            int clicked = 1;
            if(v.getId() == typeArrow.getId()) {
                clicked = 2;
            }
            if(Math.abs(selectedNoteSort) == clicked) {
                selectedNoteSort = selectedNoteSort*-1;
            } else {
                selectedNoteSort = clicked;
            }
            sortNoteList();
        }
    };

    @Override
    public Dialog onCreateDialog(final Bundle SavedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_note_dialog, null);
        alert_dial.setView(view);
        this.filter = (EditText)view.findViewById(R.id.filter_editText);
        this.nameSort = (TextView)view.findViewById(R.id.noteFilterNameTextView);
        this.nameArrow = (TextView)view.findViewById(R.id.noteFilterNameArrowTextView);
        this.typeSort = (TextView)view.findViewById(R.id.noteFilterSourceTextView);
        this.typeArrow = (TextView)view.findViewById(R.id.noteFilterSourceArrowTextView);
        this.noteListView = (ListView)view.findViewById(R.id.treasure_listView);
        this.cancel = (Button)view.findViewById(R.id.cancel_button);
        this.select = (Button)view.findViewById(R.id.select_button);
        nameArrow.setOnClickListener(arrowClickListener);
        typeArrow.setOnClickListener(arrowClickListener);
        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (notes == null) notes = new ArrayList<Note>();
        this.noteAdapter = new NoteAdapter(getActivity(), notes);
        this.noteListView.setAdapter(this.noteAdapter);
        // Every note gets state 0 here, before the list draws, since each shown row reads its
        // entry.
        for (int i = 0; i < notes.size(); i++) {
            this.noteEntryState.put(notes.get(i), 0);
        }
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on each keystroke; the filter's published result updates both the rows
                // and the select button.
                noteAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                selectedNote = noteAdapter.getItem(position);
                // Scroll position is saved before the redraw and restored after it, so the list
                // does not jump when the highlight and display state change.
                int index = noteListView.getFirstVisiblePosition();
                View v = noteListView.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop());
                int display = noteEntryState.get(noteAdapter.getItem(position));
                // Flips the state: 0 becomes 1 and 1 becomes 0.
                display = (display + 1) % 2;
                noteEntryState.put(noteAdapter.getItem(position), display);
                noteAdapter.notifyDataSetChanged();
                // A row the user just tapped is visible, so select can be enabled straight away;
                // checkSelectedNote may turn it off after a later filter.
                select.setEnabled(true);
                noteListView.setSelectionFromTop(index, top);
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
                selectNote();
            }
        });

        // Returns a dialog that show() has already displayed.
        return alert_dial.show();
    }

    /**
     * Keeps select enabled only while the chosen note is among the rows the current filter shows.
     */
    public void checkSelectedNote() {
        select.setEnabled(noteAdapter.filteredNoteList.contains(selectedNote));
    }

    public void selectNote() {
        // Does nothing when no note is chosen or no target is set, and leaves the add itself to
        // target's addNoteIfNew; the dialog closes in every case.
        if(this.selectedNote != null && this.target != null) {
            this.target.addNoteIfNew(this.selectedNote);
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

    public void sortNoteList() {
        setNoteHeaderArrow();
        buildNoteOrder();
    }

    /**
     * The positive sign shows the up arrow, and only the active column's arrow view gets text; the
     * other is blanked.
     */
    public void setNoteHeaderArrow() {
        String arrow;
        if(selectedNoteSort > 0) {
            arrow = "\u2191"; //(this is an up arrow)
        } else {
            arrow = "\u2193"; //  (this is a down arrow)
        }
        if(Math.abs(this.selectedNoteSort) == 1) {
            nameArrow.setText(arrow);
            typeArrow.setText("");
        } else {
            nameArrow.setText("");
            typeArrow.setText(arrow);
        }
    }

    public void buildNoteOrder() {
        // Reorders the list shared with the adapter in place, then reapplies the filter text so
        // the filtered copy, if any, picks up the new order.
        Collections.sort(notes, new NoteComparator());
        noteAdapter.notifyDataSetChanged();
        noteAdapter.getFilter().filter(filter.getText());
    }

    public class NoteComparator implements Comparator<Note> {
        @Override
        public int compare(Note note1, Note note2) {
            // Turns 1 or -1 into column code 0 and 2 or -2 into code 1, passing the sign as the
            // direction flag; note2's compare is called with note1.
            int code = (Math.abs(selectedNoteSort) - 1);
            return note2.compare(note1, code, selectedNoteSort > 0);
        }
    }

    //Creates a status view for an individual Note.
    public class NoteAdapter extends ArrayAdapter<Note> implements Filterable {
        /**
         * Both start as the dialog's notes list. A non-empty filter replaces filteredNoteList with
         * a new list of matches, and an empty one points it back at the original.
         */
        List<Note> unfilteredNoteList = null;
        List<Note> filteredNoteList = null;
        Filter noteFilter = new NoteFilter();

        public NoteAdapter(Context context, List<Note> notes) {
            super(context, 0, notes);
            this.unfilteredNoteList = notes;
            this.filteredNoteList = notes;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            NoteIndexEntry index;
            // Recycled views must have their note, background and display state all reassigned on
            // each call.
            if(convertView == null) {
                index = new NoteIndexEntry(parent.getContext());
            } else {
                index = (NoteIndexEntry)convertView;
            }
            index.setNote(this.getItem(position));
            // Reference comparison picks out the selected note; all other rows are reset to
            // transparent to clear highlights left on recycled views.
            if(this.getItem(position) == selectedNote) {
                index.setBackgroundColor(Color.parseColor("#86ffa8"));
            } else {
                index.setBackgroundColor(Color.TRANSPARENT);
            }
            int display = noteEntryState.get(noteAdapter.getItem(position));
            index.setDisplayState(display);
            return index;
        }

        /**
         * Size and items come from the filtered list, so only matching notes reach the ListView.
         */
        public int getCount() {
            return filteredNoteList.size();
        }

        public Note getItem(int position) {
            return filteredNoteList.get(position);
        }

        public Filter getFilter() {
            return noteFilter;
        }

        //filters the items displayed by the contents of a text box.
        public class NoteFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Each note's containsText is tested against the lowercased text. An empty text
                // yields the unfiltered list itself.
                constraint = constraint.toString().toLowerCase();
                final FilterResults results = new FilterResults();
                if(constraint == null || constraint.length() == 0) {
                    results.values = unfilteredNoteList;
                    results.count = unfilteredNoteList.size();
                } else {
                    final List<Note> finalNotes = new ArrayList<Note>();
                    for(int i = 0; i < unfilteredNoteList.size(); i++) {
                        if(unfilteredNoteList.get(i).containsText(constraint.toString())) {
                            finalNotes.add(unfilteredNoteList.get(i));
                        }
                    }
                    results.values = finalNotes;
                    results.count = finalNotes.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Called on the UI thread once the worker-thread filtering is done; installs the
                // new list, redraws, and re-evaluates select.
                filteredNoteList = (List<Note>)results.values;
                notifyDataSetChanged();
                checkSelectedNote();
            }

        }
    }
}
