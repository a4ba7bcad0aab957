/*
 * A dialog that turns every monster in the DataManager's list into a verbose JSON object, collects
 * them in a JSON array, and shows the result as text to copy. The Done button and the cancel
 * button only dismiss. The apply button marks applyWasPressed and then dismisses, and onDismiss
 * calls dismissListener only in that case. manager and dismissListener are fields the caller sets
 * before the dialog is shown.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;

public class ExportMonsterDialog extends DialogFragment {

	//layout items
	Button apply, cancel;
	TextView copy, text;
	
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
		View view = getActivity().getLayoutInflater().inflate(R.layout.export_monster_dialog, null);
		alert_dial.setView(view);
		
		//layout items
		text = (TextView) view.findViewById(R.id.text_textView);
		copy = (TextView) view.findViewById(R.id.copy_textView);
		apply = (Button) view.findViewById(R.id.apply_button);
		cancel = (Button) view.findViewById(R.id.cancel_button);
		
		// Without a manager, the copy view keeps whatever text the layout gives it.
		if (manager != null) {
			JSONArray array = new JSONArray();
			for (int i=0; i<manager.monsterList.size(); i++) {
				// Adds one element per monster in list order, so two monsters give
				// "[{...},{...}]".
				array.put(manager.monsterList.get(i).getMonsterAsVerboseJSON());
			}
			copy.setText(array.toString());
		}
		
		//listeners
		
		alert_dial.setPositiveButton("Done", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		dismiss();
        	}
        });
		
		apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyWasPressed = true;
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return alert_dial.create();
	}
	
	/**
	 * text is only assigned in onCreateDialog, so this works only after the dialog has been
	 * created.
	 */
	public void setText(String title) {
		text.setText(title);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener hears only about dismissals made through the apply button.
		if (dismissListener != null && applyWasPressed) {
			dismissListener.onDismiss(dialog);
		}
	}

}
