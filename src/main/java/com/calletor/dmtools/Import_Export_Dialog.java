/*
 * Asks for a file name and, on Apply, has MainActivity export under that name with ".json"
 * appended. Apply sits in the dialog's negative button slot and is the dialog's only button.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Import_Export_Dialog extends DialogFragment 
{	
	//property
	String pathInfo;
	EditText fileNameEditText;
	LinearLayout fileNameLayout;
	
	//selection
	RadioGroup export_radioGroup;
	RadioButton import_radio, export_radio;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.import_export_dialog, null);
		alert_dial.setView(view);
		
		fileNameEditText = (EditText) view.findViewById(R.id.file_name_editText);
		fileNameLayout = (LinearLayout) view.findViewById(R.id.file_name_layout);
		
		alert_dial.setNegativeButton("Apply", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	processDB();
            }
        });
        
		return alert_dial.create();
	}
	
	private void processDB()
	{
		MainActivity main = (MainActivity) getActivity();
		String fileName = fileNameEditText.getText().toString();
		// An empty name becomes "Monsters.json", and "party" becomes "party.json". A name of only
		// spaces has a length above zero, so it is kept as typed.
		if (fileName.length() <= 0) 
		{
			fileName = "Monsters";
		}
		fileName += ".json";
		main.exportCharacter(fileName);
	}
}
