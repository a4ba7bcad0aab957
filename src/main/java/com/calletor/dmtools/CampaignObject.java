package com.calletor.dmtools;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for campaign items that can hold notes, linked by note dataId.
 */
public class CampaignObject extends CampaignElement
{
    List<Note> notes;
    List<Integer> noteQueue = null;

    public CampaignObject()
    {
        this.dataId = -1;
        this.name = "";

        this.notes = new ArrayList<>();
    }

    /**
     * The codes string starts with a count followed by ids, for example "2,7,9" with "," gives
     * notes 7 and 9; the deliminator is a regex for split.
     */
    public void setNotesWithCodesString(String codes, String deliminator, List<Note> noteList)
    {
        this.notes = new ArrayList<>();
        // Any earlier notes are always replaced, and an empty string or a bare count leaves the
        // list empty.
        if(codes.length() > 0)
        {
            String[] codeList = codes.split(deliminator);
            if(codeList.length > 1)
            {
                int[] temp = new int[codeList.length];
                for(int i = 0; i < codeList.length; i++)
                    temp[i] = safeParseInt(codeList[i]);

                // A count that does not match the number of ids discards the whole string and adds
                // no notes.
                if(temp.length == temp[0]+1)
                {
                    for (int i = 0; i < temp[0]; i++)
                    {
                        for (int j = 0; j < noteList.size(); j++)
                        {
                            if (temp[i + 1] == noteList.get(j).dataId)
                            {
                                notes.add(noteList.get(j));
                                // Ends the inner search at the first matching note, so each listed
                                // id adds at most one note.
                                j = noteList.size();
                            }
                        }
                    }
                }
            }
        }
    }

    // The "deliminator" parameter here is so that someone does not use a deliminator that is used for storage elsewhere
    // The number of notes is placed at the start
    public String getNoteCodesAsString(String deliminator)
    {
        // Writes the same count-first format setNotesWithCodesString reads, for example "0" when
        // there are no notes.
        String print = Integer.toString(notes.size());

        for(int i = 0; i < notes.size(); i++)
            print += deliminator + Integer.toString(notes.get(i).dataId);

        return print;
    }

    // These functions adds the note to the object AND adds the object to the note's list of locations
    public void addNote(int code)
    {
        addNote(new Note(), code);
    }

    /**
     * The link is keyed by this element's dataId, so the id must be set before notes are added.
     */
    public void addNote(Note note, int code)
    {
        notes.add(note);
        note.addLink(code, this.dataId);
    }

    /**
     * Matches by dataId rather than object identity, and unlike addNote it does not add a link
     * back on the note.
     */
    public void addNoteIfNew(Note note)
    {
        for(int i = 0; i < notes.size(); i++)
        {
            if(notes.get(i).dataId == note.dataId)
            {
                // Don't add the note if it is already there
                return;
            }
        }

        notes.add(note);
    }

    // Removes the note from the object and the object from the note's list of locations
    public boolean removeNote(Note note, int code)
    {
        // Removes by object identity; the link removal still runs even if the note was not in the
        // list.
        notes.remove(note);
        return note.removeLink(code, this.dataId);
    }

    public void removeNoteById(int id)
    {
        for(int i = 0; i < notes.size(); i++)
        {
            if(notes.get(i).dataId == id)
            {
                notes.remove(notes.get(i));
                break;
            }
        }
    }

    public boolean notesContainsText(String text)
    {
        boolean containsText = false;

        for(int i = 0; i < notes.size(); i++)
        {
            if(notes.get(i).containsText(text))
            {
                containsText = true;
                break;
            }
        }

        return containsText;
    }

    public String getNotesAsString()
    {
        String text = "";

        for(int i = 0; i < notes.size(); i++)
        {
            if(text.length() > 0)
                text += "\n";

            text += notes.get(i).getNoteAsString();
        }

        return text;
    }


    /**
     * Resolves queued note ids once the DataManager can look them up; unknown ids are skipped and
     * the queue is cleared so a second call adds nothing.
     */
    public void establishLinks(DataManager dataManager)
    {
        if(noteQueue != null)
        {
            for(int i = 0; i < noteQueue.size(); i++)
            {
                Note note = dataManager.getNoteById(noteQueue.get(i).intValue());
                if(note != null)
                {
                    notes.add(note);
                }
            }

            noteQueue = null;
        }
    }

    /**
     * Subclasses return their own code; rebuildNoteLinks uses it to tag each link with the element
     * type.
     */
    public int getCampaignObjectCode()
    {
        return 0;
    }

    public void rebuildNoteLinks()
    {
        // Set the link in the notes back to this element
        for(int i = 0; i < notes.size(); i++)
            notes.get(i).addLink(getCampaignObjectCode(), this.dataId);
    }
}
