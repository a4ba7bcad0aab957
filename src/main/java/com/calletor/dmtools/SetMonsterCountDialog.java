/*
 * Lets the user set how many of an encounter's first monster, trap or NPC there are, and writes
 * that count back when Done is pressed. The caller sets importEncounter, typeCode and optionally
 * dismissListener before the dialog is created, since onCreateDialog reads them to build the
 * title. monsterCount is shared by the text watcher, the plus/minus listener and
 * applyMonsterCount, so whichever touched it last decides the value saved. On any dismissal the
 * soft keyboard is hidden and dismissListener is told.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SetMonsterCountDialog extends DialogFragment{

    DialogInterface.OnDismissListener dismissListener;

    EditText hp_change_text;

    Button hpPlus, hpMinus;

    TextView title;

    /**
     * Must be set before the dialog is created; if it is null the title keeps its layout text and
     * Done changes nothing.
     */
    Encounter importEncounter;
    int monsterCount;
    /**
     * Selects the list used both for the title and for the saved count: 11 monsters, 13 traps, 14
     * NPCs. Any other value leaves the title as laid out and makes Done do nothing.
     */
    int typeCode = 11;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.set_monster_count_dialog, null);

        alert_dial.setView(view);

        hp_change_text = view.findViewById(R.id.health_edit_box);
        hpPlus = view.findViewById(R.id.health_plus_button);
        hpMinus = view.findViewById(R.id.health_minus_button);

        title = view.findViewById(R.id.title_textView);
        // The title is set only when the chosen list has at least one entry; otherwise the
        // layout's text stays.
        if (importEncounter != null) {
            String text = "Number of ";
            if (typeCode == 11) {
                if (importEncounter.monsters.size() >= 1) {
                    text += importEncounter.monsters.get(0).name;
                    title.setText(text);
                }
            }
            else if (typeCode == 13) {
                if (importEncounter.traps.size() >= 1) {
                    text += importEncounter.traps.get(0).name;
                    title.setText(text);
                }
            }
            else if (typeCode == 14) {
                if (importEncounter.npcs.size() >= 1) {
                    text += importEncounter.npcs.get(0).name;
                    title.setText(text);
                }
            }
        }

        // Each time the dialog is built the count restarts at 1, whatever the edit box first
        // shows.
        monsterCount = 1;
        hp_change_text.addTextChangedListener(countChangeListener);
        hpPlus.setOnClickListener(countClickListener);
        hpMinus.setOnClickListener(countClickListener);

        alert_dial.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                applyMonsterCount();
            }
        });

        return alert_dial.create();
    }

    /**
     * Writes monsterCount into slot 0 of the matching count list; an empty list or a null
     * encounter leaves everything unchanged.
     */
    private void applyMonsterCount() {
        if (importEncounter != null) {
            if (typeCode == 11 && importEncounter.numberOfMonsters.size() >= 1) {
                importEncounter.numberOfMonsters.set(0, monsterCount);
            }
            else if (typeCode == 13 && importEncounter.numberOfTraps.size() >= 1) {
                importEncounter.numberOfTraps.set(0, monsterCount);
            }
            else if (typeCode == 14 && importEncounter.numberOfNPCs.size() >= 1) {
                importEncounter.numberOfNPCs.set(0, monsterCount);
            }
        }
    }

    private TextWatcher countChangeListener = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Text that does not parse, including an empty box, resets the count to 1. Numbers such as
        // 0 or -3 are accepted as typed, and typing does not touch the minus button's enabled
        // state.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                monsterCount = Integer.parseInt(s.toString());
            }
            catch (NumberFormatException e) {
                monsterCount = 1;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener countClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Any view other than hpPlus counts as a minus press.
            int change = -1;
            if (v.getId() == hpPlus.getId()) {
                change = 1;
            }

            monsterCount += change;

            // From 2, a minus press gives 1 and disables minus, so the buttons alone cannot take
            // the count below 1.
            if (monsterCount <= 1) {
                hpMinus.setEnabled(false);
            }
            else if (!hpMinus.isEnabled()) {
                hpMinus.setEnabled(true);
            }

            // Setting the text fires the TextWatcher, which parses it back into monsterCount with
            // the same value.
            hp_change_text.setText(Integer.toString(monsterCount));
            // Puts the cursor after the new digits so further typing appends to them.
            hp_change_text.setSelection(hp_change_text.getText().length());
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast requires the host activity to be MainActivity; a detached fragment gives null
        // and skips hiding the keyboard.
        MainActivity main = (MainActivity) getActivity();
        if (main != null) {
            InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Fires on every dismissal, whether or not Done was pressed.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
