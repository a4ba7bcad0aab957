/*
 * Asks whether the Player held in player should be added as a player or as an NPC. On Apply it
 * stores the character through the DataManager and then refreshes the main activity's monster
 * index. Both player and manager must be set before Apply is pressed. Cancel closes the dialog
 * without saving anything.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Import_Character_Dialog extends DialogFragment 
{
	//property
	Player player;
	DataManager manager;

	//selection
	RadioGroup import_radioGroup;
	RadioButton player_radio;
	RadioButton npc_radio;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.import_character_dialog, null);
		alert_dial.setView(view);
		
		import_radioGroup = (RadioGroup) view.findViewById(R.id.import_character_radioGroup);
		player_radio = (RadioButton) view.findViewById(R.id.character_as_player_radioButton);
		npc_radio = (RadioButton) view.findViewById(R.id.character_as_npc_radioButton);
		
		alert_dial.setPositiveButton("Apply", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	saveCharacter();
            }
        });
        
        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	//do nothing
            }
        });
        
		return alert_dial.create();
	}
	
	private void saveCharacter()
	{
		// Anything other than the NPC choice, including no selection, saves as a player. Past the
		// basic version's limit nothing is saved and the limit dialog shows instead.
		if (npc_radio.isChecked() == true)
		{
			if (manager.maxNPCs()) manager.showAtMaxDialog("NPC", getActivity());
			else manager.insertNewNPCIntoTable(new NPC(player));
		} 
		else 
		{
			if (manager.maxPlayers()) manager.showAtMaxDialog("Player", getActivity());
			else manager.insertNewPlayerIntoTable(player);
		}
		
		// The refresh runs even when a limit blocked the save. The hosting activity must be a
		// MainActivity.
		MainActivity main = (MainActivity) getActivity();
		main.updateMonsterIndexFragment();
	}
	
	
}
