/*
 * Shows a dialog built from the premium layout, with a purchase button and a Done button. Purchase
 * asks the hosting activity to start an in-app purchase, so the dialog must be shown from a
 * MainActivity or the cast fails.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class PremiumDialog extends DialogFragment{
	Button purchase_button;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.premium_dialog, null);
        alert_dial.setView(view);
    	
        purchase_button = (Button)view.findViewById(R.id.premium_purchase_button);
    	purchase_button.setOnClickListener(purchaseClickListener);
    	
        // AlertDialog closes itself after a positive-button click, so Done dismisses the dialog
        // whatever cancelDialog does.
        alert_dial.setPositiveButton("Done", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {  
              cancelDialog();
           }  
        });

		return alert_dial.create();
	}
	
	private void cancelDialog(){
		
	}
	
	View.OnClickListener purchaseClickListener = new View.OnClickListener(){
    	public void onClick(View view){
    		MainActivity main = (MainActivity)getActivity();
    		main.inAppPurchase();
    	}
    };
}
