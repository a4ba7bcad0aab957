/*
 * Lets the user rename a campaign in a dialog. The caller sets the campaign and dismissListener
 * fields before showing it. Apply writes the typed name straight into that same Campaign object
 * and then dismisses. onDismiss passes the event on to dismissListener only after Apply, so Cancel
 * or any other dismissal leaves the campaign unchanged and the listener is not told.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CampaignEditDialog extends DialogFragment
{
    Campaign campaign;
    TextView text;
    EditText name;
    Button apply;
    Button cancel;

    /**
     * Lets onDismiss tell whether the dismissal came from Apply.
     */
    boolean applyWasPressed = false;
    DialogInterface.OnDismissListener dismissListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        // Gets the layout inflater to inflate the customized dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflates the xml resource
        View view = inflater.inflate(R.layout.campaign_edit_dialog, null);

        // Applies the view to the dialog
        alert_dial.setView(view);

        // Grabs some of the main elements so that they can be adjusted
        text = (TextView) view.findViewById(R.id.text_textView);
        name = (EditText) view.findViewById(R.id.campaign_name_editText);
        apply = (Button) view.findViewById(R.id.apply_button);
        cancel = (Button) view.findViewById(R.id.cancel_button);

        // Sets up the elements
        if(campaign != null)
        {
            name.setText(campaign.name);
        }

        apply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before dismiss() so that onDismiss sees it.
                applyWasPressed = true;

                if(campaign != null)
                {
                    campaign.name = name.getText().toString();
                }
                else
                {
                    // The listener is still notified here, because applyWasPressed is already
                    // true.
                    Log.i("Campaign", "Is NULL");
                }

                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Creates the dialog
        return alert_dial.create();
    }

    /**
     * text is assigned only in onCreateDialog, so this works only after the dialog has been
     * created.
     */
    public void setText(String title)
    {
        text.setText(title);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Without the applyWasPressed check, Cancel would also notify the listener.
        if(dismissListener != null && applyWasPressed)
        {
            dismissListener.onDismiss(dialog);
        }
    }
}
