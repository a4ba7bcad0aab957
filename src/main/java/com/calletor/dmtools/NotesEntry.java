/*
 * Edits one note through a title field and a body field, writing each change straight back into
 * the bound note's name or body. Both fields share one watcher, which updates the note and then
 * forwards every callback to an optional outer editTextListener. The image button forwards its
 * clicks to an optional buttonClickListener. A note must be bound with setNote before the user
 * types.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class NotesEntry extends LinearLayout {
	EditText title;
	EditText body;
	ImageButton button;

	Note note;
	int notePosition = 0;
	
	LinearLayout entry;
	LinearLayout titleBackground;
	
	TextWatcher editTextListener;
	
	public NotesEntry(Context context){
		super(context);
		DefaultSettings(context);
	}
	
	public NotesEntry(Context context, AttributeSet attrs){
		super(context, attrs);
		DefaultSettings(context);
	}
	
	private void DefaultSettings(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.notes_entry, this, true);
		
		entry = (LinearLayout)getChildAt(0);
		titleBackground = (LinearLayout)entry.getChildAt(0);
		title = (EditText)titleBackground.getChildAt(0);
		button = (ImageButton)titleBackground.getChildAt(1);
		body = (EditText)entry.getChildAt(1);
		
		if (note != null){
			setTitle(note.name);
			setBody(note.body);
		}
		
		// Field initializers run before the constructor body calls this method, so
		// notesTextListener is already assigned here.
		title.addTextChangedListener(notesTextListener);
		body.addTextChangedListener(notesTextListener);
		
		button.setOnClickListener(notesButtonListener);
	}
	
	public void setTitle(String str){
		title.setText(str);
	}
	
	public void setBody(String str){
		body.setText(str);
	}
	
	public String getTitle(){
		return title.getText().toString();
	}
	
	public String getBody(){
		return body.getText().toString();
	}
	
	public void setNote(Note inputNote){
		// The note is stored before the text is set. The watcher fired by setText then writes into
		// this note rather than the previous one or a null.
		note = inputNote;
		if (title != null)
			setTitle(inputNote.name);
		if (body != null)
			setBody(inputNote.body);
	}
	
	public TextWatcher notesTextListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (editTextListener != null){
				editTextListener.beforeTextChanged(s, start, count, after);
			}
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (editTextListener != null){
				editTextListener.onTextChanged(s, start, before, count);
			}
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			// Decides which field changed by checking whether s is the title's own Editable.
			// Without a bound note, typing throws a NullPointerException.
			if (s == title.getText()){
				note.name = s.toString();
			} else {
				note.body = s.toString();
			}
			if (editTextListener != null){
				editTextListener.afterTextChanged(s);
			}
		}
	};
	
	/**
	 * Assigned from outside. While it is null, button clicks do nothing.
	 */
	OnClickListener buttonClickListener;
	
	public OnClickListener notesButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (buttonClickListener != null){
				buttonClickListener.onClick(v);
			}
		}
	};
}
