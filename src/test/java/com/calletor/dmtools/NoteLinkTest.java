/*
 * Drives the app's dialogs to link a note to records, then checks those links after restart(). One
 * test picks a note into a new encounter and confirms the note's editor lists that encounter. It
 * then deletes the note and expects the encounter's notes to be empty. The other test opens the
 * note editor at index 0 of an empty note list and expects the save to add a note. rowMenu
 * long-presses the first row of the index list and picks a menu entry by title.
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;

public class NoteLinkTest extends AppTestBase {

    @Test
    public void aNotePickedIntoANewEncounterListsItAndLeavesItWhenDeleted() {
        start();
        manager().insertNewNoteIntoTable(new Note("Rumour", "Goblins by the road"));
        // With spinner position 1 selected, the add button below opens the encounter editor.
        index().indexSpinner.setSelection(1);
        idle();
        click(index().getView().findViewById(R.id.addButton));
        Dialog d = this.<EncounterEditDialog>dialog("encounter_edit_dialog").getDialog();
        type(view(d, R.id.encounter_name_editText), "Ambush");
        popup(view(d, R.id.add_note_button), "Add Note");
        select("select_note_dialog", R.id.treasure_listView, 0);
        button(d, POSITIVE);

        restart();
        index().indexSpinner.setSelection(4);
        idle();
        rowMenu("Edit Note");
        NoteEditDialog note = dialog("note_edit_dialog");
        assertEquals(1, note.encounterLayout.getChildCount());
        button(note.getDialog(), NEGATIVE);
        rowMenu("Delete Note");
        click(this.<SimpleTextDialog>dialog("remove_dialog").apply);
        assertTrue(manager().encounterList.get(0).notes.isEmpty());
    }

    @Test
    public void aNoteOpenedPastTheEndOfTheListIsSavedAsANewNote() {
        start();
        NoteEditDialog note = new NoteEditDialog();
        // The note list is empty, so index 0 equals its size.
        note.setDataManager(manager(), 0);
        note.show(activity.getSupportFragmentManager(), "note_edit_dialog");
        idle();
        type(view(note.getDialog(), R.id.note_title_editText), "Rumour");
        button(note.getDialog(), POSITIVE);

        restart();
        assertEquals("Rumour", manager().noteList.get(0).name);
    }

    private void rowMenu(String title) {
        ListView list = index().listView;
        list.getAdapter().getView(0, null, list).performLongClick();
        choose(title);
    }
}
