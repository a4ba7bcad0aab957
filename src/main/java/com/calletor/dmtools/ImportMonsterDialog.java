/*
 * A dialog that asks for a URL to import monsters from. Apply copies the typed text into
 * manager.downloadURL, marks applyWasPressed and dismisses. Cancel only dismisses. dismissListener
 * fires only after apply, so the URL is already stored when it runs. The soft keyboard is hidden
 * on both buttons and again on dismiss.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ImportMonsterDialog extends DialogFragment {

	//layout items
	Button apply, cancel;
	TextView text;
    EditText url;
	
	//property
	DataManager manager;
	
	//return
	boolean applyWasPressed = false;
	
	//listener
	DialogInterface.OnDismissListener dismissListener;
	
	@Override
	 @NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.import_monster_dialog, null);
		alert_dial.setView(view);
		
		//layout items
		text = (TextView) view.findViewById(R.id.text_textView);
		url = (EditText) view.findViewById(R.id.url_editText);
		apply = (Button) view.findViewById(R.id.apply_button);
		cancel = (Button) view.findViewById(R.id.cancel_button);
		
		//listeners
        apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                if (manager != null) {
                    // The text is stored exactly as typed, even when empty. Without a manager,
                    // apply is still reported but no URL is stored.
                    manager.downloadURL = url.getText().toString();
                }
                applyWasPressed = true;
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
            }
        });

        return alert_dial.create();
	}
	
	public void setText(String title) {
		text.setText(title);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
        // Hiding the keyboard here also covers dismissals that do not go through either button.
        hideKeyboard();
		super.onDismiss(dialog);
		if (dismissListener != null && applyWasPressed) {
			dismissListener.onDismiss(dialog);
		}
	}

    /**
     * Does nothing when no view in the activity has focus. It needs the fragment to still be
     * attached to an activity.
     */
    public void hideKeyboard() {
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
