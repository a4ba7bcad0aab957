/*
 * Totals the experience of the monsters in an initiative list and suggests a per-player share,
 * which the user can edit before awarding it to the campaign's players. The manager field must be
 * set before the dialog is shown, and initiativeData may be left null, which gives zero experience
 * and zero players. Applying stores each changed player and saves the two award settings if they
 * changed. Any level-up messages are then shown in a second dialog before dismissListener is told,
 * and cancelling never notifies it.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class ApplyEncounterExperienceDialog extends DialogFragment {

    // ui
    TextView experience, perPlayer, text;
    EditText playerCount, finalExperience;
    CheckBox active, noXP;
    Button apply, cancel;

    // data
    DataManager manager;
    InitiativeData initiativeData;

    // other
    DialogInterface.OnDismissListener dismissListener;
    /**
     * Keeps dismissListener from firing when the dialog closes by cancel or any way other than the
     * apply button.
     */
    boolean applyWasPressed = false;

    int xp = 0;
    int players = 0;

    /**
     * Collects one line per player who levels up during apply, and is read when the dialog is
     * dismissed.
     */
    String levelUpString = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        // initiate layout
        View particalView = getActivity().getLayoutInflater().inflate(
                R.layout.apply_encounter_experience_dialog, null);
        alert_dial.setView(particalView);

        // find elements
        experience = (TextView) particalView.findViewById(R.id.encounter_experience_textView);
        perPlayer = (TextView) particalView.findViewById(R.id.per_player_experience);
        playerCount = (EditText) particalView.findViewById(R.id.encounter_players_editText);
        finalExperience = (EditText) particalView.findViewById(R.id.apply_experience_editText);
        active = (CheckBox) particalView.findViewById(R.id.active_player_checkBox);
        noXP = (CheckBox) particalView.findViewById(R.id.no_experience_checkBox);
        apply = (Button) particalView.findViewById(R.id.apply_button);
        cancel = (Button) particalView.findViewById(R.id.cancel_button);

        // calculate experience and players
        if (initiativeData != null) {
            for (int i = 0; i < initiativeData.creatureList.size(); i++) {
                InitiativeCreature tempCreature = initiativeData.creatureList.get(i);
                if (tempCreature.identifier == 1) {
                    xp += ChallengeRating.experience(tempCreature.monster.challengeRating);
                } else if (tempCreature.identifier == 2) {
                    continue; // skip traps
                } else if (tempCreature.identifier == 0) {
                    if (tempCreature.active)
                        players++;
                }
            }
        }
        experience.setText(Integer.toString(xp));
        playerCount.setText(Integer.toString(players));
        // Fills both the displayed share and the editable final amount from the totals.
        updateExperienceShare();

        // setup listeners
        playerCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text that does not parse, such as an emptied field, counts as one player;
                    // typing a new count overwrites any manual edit of the final amount.
                    players = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    players = 1;
                }
                updateExperienceShare();
            }
        });

        // Registered before the stored value is restored below, so a saved no-experience setting
        // immediately disables the other two fields.
        noXP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                active.setEnabled(!isChecked);
                finalExperience.setEnabled(!isChecked);
            }
        });

        // setup stored values
        active.setChecked(manager.settingAwardXPToActiveOnly);
        noXP.setChecked(manager.settingNoXP);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!noXP.isChecked()) {
                    int xp = 0;
                    try {
                        // An unparsable final amount awards 0 experience.
                        xp = Integer.parseInt(finalExperience.getText().toString());
                    } catch (Exception ignored) {
                    }
                    for (int i = 0; i < manager.campaignPlayerList.size(); i++) {
                        Player target = manager.campaignPlayerList.get(i);
                        // With the active box checked only players enabled for this encounter are
                        // awarded; unchecked, every campaign player is.
                        if (target.enabled || !active.isChecked()) {
                            // apply for all players or only players enabled for the current encounter
                            if (target.increaseExperience(xp)) {
                                // target has leveled up, add text to dialog
                                if (levelUpString.length() > 0)
                                    levelUpString = levelUpString + "\n";
                                levelUpString = levelUpString + target.name + " has reached level " + Integer.toString(target.level);
                            }
                            manager.updatePlayerTableEntry(target);
                        }
                    }
                }
                // Settings are written only when a box differs from the stored value, so an
                // unchanged apply saves nothing.
                boolean awardXPToActiveOnly = manager.settingAwardXPToActiveOnly;
                boolean noEncounterXPAwarded = manager.settingNoXP;
                boolean settingChanged = false;
                if (awardXPToActiveOnly != active.isChecked()) {
                    manager.settingAwardXPToActiveOnly = active.isChecked();
                    settingChanged = true;
                }
                if (noEncounterXPAwarded != noXP.isChecked()) {
                    manager.settingNoXP = noXP.isChecked();
                    settingChanged = true;
                }
                if (settingChanged)
                    manager.saveSettings(getActivity());
                applyWasPressed = true;
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return alert_dial.create();
    }

    public void updateExperienceShare() {
        // Zero players is treated as one to avoid division by zero, and integer division drops the
        // remainder, so 1000 experience for 3 players gives 333 each.
        int target = players;
        if (target == 0)
            target = 1;
        perPlayer.setText(Integer.toString(xp / target));
        finalExperience.setText(Integer.toString(xp / target));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, but levelUpString can only be non-empty after apply; when
        // players levelled up, the listener is deferred until the user taps Okay on the level-up
        // dialog.
        super.onDismiss(dialog);
        if (levelUpString.length() > 0) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle("Level Up")
                    .setMessage(levelUpString)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (dismissListener != null && applyWasPressed) {
                                dismissListener.onDismiss(dialogInterface);
                            }
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if (dismissListener != null && applyWasPressed) {
                dismissListener.onDismiss(dialog);
            }
        }
    }
}
