/*
 * Shows a header text with two buttons whose labels the caller sets before showing it, and acts as
 * a confirmation: dismissListener is told only when the dialog was closed through the apply
 * button.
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

public class SimpleTextDialog extends DialogFragment{

    Button apply, cancel;
    TextView text;
    DialogInterface.OnDismissListener dismissListener;
    boolean applyWasPressed = false;
    /**
     * These three strings are read only in onCreateDialog, so changing them later has no effect;
     * use setText for the header after that.
     */
    String textHeader = "";
    String positiveButtonText = "Apply";
    String negativeButtonText = "Cancel";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.simple_text_dialog, null);

        alert_dial.setView(view);

        text = view.findViewById(R.id.text_textView);
        apply = view.findViewById(R.id.apply_button);
        cancel = view.findViewById(R.id.cancel_button);

        text.setText(textHeader);

        apply.setText(positiveButtonText);

        cancel.setText(negativeButtonText);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWasPressed = true;
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return alert_dial.create();
    }

    /**
     * Only valid once onCreateDialog has run, since that is where text is bound.
     */
    public void setText(String newText) {
        text.setText(newText);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Closing through cancel, back or a touch outside leaves applyWasPressed false, so the
        // listener is not called.
        if (dismissListener != null && applyWasPressed) {
            dismissListener.onDismiss(dialog);
        }
    }
}
