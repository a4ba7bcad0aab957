/*
 * Shows players in a dialog where they can be filtered and sorted, and applies the chosen one
 * either to a target player or as a link on a note. onCreateDialog wires everything: typing in the
 * filter box runs PlayerFilter, tapping a header arrow re-sorts the list through PlayerComparator,
 * and tapping a row records the selection and toggles that row's display state. PlayerAdapter
 * draws rows from a filtered view of the list and reads selectedPlayer and playerEntryState from
 * the dialog, so changes to them are followed by notifyDataSetChanged. Select passes
 * selectedPlayer to selectPlayer, which applies it and dismisses the dialog.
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
 * players is read once in onCreateDialog and becomes the adapter's backing list, so later sorting
 * reorders that same list object; targetPlayer and linkToNote are read only when Select is
 * pressed.
 */
public class SelectPlayerDialog extends DialogFragment {
    //Input
    List<Player> players;
    /**
     * Receives the selected player's data through updatePlayerWithPlayer, and only when noteLink
     * is false.
     */
    Player targetPlayer;
    /**
     * Read only when noteLink is true; it gains a link carrying the selected player's dataId.
     */
    Note linkToNote;

    //Output
    Player selectedPlayer;

    //UI
    EditText filter;
    TextView nameSort;
    TextView nameArrow;
    TextView classSort;
    TextView classArrow;
    TextView levelSort;
    TextView levelArrow;
    Button cancel;
    Button select;
    ListView playerListView;

    //UI ADAPTERS AND HELPERS
    PlayerAdapter playerAdapter;

    //MISC HOUSEKEEPING
    boolean isDoneLoading = false; //Boolean to check if we are done loading data into the list view
    /**
     * Signed sort code: 0 before any header arrow is tapped, otherwise ±1 for name, ±2 for class
     * and ±3 for level, where a positive code draws an up arrow and passes true to Player.compare.
     */
    int selectedPlayerSort = 0;
    /**
     * Position within the filtered list of the last tapped row, or -1 until a row is tapped; it is
     * not updated when filtering or sorting moves rows.
     */
    int currentSelectedPosition = -1;

    /**
     * Display state of each player, 0 or 1, handed to PlayerIndexEntry.setDisplayState; getView
     * unboxes the lookup to int, so every player shown needs an entry here.
     */
    HashMap<Player,Integer> playerEntryState = new HashMap<>();

    /**
     * Optional, and told of a dismissal only while the fragment is still attached to an activity.
     */
    DialogInterface.OnDismissListener dismissListener;

    //CONTROLS
    boolean noteLink = false;

    /**
     * Returns the AlertDialog that alert_dial.show() has already put on screen; isDoneLoading
     * turns true only once the list, adapter and row listener are in place.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        final View view = inflater.inflate(R.layout.select_player_dialog, null);
        alert_dial.setView(view);

        //Instantiate views
        filter = (EditText) view.findViewById(R.id.filter_editText);
        nameSort = (TextView) view.findViewById(R.id.playerFilterNameTextView);
        nameArrow = (TextView) view.findViewById(R.id.playerFilterNameArrowTextView);
        classSort = (TextView) view.findViewById(R.id.playerFilterClassTextView);
        classArrow = (TextView) view.findViewById(R.id.playerFilterClassArrowTextView);
        levelSort = (TextView) view.findViewById(R.id.playerFilterLevelTextView);
        levelArrow = (TextView) view.findViewById(R.id.playerFilterLevelArrowTextView);
        playerListView = (ListView) view.findViewById(R.id.player_listView);
        cancel = (Button) view.findViewById(R.id.cancel_button);
        select = (Button) view.findViewById(R.id.select_button);

        // Only the arrow views respond to taps; the nameSort, classSort and levelSort labels get
        // no listener here.
        nameArrow.setOnClickListener(arrowClickListener);
        classArrow.setOnClickListener(arrowClickListener);
        levelArrow.setOnClickListener(arrowClickListener);

        // A dialog the system recreates (after a rotation, say) has no list from its caller.
        if (players == null) players = new ArrayList<Player>();
        //Populate player list and entry cache
        for (int i=0;i<players.size();i++) {
            // Every player starts in display state 0.
            playerEntryState.put((players.get(i)),0);
        }
        // The adapter keeps players itself as both its unfiltered and its filtered list, so
        // nothing is copied until a non-empty filter is applied.
        playerAdapter = new PlayerAdapter(getActivity(),players);
        playerListView.setAdapter(playerAdapter);

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous; publishResults checks Select once the new list is in.
                playerAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectedPosition = position;
                // Set before the redraw below so that getView paints this row green.
                selectedPlayer = playerAdapter.getItem(position);

                //Get current scroll position
                int index = playerListView.getFirstVisiblePosition();
                View v = playerListView.getChildAt(0);
                // With no visible child the offset falls back to 0.
                int top = (v == null) ? 0 : v.getTop();

                //Cycle view state
                int display = playerEntryState.get(playerAdapter.getItem(position));
                // Toggles between the two states: 0 becomes 1, and a second tap on the same player
                // turns 1 back into 0.
                display = (display +1)%2;
                playerEntryState.put(playerAdapter.getItem(position), display);

                //Redraw the list
                playerAdapter.notifyDataSetChanged();

                //Enable selecting this entry
                select.setEnabled(true);

                //Scroll to where we were before redraw
                playerListView.setSelectionFromTop(index,top);
            }
        });

        //Note we are done loading
        isDoneLoading = true;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves targetPlayer and linkToNote untouched; onDismiss still runs and passes
                // the dismissal on to dismissListener.
                dismiss();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlayer();
            }
        });

        // Create the AlertDialog object and return it
        return alert_dial.show();
    }

    /**
     * Runs after each filter result is published: Select stays enabled only while the chosen
     * player is among the visible rows, so a filter that hides it disables Select, and with
     * nothing chosen contains(null) leaves it disabled.
     */
    public void checkSelectedPlayer() {
        if (playerAdapter.filteredPlayerList.contains(selectedPlayer)) {
            select.setEnabled(true);
        } else {
            select.setEnabled(false);
        }
    }

    /**
     * Applies the choice to one destination picked by noteLink and does nothing when the selection
     * or that destination is null; the dialog is dismissed in every case.
     */
    public void selectPlayer() {
        if (noteLink) {
            if ((selectedPlayer != null) && (linkToNote != null)) {
                linkToNote.addLink(4,selectedPlayer.dataId);
            }
        } else {
            if ((selectedPlayer != null) && (targetPlayer != null)) {
                targetPlayer.updatePlayerWithPlayer(selectedPlayer);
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
     * Maps the tapped arrow to a column code, falling back to name for any other view. Tapping the
     * current column flips the sign and tapping another column starts it positive; for example,
     * from code 0, tapping class gives 2, tapping class again gives -2 and tapping level gives 3.
     */
    final View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clicked = PlayerAdapter.PLAYER_FILTER_NAME;

            if (v.getId() == classArrow.getId()) {
                clicked = PlayerAdapter.PLAYER_FILTER_CLASS;
            } else if (v.getId() == levelArrow.getId()) {
                clicked = PlayerAdapter.PLAYER_FILTER_LEVEL;
            }

            if (Math.abs(selectedPlayerSort) == clicked) {
                selectedPlayerSort = selectedPlayerSort * -1;
            } else {
                selectedPlayerSort = clicked;
            }

            sortPlayerList();
        }
    };

    /**
     * Draws the header arrow before reordering; both steps read selectedPlayerSort.
     */
    public void sortPlayerList() {
        setPlayerHeaderArrow();
        buildPlayerOrder();
    }

    public void setPlayerHeaderArrow() {
        //Magnitude of the sort code picks the column, its sign the arrow direction
        String arrow;

        // A code of 0 would take the down arrow and the level column, but in this class this runs
        // only after an arrow tap has set a nonzero code.
        if (selectedPlayerSort > 0) {
            arrow = "\u2191";
        } else {
            arrow = "\u2193";
        }

        int header = Math.abs(selectedPlayerSort);
        if (header == PlayerAdapter.PLAYER_FILTER_NAME) {
            nameArrow.setText(arrow);
            classArrow.setText("");
            levelArrow.setText("");
        } else if (header == PlayerAdapter.PLAYER_FILTER_CLASS) {
            nameArrow.setText("");
            classArrow.setText(arrow);
            levelArrow.setText("");
        } else {
            nameArrow.setText("");
            classArrow.setText("");
            levelArrow.setText(arrow);
        }
    }

    public void buildPlayerOrder() {
        // Sorts the shared list in place. When a filter is active, the filtered list is a separate
        // copy, so the filter runs again to build it in the new order.
        Collections.sort(players, new PlayerComparator());
        // Redraws right away in the unfiltered case, where the adapter shows players itself.
        playerAdapter.notifyDataSetChanged();
        playerAdapter.getFilter().filter(filter.getText());
    }

    /**
     * Reads selectedPlayerSort on every comparison, so the sort follows the code in force when
     * Collections.sort is called.
     */
    public class PlayerComparator implements Comparator<Player> {
        @Override
        public int compare(Player o1, Player o2) {
            //Column index is zero-based; the sign of the sort code gives the direction
            int roughType = Math.abs(selectedPlayerSort) - 1;
            // Example: code -3 gives column index 2 and false for the flag; the method is called
            // on the second player with the first as its argument.
            return o2.compare(o1,roughType,selectedPlayerSort > 0);
        }
    }

    /**
     * Serves rows from filteredPlayerList rather than from ArrayAdapter's own storage by
     * overriding getCount and getItem; the resource id 0 goes unused because getView builds
     * PlayerIndexEntry views itself.
     */
    public class PlayerAdapter extends ArrayAdapter<Player> implements Filterable {
        /**
         * Both lists start as the same object as players; each published filter result replaces
         * filteredPlayerList.
         */
        List<Player> unfilteredPlayerList = null;
        List<Player> filteredPlayerList = null;
        /**
         * One filter instance is reused for every filter call, including the refilter after each
         * sort.
         */
        Filter playerFilter = new PlayerFilter();

        /**
         * Codes start at 1 so that a sign can carry the direction, leaving 0 for unsorted.
         */
        public final static int PLAYER_FILTER_NAME = 1;
        public final static int PLAYER_FILTER_CLASS = 2;
        public final static int PLAYER_FILTER_LEVEL = 3;

        public PlayerAdapter(Context context, List<Player> players) {
            super(context, 0, players);
            unfilteredPlayerList = players;
            filteredPlayerList = players;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check if an existing view is being reused, otherwise create a new entry
            PlayerIndexEntry index;
            // Recycled rows are reused, so the background and display state are reset for every
            // row drawn.
            if (convertView == null) {
                index = new PlayerIndexEntry(parent.getContext());
            } else {
                index = (PlayerIndexEntry) convertView;
            }

            //set Player using member function setPlayer
            index.setPlayer(getItem(position));

            // Compared by reference, so the highlight follows the exact object that was tapped.
            if (getItem(position) == selectedPlayer) {
                index.setBackgroundColor(Color.parseColor("#86ffa8"));//Green
            } else {
                index.setBackgroundColor(Color.TRANSPARENT);
            }

            //Set display state
            int display = playerEntryState.get(playerAdapter.getItem(position));
            index.setDisplayState(display);

            return index;
        }

        @Override
        public int getCount() {
            return filteredPlayerList.size();
        }

        @Override
        public Player getItem(int position) {
            return filteredPlayerList.get(position);
        }

        @Override
        public Filter getFilter() {
            return playerFilter;
        }

        public class PlayerFilter extends Filter {
            /**
             * Runs on Filter's worker thread and touches no views; the result goes to
             * publishResults.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The text passed to containsText is lowercased; for example, "Ro" is looked up as
                // "ro".
                CharSequence cstring = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // An empty constraint returns the unfiltered list itself rather than a copy, so a
                // later sort reorders the rows shown directly.
                if ((cstring == null) || (cstring.length() == 0)) {
                    results.values = unfilteredPlayerList;
                    results.count = unfilteredPlayerList.size();
                } else {
                    // Keeps the matches in the current order of the unfiltered list, which is how
                    // a refilter after sorting picks up the new order.
                    List<Player> nPlayerList = new ArrayList<Player>();
                    for (int i=0;i<unfilteredPlayerList.size();i++) {
                        if (unfilteredPlayerList.get(i).containsText(cstring.toString())) {
                            nPlayerList.add(unfilteredPlayerList.get(i));
                        }
                    }
                    results.values = nPlayerList;
                    results.count = nPlayerList.size();
                }

                return results;
            }

            /**
             * Runs on the UI thread, which is why it can swap the list, redraw and update the
             * Select button.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredPlayerList = (List<Player>) results.values;
                notifyDataSetChanged();
                checkSelectedPlayer();
            }
        }
    }
}
