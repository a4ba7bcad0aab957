/*
 * Edits one creature's initiative in a single-field dialog. The field is prefilled from
 * creature.initiative, proficiencyChangeListener keeps the int initiative in step with each edit,
 * and only the Done button writes it back through applyInitiative; closing the dialog any other
 * way leaves the creature unchanged and dismissListener uncalled.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class SetInitiativeDialog extends DialogFragment {
    /**
     * Read in onCreateDialog without a null check, so it must be set before the dialog is created.
     */
    InitiativeCreature creature;
    EditText proficiency_editText;
    TextView label_textView;
    int initiative;
    DialogInterface.OnDismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.set_initiative_dialog, null);
        alert_dial.setView(view);

        proficiency_editText = (EditText) view.findViewById(R.id.proficiency_bonus_editText);
        label_textView = (TextView) view.findViewById(R.id.proficiency_label_textView);

        // Values of 100 and above leave the field blank: 15 shows "15", while 120 shows nothing
        // and, untouched, is saved as 0.
        String start = "";
        if (creature.initiative < 100) {
            start = Integer.toString(creature.initiative);
        }

        proficiency_editText.setText(start);
        // Match the value shown in the field so an unchanged entry keeps it
        initiative = start.isEmpty() ? 0 : creature.initiative;

        proficiency_editText.addTextChangedListener(proficiencyChangeListener);

        alert_dial.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                applyInitiative();
            }
        });

        return alert_dial.create();
    }

    /**
     * Writes the typed value back, rebuilds the creature's display name and lets the caller re-sort
     * the order. It runs only when Done is pressed.
     */
    private void applyInitiative() {
        creature.initiative = initiative;
        creature.setEntryNameWithInitiativeAndIdentifier();
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
    }

    private TextWatcher proficiencyChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            try {
                // Any text that is not a whole number, including an empty field, stores 0; "-2"
                // stores -2 and "abc" stores 0.
                initiative = Integer.parseInt(cs.toString());
            } catch (NumberFormatException nfe) {
                initiative = 0;
            }
        }
        @Override
        public void afterTextChanged(Editable arg0) {}
    };
}
