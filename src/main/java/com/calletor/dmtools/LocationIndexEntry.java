/*
 * Shows one Location as a row that folds open: a title with the name and type and, when expanded,
 * child rows for its monsters, NPCs, traps and treasure, plus its note text. Child rows are built
 * the first time the row expands, and setLocation builds them again if they were built before.
 * Click listeners for each kind of child are read when the click happens. A long-click handler is
 * attached only if its listener is already non-null when the rows are built, so long-click
 * listeners must be assigned before that. A stub entry always stays collapsed.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LocationIndexEntry extends LinearLayout {

    LinearLayout title;
    LinearLayout body;
    LinearLayout npcs;
    LinearLayout traps;
    LinearLayout treasure;
    LinearLayout notes;

    TextView name;
    TextView info1;

    LinearLayout npcEntries;
    LinearLayout trapEntries;
    LinearLayout treasureEntries;
    TextView noteText;

    Location location;
    /**
     * Becomes true once child rows have been built; setLocation then builds them again for the new
     * location.
     */
    boolean loadedChildEntries = false;
    /**
     * A stub stays collapsed whatever display state the location has stored.
     */
    boolean isStub = false;

    View.OnClickListener monsterClickListener;
    View.OnLongClickListener monsterLongClickListener;
    View.OnClickListener npcClickListener;
    View.OnLongClickListener npcLongClickListener;
    View.OnClickListener trapClickListener;
    View.OnLongClickListener trapLongClickListener;
    View.OnClickListener treasureClickListener;
    View.OnLongClickListener treasureLongClickListener;

    public LocationIndexEntry(Context context) {
        super(context);
        DefaultSettings(context);
    }

    public LocationIndexEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultSettings(context);
    }

    /**
     * Finds its parts by child index after inflating, so the layout must keep title, body, NPC,
     * trap, treasure and notes sections in that order. The title must hold the name and then the
     * type text, and each of the other sections (not the body) must hold its content at index 1.
     */
    private void DefaultSettings(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        setBackgroundResource(R.drawable.location_entry_background);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.location_index_entry, this, true);

        title = (LinearLayout)getChildAt(0);
        body = (LinearLayout)getChildAt(1);
        npcs = (LinearLayout)getChildAt(2);
        traps = (LinearLayout)getChildAt(3);
        treasure = (LinearLayout)getChildAt(4);
        notes = (LinearLayout)getChildAt(5);

        this.name = (TextView)title.getChildAt(0);
        this.info1 = (TextView)title.getChildAt(1);

        npcEntries = (LinearLayout)npcs.getChildAt(1);
        trapEntries = (LinearLayout)traps.getChildAt(1);
        treasureEntries = (LinearLayout)treasure.getChildAt(1);
        noteText = (TextView)notes.getChildAt(1);
    }

    public void setName(String name) {
        this.name.setText(name);
    }

    public void setTypeText(String text) {
        info1.setText(text);
    }

    public void setNoteText(String text) {
        noteText.setText(text);
    }

    /**
     * State 1 means expanded and anything else means collapsed. The state is stored on the
     * Location so that setLocation can restore it. Nothing happens before a location is set, and a
     * stub is collapsed without changing the stored state.
     */
    public void setDisplayState(int state) {
        if (location != null) {
            if (!isStub) {
                location.displayState = state;
                showDetails(location.displayState == 1);
            }
            else {
                showDetails(false);
            }
        }
    }

    public void toggleDisplayState() {
        if (location != null) {
            // Switches between 0 and 1. A stored state above 1, such as 2, becomes (2 + 1) % 2 =
            // 1.
            setDisplayState((location.displayState + 1) % 2);
        }
    }

    /**
     * location must be assigned before setDisplayState, which ignores calls while location is
     * null. If the stored state is expanded and no rows exist yet, that call also builds the child
     * rows.
     */
    public void setLocation(Location location) {
        this.location = location;
        this.setName(location.name);
        this.setTypeText(location.type);
        this.setDisplayState(location.displayState);
        if (loadedChildEntries) {
            loadChildEntries();
        }
        this.setNoteText(location.getNotesAsString());
    }

    /**
     * Only turns stub mode on, and only once a location is set. Passing false, or calling this
     * before setLocation, changes nothing.
     */
    public void setIsStub(boolean isStub) {
        if (isStub && location != null) {
            this.isStub = true;
            setDisplayState(location.displayState);
        }
    }

    /**
     * The monster body is shown whenever the row expands. Each other section is shown only when
     * the row expands and the location has at least one entry of that kind. Expanding for the
     * first time builds the child rows.
     */
    public void showDetails(boolean show) {
        body.setVisibility(show ? View.VISIBLE : View.GONE);
        npcs.setVisibility((show && location != null && location.npcs.size() > 0) ?
                View.VISIBLE : View.GONE);
        traps.setVisibility((show && location != null && location.traps.size() > 0) ?
                View.VISIBLE : View.GONE);
        treasure.setVisibility((show && location != null && location.treasures.size() > 0) ?
                View.VISIBLE : View.GONE);
        notes.setVisibility((show && location != null && location.notes.size() > 0) ?
                View.VISIBLE : View.GONE);

        if (show && !loadedChildEntries) {
            loadChildEntries();
        }
    }

    /**
     * Clears each container before filling it, so calling this again does not duplicate rows.
     * Monster, NPC and trap rows get encounter type 1 and a count taken from the matching number
     * list at the same index, so each number list must be at least as long as its item list.
     */
    public void loadChildEntries() {
        loadedChildEntries = true;
        body.removeAllViews();
        for (int i = 0; i < location.monsters.size(); i++) {
            MonsterIndexEntry monsterEntry = new MonsterIndexEntry(getContext());
            monsterEntry.setMonster(location.monsters.get(i));
            monsterEntry.setEncounterType(1);
            monsterEntry.setNumber(location.numberOfMonsters.get(i));
            // The row first toggles its own expansion, then passes the click to the shared
            // listener if one is set at that moment.
            monsterEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    monsterEntry.toggleDisplayState();
                    if (monsterClickListener != null) {
                        monsterClickListener.onClick(v);
                    }
                }
            });
            // Checked now, so a long-click listener assigned later reaches only rows built after
            // it was assigned.
            if (monsterLongClickListener != null) {
                monsterEntry.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return monsterLongClickListener.onLongClick(v);
                    }
                });
            }
            body.addView(monsterEntry);
        }

        npcEntries.removeAllViews();
        for (int i = 0; i < location.npcs.size(); i++) {
            NPCIndexEntry npcEntry = new NPCIndexEntry(getContext());
            npcEntry.setNPC(location.npcs.get(i));
            npcEntry.setEncounterType(1);
            npcEntry.setNumber(location.numberOfNPCs.get(i));
            npcEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    npcEntry.toggleDisplayState();
                    if (npcClickListener != null) {
                        npcClickListener.onClick(v);
                    }
                }
            });
            if (npcLongClickListener != null) {
                npcEntry.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return npcLongClickListener.onLongClick(v);
                    }
                });
            }
            npcEntries.addView(npcEntry);
        }

        trapEntries.removeAllViews();
        for (int i = 0; i < location.traps.size(); i++) {
            TrapIndexEntry trapEntry = new TrapIndexEntry(getContext());
            trapEntry.setTrap(location.traps.get(i));
            trapEntry.setEncounterType(1);
            trapEntry.setNumber(location.numberOfTraps.get(i));
            trapEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    trapEntry.toggleDisplayState();
                    if (trapClickListener != null) {
                        trapClickListener.onClick(v);
                    }
                }
            });
            if (trapLongClickListener != null) {
                trapEntry.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return trapLongClickListener.onLongClick(v);
                    }
                });
            }
            trapEntries.addView(trapEntry);
        }

        treasureEntries.removeAllViews();
        for (int i = 0; i < location.treasures.size(); i++) {
            // Treasure rows get no encounter type or count, unlike the other three kinds.
            TreasureIndexEntry treasureEntry = new TreasureIndexEntry(getContext());
            treasureEntry.setTreasure(location.treasures.get(i));
            treasureEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    treasureEntry.toggleDisplayState();
                    if (treasureClickListener != null) {
                        treasureClickListener.onClick(v);
                    }
                }
            });
            if (treasureLongClickListener != null) {
                treasureEntry.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return treasureLongClickListener.onLongClick(v);
                    }
                });
            }
            treasureEntries.addView(treasureEntry);
        }
    }
}
