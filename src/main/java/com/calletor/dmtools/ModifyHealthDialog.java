/*
 * Changes an initiative creature's hit points. The user types or steps an amount, picks damage,
 * healing or temporary HP, and can double or halve damage; pressing Done applies it to creature
 * and refreshes the creature's entry. creature must be assigned before the dialog is created,
 * because onCreateDialog reads its health to label the current-HP button. The amount is kept in
 * healthChange, which a text watcher and the plus and minus buttons keep in step with the text
 * box. When the dialog is dismissed, the soft keyboard is hidden and dismissListener, if set, is
 * called.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ModifyHealthDialog extends DialogFragment {
    EditText hp_change_text;
    RadioGroup radioGroupHealth;
    RadioButton radioDamage;
    RadioButton radioHeal;
    RadioButton radioTemp;
    Button hpButton;
    Button hpPlus;
    Button hpMinus;
    CheckBox doubleDamage;
    CheckBox halfDamage;
    LinearLayout modifierLayout;
    TextView hp_text;

    InitiativeCreature creature;

    /**
     * The amount typed or stepped; it is 0 when the text is empty or not a number.
     */
    int healthChange;
    /**
     * Id of the checked radio button; it starts as the damage button.
     */
    int healthSelection;

    DialogInterface.OnDismissListener dismissListener;

    private TextWatcher healthChangeListener = new TextWatcher() {

        // Parses the whole text again on each edit. This handler can only enable the minus button;
        // the button handler is the one that disables it.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                healthChange = Integer.parseInt(s.toString());
            }
            catch (NumberFormatException e) {
                healthChange = 0;
            }
            if (healthChange > 0) {
                hpMinus.setEnabled(true);
            }
        }

        public void beforeTextChanged(CharSequence text, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    private View.OnClickListener healthClickListener = new View.OnClickListener() {

        // Any view other than the plus button counts as minus. The minus button is disabled at 0,
        // so stepping down from 1 stops at 0. Writing the number back to the box fires the text
        // watcher, which parses the same value again; the cursor is then moved to the end.
        public void onClick(View v) {

            int change = -1;

            if (v.getId() == hpPlus.getId()) {
                change = 1;
            }
            healthChange += change;
            if (healthChange <= 0) {
                hpMinus.setEnabled(false);
            }
            else {
                if (!hpMinus.isEnabled()) {
                    hpMinus.setEnabled(true);
                }
            }
            hp_change_text.setText(Integer.toString(healthChange));
            hp_change_text.setSelection(hp_change_text.getText().length());
        }
    };

    private RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int id) {

            // Damage modifiers are usable only while damage is selected. Otherwise the modifier
            // row is dimmed to 30% opacity and its boxes cannot be clicked, though they keep their
            // checked state, which changeHealth ignores outside damage.
            healthSelection = radioGroupHealth.getCheckedRadioButtonId();

            if (radioDamage.getId() == group.getCheckedRadioButtonId()) {
                modifierLayout.setAlpha(1.0f);
                doubleDamage.setClickable(true);
                halfDamage.setClickable(true);
            }
            else {
                modifierLayout.setAlpha((float)0.3);
                doubleDamage.setClickable(false);
                halfDamage.setClickable(false);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener damageModifierChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
            // Keeps double and half damage from both being checked: checking one unchecks the
            // other, and unchecking changes nothing.
            if (checked) {
                if (checkbox.getId() == doubleDamage.getId()) {
                    halfDamage.setChecked(false);
                }
                else {
                    doubleDamage.setChecked(false);
                }
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alert_v = inflater.inflate(R.layout.modify_health_dialog, null);
        alert_dial.setView(alert_v);

        hp_change_text = (EditText) alert_v.findViewById(R.id.health_edit_box);
        radioGroupHealth = (RadioGroup) alert_v.findViewById(R.id.health_radio_group);
        radioDamage = (RadioButton) alert_v.findViewById(R.id.damage_radio);
        radioHeal = (RadioButton) alert_v.findViewById(R.id.heal_radio);
        radioTemp = (RadioButton) alert_v.findViewById(R.id.temphp_radio);
        hpButton = (Button) alert_v.findViewById(R.id.hp_btn);
        hpPlus = (Button) alert_v.findViewById(R.id.health_plus_button);
        hpMinus = (Button) alert_v.findViewById(R.id.health_minus_button);
        doubleDamage = (CheckBox) alert_v.findViewById(R.id.double_damage_checkBox);
        halfDamage = (CheckBox) alert_v.findViewById(R.id.half_damage_checkBox);
        modifierLayout = (LinearLayout) alert_v.findViewById(R.id.damage_modifier_layout);
        hp_text = (TextView) alert_v.findViewById(R.id.hp_text);

        healthSelection = radioDamage.getId();
        healthChange = 0;

        updateCurrentHealthButton();

        // The cursor is moved before the watcher is attached, so this step does not change
        // healthChange.
        hp_change_text.setSelection(hp_change_text.getText().length());

        hp_change_text.addTextChangedListener(healthChangeListener);

        radioGroupHealth.setOnCheckedChangeListener(radioChangeListener);

        hpPlus.setOnClickListener(healthClickListener);

        hpMinus.setOnClickListener(healthClickListener);

        doubleDamage.setOnCheckedChangeListener(damageModifierChangeListener);
        halfDamage.setOnCheckedChangeListener(damageModifierChangeListener);

        // Changes are applied only through Done; closing the dialog any other way leaves the
        // creature as it was.
        alert_dial.setPositiveButton("Done",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        changeHealth();
                    }
                });

        return alert_dial.create();
    }

    private void updateCurrentHealthButton() {
        // When temporary HP is positive, shows health plus temporary HP; for example, 12 health
        // and 5 temporary shows 17.
        if (creature != null && creature.currentTempHP > 0) {
            hpButton.setText(Integer.toString(creature.currentHealth + creature.currentTempHP));
        }
        else {
            hpButton.setText(Integer.toString(creature.currentHealth));
        }
    }

    /**
     * Temporary HP is replaced by the amount, not added to, and this happens even at 0, which
     * clears it. Damage is first doubled, or halved with integer division (7 becomes 3), then
     * taken from temporary HP before health: with 5 temporary and 8 damage, temporary HP drops to
     * 0 and health loses 3. Health stops at 0, and healing stops at the monster's hitPoints. The
     * entry is refreshed in every case.
     */
    private void changeHealth() {
        if(healthSelection == radioTemp.getId()) {
            //Set the amount of temporary health
            if (creature.currentTempHP != healthChange) {
                creature.currentTempHP = healthChange;
            }
        }
        else if (healthChange != 0) {
            if (healthSelection == radioDamage.getId()) {   // Damage
                if (doubleDamage.isChecked()) {
                    healthChange = healthChange * 2;
                }
                else if (halfDamage.isChecked()) {
                    healthChange = healthChange / 2;
                }
                if (creature.currentTempHP == 0) {
                    creature.currentHealth = creature.currentHealth - healthChange;
                }
                else if (creature.currentTempHP >= healthChange) {
                    creature.currentTempHP = creature.currentTempHP - healthChange;
                }
                else {
                    creature.currentHealth = creature.currentHealth - (healthChange - creature.currentTempHP);
                    creature.currentTempHP = 0;
                }
                if (creature.currentHealth < 0) {
                    creature.currentHealth = 0;
                }
            }
            else {  // Heal
                creature.currentHealth = creature.currentHealth + healthChange;
                if (creature.currentHealth > creature.monster.hitPoints) {
                    creature.currentHealth = creature.monster.hitPoints;
                }
            }
        }
        creature.entry.updateHealth(creature.currentHealth);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity returns null once the fragment is detached, so the keyboard is hidden only
        // while the activity is still there.
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
