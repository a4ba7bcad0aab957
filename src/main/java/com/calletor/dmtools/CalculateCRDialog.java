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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Works out a challenge rating from the creature's hit points, armor class and actions with the
 * table in ChallengeRating. The monster must be set before the dialog is created. Apply writes the
 * hit points, armor class and rating back to it; the dismiss listener fires only after Apply, not
 * after Cancel.
 */
public class CalculateCRDialog extends DialogFragment {
    Monster monster;
    EditText hitPointsEditText;
    EditText armorClassEditText;
    LinearLayout actionLayout;
    TextView defensiveTextView;
    TextView offensiveTextView;
    TextView challengeRatingTextView;

    int challengeRating;
    boolean applied = false;

    DialogInterface.OnDismissListener dismissListener;

    private TextWatcher valueChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            calculate();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.calculate_cr_dialog, null);
        alert_dial.setView(view);
        alert_dial.setTitle("Challenge Rating Calculator");

        hitPointsEditText = (EditText) view.findViewById(R.id.cr_hit_points_editText);
        armorClassEditText = (EditText) view.findViewById(R.id.cr_armor_class_editText);
        actionLayout = (LinearLayout) view.findViewById(R.id.cr_actions_layout);
        defensiveTextView = (TextView) view.findViewById(R.id.cr_defensive_textView);
        offensiveTextView = (TextView) view.findViewById(R.id.cr_offensive_textView);
        challengeRatingTextView = (TextView) view.findViewById(R.id.cr_result_textView);

        hitPointsEditText.setText(Integer.toString(monster.hitPoints));
        armorClassEditText.setText(Integer.toString(monster.armorClass));

        // Every action starts used once per round; the usage is typed into each entry.
        List<Action> actions = monster.getAllActions();
        for (int i = 0; i < actions.size(); i++) {
            CalculateCRActionEntry entry = new CalculateCRActionEntry(getActivity());
            entry.setAction(actions.get(i));
            entry.setUsage(1);
            entry.entryTextListener = valueChangeListener;
            actionLayout.addView(entry);
        }

        hitPointsEditText.addTextChangedListener(valueChangeListener);
        armorClassEditText.addTextChangedListener(valueChangeListener);

        calculate();

        alert_dial.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                calculate();
                monster.hitPoints = parseValue(hitPointsEditText);
                monster.armorClass = parseValue(armorClassEditText);
                monster.challengeRating = challengeRating;
                applied = true;
            }
        });

        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        return alert_dial.create();
    }

    /**
     * Defensive rating: the row whose hit point range holds the hit points, moved one row for every
     * 2 points the armor class is above or below that row's. Offensive rating: the row whose damage
     * range holds the damage per round (rounded down), moved one row for every 2 points the highest
     * attack bonus or save DC of the used actions is above or below that row's. The result is the
     * rating nearest to the average of the two; a tie goes to the higher one.
     */
    private void calculate() {
        int[][] table = ChallengeRating.statistics;

        int hitPoints = parseValue(hitPointsEditText);
        int armorClass = parseValue(armorClassEditText);
        int defensive = findRow(ChallengeRating.HP_MIN, hitPoints);
        defensive = limitRow(defensive + (armorClass - table[defensive][ChallengeRating.ARMOR_CLASS]) / 2);

        float damage = 0;
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            CalculateCRActionEntry entry = (CalculateCRActionEntry) actionLayout.getChildAt(i);
            damage += entry.action.getAverageDamage() * entry.getUsage();
        }
        int offensive = findRow(ChallengeRating.DAMAGE_MIN, (int) damage);

        // Only actions that are used and deal damage set the attack bonus or save DC.
        int steps = Integer.MIN_VALUE;
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            CalculateCRActionEntry entry = (CalculateCRActionEntry) actionLayout.getChildAt(i);
            if (entry.getUsage() > 0 && entry.action.getAverageDamage() > 0) {
                steps = Math.max(steps, getBonusSteps(entry.action, table[offensive]));
            }
        }
        if (steps != Integer.MIN_VALUE) {
            offensive = limitRow(offensive + steps);
        }

        float average = (getCRValue(defensive) + getCRValue(offensive)) / 2;
        int result = 0;
        for (int i = 1; i < table.length; i++) {
            if (Math.abs(getCRValue(i) - average) <= Math.abs(getCRValue(result) - average)) {
                result = i;
            }
        }
        challengeRating = table[result][ChallengeRating.CODE];

        defensiveTextView.setText("Defensive CR: " + getCRText(table[defensive][ChallengeRating.CODE]));
        offensiveTextView.setText("Offensive CR: " + getCRText(table[offensive][ChallengeRating.CODE]) +
                " (" + Integer.toString((int) damage) + " damage per round)");
        challengeRatingTextView.setText("Challenge Rating: " + getCRText(challengeRating));
    }

    /**
     * Rows moved by the bonus of the action or any of its sub actions, whichever is highest: an
     * attack bonus against the row's attack bonus, a save DC against its save DC. Only actions that
     * display a bonus have one; without any the result is Integer.MIN_VALUE.
     */
    private int getBonusSteps(Action action, int[] row) {
        int steps = Integer.MIN_VALUE;
        if (action.displayType == Action.DISPLAY_DEFAULT) {
            if (action.type == Action.TYPE_DC) {
                steps = (action.mainBonus - row[ChallengeRating.SAVE_DC]) / 2;
            }
            else {
                steps = (action.mainBonus - row[ChallengeRating.ATTACK_BONUS]) / 2;
            }
        }
        for (int i = 0; i < action.getNumberOfSubActions(); i++) {
            steps = Math.max(steps, getBonusSteps(action.advancedActions.get(i), row));
        }
        return steps;
    }

    // The last row whose lowest value in the column is at most the value; the first row below it.
    private int findRow(int column, int value) {
        int row = 0;
        for (int i = 0; i < ChallengeRating.statistics.length; i++) {
            if (ChallengeRating.statistics[i][column] <= value) {
                row = i;
            }
        }
        return row;
    }

    private int limitRow(int row) {
        return Math.max(0, Math.min(row, ChallengeRating.statistics.length - 1));
    }

    private float getCRValue(int row) {
        int code = ChallengeRating.statistics[row][ChallengeRating.CODE];
        if (code < 0) {
            return 1f / -code;
        }
        return code;
    }

    private String getCRText(int code) {
        if (code < 0) {
            return "1/" + Integer.toString(-code);
        }
        return Integer.toString(code);
    }

    // Empty or non-numeric text counts as 0.
    private int parseValue(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null && applied) {
            dismissListener.onDismiss(dialog);
        }
    }
}
