/*
 * Edits one Action in a dialog: it copies the action into form widgets, lets the user switch
 * between a plain-text form and an advanced form, and writes the form back when Save is pressed.
 * The advanced form holds an attack bonus or a spell DC, up to four damage-dice rows, a damage
 * bonus, a damage type, detail text and nested sub-actions. The caller sets up the dialog before
 * showing it: setActionList, and if wanted setTitleByCode, customDamageSourceMode and
 * dismissListener. onCreateDialog then finds the widgets, attaches the listeners and fills the
 * fields. Sub-actions are edited by opening another instance of this dialog on
 * currentAction.advancedActions and rebuilding the sub-action list when that instance closes.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class ActionEditDialog extends DialogFragment
{
    RadioGroup actionTypeRadioGroup;
    RadioButton simpleRadio;
    RadioButton advancedRadio;
    EditText name;
    EditText simpleText;
    EditText attackBonus;
    EditText spellDC;
    EditText damageBonus;
    EditText advancedText;
    CheckBox attackBonusCheckBox;
    CheckBox spellDCCheckBox;
    CheckBox damageTypeCheckBox;
    Spinner damageTypeSpinner;
    EditText[] dieNumber = new EditText[4];
    EditText[] dieSize = new EditText[4];
    TextView title;
    TextView nameTextView;
    CheckBox damageBonusCheckBox;
    CheckBox advancedTextCheckBox;
    CheckBox subActionsCheckbox;
    LinearLayout simpleLayout;
    LinearLayout advancedLayout;
    LinearLayout subActionsLayout;
    Button subActionButton;
    CheckBox[] diceCheckBox = new CheckBox[4];
    LinearLayout[] diceLayouts = new LinearLayout[4];
    TextView[] dieDTextView = new TextView[4];
    /**
     * Index of the edited action in actionList; -1 means a new action is being created, and
     * saveAction then appends instead of updating.
     */
    int positionInList = -1;
    /**
     * Count of checked damage-dice rows, 0 to 4; diceCheckedListener sets it and showDamageDice
     * uses it to decide which rows are shown.
     */
    int totalDamageDice = 0;
    /**
     * Set in onCreateDialog when no position was given; saveAction then adds currentAction to the
     * list rather than merging it into an existing entry.
     */
    boolean isNewAction = false;
    /**
     * Stays false until onCreateDialog has found every widget, so an earlier call to
     * setFieldsFromCurrentAction does nothing instead of touching null views.
     */
    boolean actionReady = false;
    /**
     * Set by the caller before the dialog is shown; onCreateDialog then calls
     * showCustomDamageSourceOnly after the fields are filled.
     */
    boolean customDamageSourceMode = false;
    /**
     * Held apart from the title view so setTitleByCode can run before the view exists;
     * onCreateDialog copies it into the title.
     */
    String titleString = "New Ability";

    /**
     * List the edited action belongs to. If it is null, Save writes nothing and only closes the
     * dialog.
     */
    List<Action> actionList;
    Action currentAction;

    /**
     * Supplied by the caller and run at the end of onDismiss, after either Save or Cancel.
     */
    DialogInterface.OnDismissListener dismissListener;

    // RadioGroup listener
    public RadioGroup.OnCheckedChangeListener actionTypeChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // The advanced layout is shown only when the advanced button is the checked one; any
            // other id shows the simple layout.
            setAdvancedMode(advancedRadio.getId() == checkedId);
        }
    };

    // Checkbox listeners
    public CompoundButton.OnCheckedChangeListener actionCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Views are matched by id. Attack bonus and spell DC exclude each other: checking one
            // unchecks the other, and that re-enters this listener and disables the other's field.
            if (buttonView.getId() == attackBonusCheckBox.getId())
            {
                attackBonus.setEnabled(isChecked);
                if (isChecked)
                {
                    spellDCCheckBox.setChecked(false);
                }
            }
            else if (buttonView.getId() == spellDCCheckBox.getId())
            {
                spellDC.setEnabled(isChecked);
                if (isChecked)
                {
                    attackBonusCheckBox.setChecked(false);
                }
            }
            else if (buttonView.getId() == damageBonusCheckBox.getId())
            {
                damageBonus.setEnabled(isChecked);
            }
            else if (buttonView.getId() == damageTypeCheckBox.getId())
            {
                damageTypeSpinner.setEnabled(isChecked);
            }
            else if (buttonView.getId() == advancedTextCheckBox.getId())
            {
                advancedText.setEnabled(isChecked);
            }
            else if (buttonView.getId() == subActionsCheckbox.getId())
            {
                // Unchecking hides nothing; it only disables adding sub-actions.
                // saveCurrentFieldsToAction clears the list if the box is still unchecked on Save.
                subActionButton.setEnabled(isChecked);
                subActionsLayout.setEnabled(isChecked);
            }
        }
    };

    // Damage Dice Listeners
    public CompoundButton.OnCheckedChangeListener diceCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Finds which of the four rows fired. Setting i to 5 ends the loop after the match; a
            // box that is not a dice box leaves die at 0.
            int die = 0;
            for (int i = 0; i < 4; i++)
            {
                if (buttonView.getId() == diceCheckBox[i].getId())
                {
                    die = i;
                    i = 5;
                }
            }

            dieNumber[die].setEnabled(isChecked);
            dieDTextView[die].setEnabled(isChecked);
            dieSize[die].setEnabled(isChecked);

            // Previous die checkbox can only change while this one is unchecked
            if (die > 0)
            {
                // Dice can only be removed from the bottom. For example, while row 2 is checked,
                // row 1's box is disabled, so row 1 cannot be unchecked beneath it.
                diceCheckBox[die - 1].setEnabled(!isChecked);
            }

            // Checking row index 2 gives three dice; unchecking it gives two, and showDamageDice
            // then hides the rows after the first empty one.
            if (isChecked)
            {
                totalDamageDice = die + 1;
            }
            else
            {
                totalDamageDice = die;
            }

            showDamageDice();
        }
    };

    // ButtonListener
    public View.OnClickListener subActionButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A null action makes showActionEditDialog use position -1, which creates a new
            // sub-action.
            showActionEditDialog(null);
        }
    };

    // ----------------------------------------------------------------------------- create dialog
    @Override
    public Dialog onCreateDialog(Bundle SavedInstanceState)
    {
        // Build Alert Dialog
        AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity()); // Create Alert Dialog Box, pass it the activity

        // Create view from XML
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog gets the view through setView.
        View view = inflater.inflate(R.layout.action_edit_dialog, null);
        alert_dial.setView(view);

        // Set up internal parts
        title = view.findViewById(R.id.title_textView);
        nameTextView  = view.findViewById(R.id.name_textView);
        simpleRadio = view.findViewById(R.id.simple_radioButton);
        advancedRadio = view.findViewById(R.id.advanced_radioButton);
        actionTypeRadioGroup = view.findViewById(R.id.action_type_radioGroup);
        name = view.findViewById(R.id.name_editText);
        simpleText = view.findViewById(R.id.simple_text_editText);
        attackBonus = view.findViewById(R.id.attack_bonus_editText);
        spellDC = view.findViewById(R.id.spell_dc_editText);
        damageBonus = view.findViewById(R.id.damage_bonus_editText);
        advancedText = view.findViewById(R.id.text_editText);
        damageTypeSpinner = view.findViewById(R.id.damage_type_spinner);
        attackBonusCheckBox = view.findViewById(R.id.attack_bonus_checkBox);
        spellDCCheckBox = view.findViewById(R.id.spell_dc_checkBox);
        damageBonusCheckBox = view.findViewById(R.id.damage_bonus_checkBox);
        advancedTextCheckBox = view.findViewById(R.id.text_checkBox);
        subActionsCheckbox = view.findViewById(R.id.sub_actions_checkBox);
        damageTypeCheckBox = view.findViewById(R.id.damage_type_checkBox);
        simpleLayout = view.findViewById(R.id.simple_layout);
        advancedLayout = view.findViewById(R.id.advanced_layout);
        subActionsLayout = view.findViewById(R.id.sub_action_layout);
        subActionButton = view.findViewById(R.id.new_sub_action_button);

        // The row widgets are found by building resource names; for example, i = 2 gives
        // "damage_dice2_checkBox" and "die_size2_editText".
        for (int i = 0; i < 4; i++) {
            int resID = getResources().getIdentifier("damage_dice" + Integer.toString(i) + "_layout", "id", getActivity().getPackageName());
            diceLayouts[i] = view.findViewById(resID);
            resID = getResources().getIdentifier("damage_dice" + Integer.toString(i) + "_checkBox", "id", getActivity().getPackageName());
            diceCheckBox[i] = view.findViewById(resID);
            resID = getResources().getIdentifier("die_number" + Integer.toString(i) + "_editText", "id", getActivity().getPackageName());
            dieNumber[i] = view.findViewById(resID);
            resID = getResources().getIdentifier("die_size" + Integer.toString(i) + "_editText", "id", getActivity().getPackageName());
            dieSize[i] = view.findViewById(resID);
            resID = getResources().getIdentifier("die_d" + Integer.toString(i) + "_textView", "id", getActivity().getPackageName());
            dieDTextView[i] = view.findViewById(resID);
        }

        // Set listeneres
        simpleRadio.setChecked(true);
        actionTypeRadioGroup.setOnCheckedChangeListener(actionTypeChangeListener);
        attackBonusCheckBox.setOnCheckedChangeListener(actionCheckBoxChangeListener);
        spellDCCheckBox.setOnCheckedChangeListener(actionCheckBoxChangeListener);
        diceCheckBox[0].setOnCheckedChangeListener(diceCheckedListener);
        diceCheckBox[1].setOnCheckedChangeListener(diceCheckedListener);
        diceCheckBox[2].setOnCheckedChangeListener(diceCheckedListener);
        diceCheckBox[3].setOnCheckedChangeListener(diceCheckedListener);
        damageBonusCheckBox.setOnCheckedChangeListener(actionCheckBoxChangeListener);
        damageTypeCheckBox.setOnCheckedChangeListener(actionCheckBoxChangeListener);
        advancedTextCheckBox.setOnCheckedChangeListener(actionCheckBoxChangeListener);
        subActionsCheckbox.setOnCheckedChangeListener(actionCheckBoxChangeListener);
        subActionButton.setOnClickListener(subActionButtonListener);


        // Set title
        title.setText(titleString);

        // Set fields from current action
        actionReady = true;
        // When an existing entry is edited, currentAction was already built by setActionList. A
        // negative position creates a blank Action. If actionList is null, the fields keep their
        // layout values.
        if (positionInList >= 0 && actionList != null && currentAction != null && positionInList < actionList.size())
        {
            setFieldsFromCurrentAction();
        }
        else if (positionInList < 0 && actionList != null)
        {
            isNewAction = true;
            currentAction = new Action();
            setFieldsFromCurrentAction();
        }

        // Runs after the fields are filled, so the states it forces are not overwritten by the
        // loaded action.
        if (customDamageSourceMode)
        {
            showCustomDamageSourceOnly();
        }

        // Add the buttons
        alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Save is the only path that writes the form back; every other way of closing the
                // dialog leaves actionList unchanged.
                saveAction();
            }
        });

        alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // cancel
            }
        });

        // Create the dialog
        Dialog dialog = alert_dial.create();
        // Keeps the soft keyboard hidden when the dialog first opens, even though the form is full
        // of text fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Opens a nested editor on this action's sub-action list. An action not found in that list
     * gives position -1, so the nested dialog adds a new sub-action. The nested dialog changes
     * currentAction.advancedActions directly, and that list reaches actionList only when this
     * dialog is saved.
     */
    public void showActionEditDialog(Action action)
    {
        // Show edit text dialog
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ActionEditDialog actionDialog = new ActionEditDialog();
        int position = -1;
        if (action != null)
        {
            if (currentAction.advancedActions != null && currentAction.advancedActions.contains(action))
            {
                position = currentAction.advancedActions.indexOf(action);
            }
        }
        actionDialog.setActionList(currentAction.advancedActions, position);
        // Code 4 gives the title "New Sub-Action" or "Edit Sub-Action".
        actionDialog.setTitleByCode(4, position == -1); // sub-action
        actionDialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Rebuilds the entries after the nested dialog closes, so added or edited
                // sub-actions appear.
                setSubActions();
            }
        };
        actionDialog.show(fm, "sub_action_edit_dialog");
    }

    /**
     * Besides swapping the two layouts, it resizes the name label: 130 dp in advanced mode and 100
     * dp in simple mode. Both are converted to pixels with the display density; at density 2.0,
     * 130 dp becomes 260 px.
     */
    public void setAdvancedMode(boolean advancedMode)
    {
        if (advancedMode)
        {
            simpleLayout.setVisibility(View.GONE);
            advancedLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)nameTextView.getLayoutParams();
            int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
            params.width = width;
            nameTextView.setLayoutParams(params);
        }
        else
        {
            simpleLayout.setVisibility(View.VISIBLE);
            advancedLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)nameTextView.getLayoutParams();
            int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            params.width = width;
            nameTextView.setLayoutParams(params);
        }
    }

    /**
     * Makes the rows match totalDamageDice. Rows below the count are shown and checked, the row at
     * the count is shown unchecked so another die can be added, and later rows are hidden and
     * unchecked. For example, a count of 2 gives rows 0 and 1 checked, row 2 empty and row 3
     * hidden. Counts outside 0 to 4 change nothing.
     */
    public void showDamageDice()
    {
        if (totalDamageDice >= 0 && totalDamageDice <= 4)
        {
            // Checking a row below re-enters diceCheckedListener, which resets totalDamageDice to
            // that row, so the count to show is held here.
            int shownDice = totalDamageDice;
            for (int i = 0; i < 4; i++)
            {
                if (i < shownDice)
                {
                    diceLayouts[i].setVisibility(View.VISIBLE);
                    // A box is set only when its state differs, so the nested listener calls end
                    // once the rows already match.
                    if (!diceCheckBox[i].isChecked())
                    {
                        diceCheckBox[i].setChecked(true);
                    }
                }
                else if (i == shownDice)
                {
                    diceLayouts[i].setVisibility(View.VISIBLE);
                    if (diceCheckBox[i].isChecked())
                    {
                        diceCheckBox[i].setChecked(false);
                    }
                }
                else
                {
                    diceLayouts[i].setVisibility(View.GONE);
                    if (diceCheckBox[i].isChecked())
                    {
                        diceCheckBox[i].setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds one ActionEditorEntry per sub-action. Each menu listener captures its own index,
     * and every change rebuilds the list so the captured indexes stay current.
     */
    public void setSubActions()
    {
        subActionsLayout.removeAllViews();
        for (int i = 0; i < currentAction.advancedActions.size(); i++)
        {
            ActionEditorEntry entry = new ActionEditorEntry(getActivity());
            entry.setAction(currentAction.advancedActions.get(i));
            final int position = i;

            entry.popupMenuListener = new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Item ids 1, 2 and 3 match the menu that ActionEditorEntry builds.
                    if (item.getItemId() == 1)
                    {
                        // Edit
                        showActionEditDialog(currentAction.advancedActions.get(position));
                    }
                    else if (item.getItemId() == 2)
                    {
                        // Duplicate
                        Action duplicate = new Action(currentAction.advancedActions.get(position));
                        // The duplicate is appended to the end of the list, not placed next to its
                        // source.
                        currentAction.advancedActions.add(duplicate);
                        setSubActions();
                    }
                    else if (item.getItemId() == 3)
                    {
                        // Show remove dialog
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        final SimpleTextDialog textDialog = new SimpleTextDialog();
                        textDialog.textHeader = "Remove Action?";
                        textDialog.positiveButtonText = "Remove";

                        // SimpleTextDialog runs this listener only after its Remove button, so
                        // cancel or back keeps the sub-action.
                        textDialog.dismissListener = new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                // This is the int overload, so it removes by index.
                                currentAction.advancedActions.remove(position);
                                setSubActions();
                            }
                        };

                        textDialog.show(fm, "remove_dialog");

                    }

                    // The entry's own menu handler ignores this value and reports the click as
                    // handled.
                    return false;
                }
            };

            subActionsLayout.addView(entry);
        }
    }

    /**
     * Codes 1 to 5 choose a label and any other code gives "Ability"; for example, (2, false)
     * gives "Edit Reaction". The title view is updated at once only if the dialog has already been
     * built.
     */
    public void setTitleByCode(int code, boolean isNew)
    {
        if (isNew)
        {
            titleString = "New ";
        }
        else
        {
            titleString = "Edit ";
        }

        if (code == 1)
        {
            titleString += "Action";
        }
        else  if (code == 2)
        {
            titleString += "Reaction";
        }
        else  if (code == 3)
        {
            titleString += "Legendary";
        }
        else  if (code == 4)
        {
            titleString += "Sub-Action";
        }
        else  if (code == 5)
        {
            titleString += "Damage Source";
        }
        else
        {
            titleString += "Ability";
        }

        if (title != null)
        {
            title.setText(titleString);
        }
    }

    /**
     * Builds currentAction from the list entry only when the position is in range. Otherwise
     * currentAction stays as it was, and onCreateDialog creates a blank one for a negative
     * position. The list size is read only when the position is zero or more.
     */
    public void setActionList(List<Action> actions, int position)
    {
        actionList = actions;
        positionInList = position;
        if (positionInList >= 0 && positionInList < actionList.size())
        {
            currentAction = new Action(actionList.get(positionInList));
        }
    }

    /**
     * Forces the advanced form and hides the attack, DC, detail-text and sub-action controls.
     * Name, dice, damage bonus and damage type stay visible. Row 0 is checked and made
     * unclickable, so at least one damage die is always present.
     */
    public void showCustomDamageSourceOnly()
    {
        advancedRadio.setChecked(true);
        actionTypeRadioGroup.setVisibility(View.GONE);
        attackBonus.setVisibility(View.GONE);
        spellDC.setVisibility(View.GONE);
        advancedText.setVisibility(View.GONE);
        attackBonusCheckBox.setVisibility(View.GONE);
        spellDCCheckBox.setVisibility(View.GONE);
        advancedTextCheckBox.setVisibility(View.GONE);
        subActionsCheckbox.setVisibility(View.GONE);
        subActionsLayout.setVisibility(View.GONE);
        subActionButton.setVisibility(View.GONE);
        diceCheckBox[0].setChecked(true);
        diceCheckBox[0].setClickable(false);
    }

    /**
     * Display type DISPLAY_NONE selects the simple form and any other type selects the advanced
     * form. Only DISPLAY_DEFAULT fills an attack bonus or a DC from mainBonus.
     */
    public void setFieldsFromCurrentAction()
    {
        if(actionReady)
        {
            if (currentAction.displayType == Action.DISPLAY_NONE) // simple display
            {
                simpleRadio.setChecked(true);
            }
            else
            {
                advancedRadio.setChecked(true);
            }

            name.setText(currentAction.name);
            // The simple text field gets the generated description even for advanced actions, so
            // switching forms shows readable text.
            simpleText.setText(currentAction.getActionAsTextWithoutName());

            if (currentAction.displayType == Action.DISPLAY_DEFAULT) // attack / spell display
            {
                // Determine if this is a spell DC
                if (currentAction.type == Action.TYPE_DC)
                {
                    spellDCCheckBox.setChecked(true);
                    spellDC.setText(Integer.toString(currentAction.mainBonus));
                    attackBonus.setText("0");
                }
                else
                {
                    attackBonusCheckBox.setChecked(true);
                    attackBonus.setText(Integer.toString(currentAction.mainBonus));
                    spellDC.setText("0");
                }
            }
            else
            {
                attackBonusCheckBox.setChecked(false);
                spellDCCheckBox.setChecked(false);
                attackBonus.setText("0");
                spellDC.setText("0");
            }

            // Only the first four dice can be shown. An action with six dice loads four rows, and
            // Save then rebuilds the dice from those four.
            totalDamageDice = currentAction.dice.size();
            if (totalDamageDice > 4)
            {
                totalDamageDice = 4;
            }

            for (int i = 0; i < 4; i++)
            {
                if (i < totalDamageDice)
                {
                    dieNumber[i].setText(Integer.toString(currentAction.dice.getDieNumber(i)));
                    dieSize[i].setText(Integer.toString(currentAction.dice.getDieSize(i)));
                }
                else
                {
                    // Unused rows get 1 and 6 so a newly checked row starts with a usable die.
                    dieNumber[i].setText("1");
                    dieSize[i].setText("6");
                }
            }
            // Called after the row texts are set, so the checked rows show the loaded values.
            showDamageDice();

            // The box is checked only for a nonzero bonus; 0 leaves the box unchecked and the
            // field disabled.
            damageBonusCheckBox.setChecked(currentAction.damageBonus != 0);
            damageBonus.setText(Integer.toString(currentAction.damageBonus));

            // Stored damage types are offset by 10 from the spinner position, and 0 means no type.
            if (currentAction.damageType >= 10)
            {
                damageTypeCheckBox.setChecked(true);
                // For example, a stored type of 13 selects spinner position 3.
                damageTypeSpinner.setSelection(currentAction.damageType - 10);
                damageTypeSpinner.setEnabled(true);
            }
            else
            {
                damageTypeCheckBox.setChecked(false);
                damageTypeSpinner.setSelection(0);
                damageTypeSpinner.setEnabled(false);
            }

            // Empty details leave the text box unchecked.
            advancedTextCheckBox.setChecked(currentAction.details.length() > 0);
            advancedText.setText(currentAction.details);

            subActionsCheckbox.setChecked(currentAction.advancedActions.size() > 0);
            setSubActions();
        }
    }

    /**
     * Simple mode stores only the name, display type and details, and keeps the action's dice,
     * bonuses and sub-actions as they were. Advanced mode sets the display type from the attack
     * and DC boxes, with DISPLAY_DAMAGE_ONLY when neither is checked. Any text that cannot be
     * parsed stores 0.
     */
    public void saveCurrentFieldsToAction()
    {
        // Simple
        currentAction.name = name.getText().toString();
        if (actionTypeRadioGroup.getCheckedRadioButtonId() == simpleRadio.getId())
        {
            currentAction.displayType = Action.DISPLAY_NONE;
            currentAction.details = simpleText.getText().toString();
        }

        // Advanced
        else
        {
            // Attack/spell
            if (attackBonusCheckBox.isChecked())
            {
                currentAction.displayType = Action.DISPLAY_DEFAULT;
                currentAction.type = Action.TYPE_ATTACK;

                int bonus = 0;
                try
                {
                    bonus = Integer.parseInt(attackBonus.getText().toString());
                }
                catch (Exception e)
                {}
                currentAction.mainBonus = bonus;
            }
            else if (spellDCCheckBox.isChecked())
            {
                currentAction.displayType = Action.DISPLAY_DEFAULT;
                currentAction.type = Action.TYPE_DC;

                int bonus = 0;
                try
                {
                    bonus = Integer.parseInt(spellDC.getText().toString());
                }
                catch (Exception e)
                {}
                currentAction.mainBonus = bonus;

            }
            else
            {
                currentAction.displayType = Action.DISPLAY_DAMAGE_ONLY;
            }

            // Damage
            int diceCount = 0;
            // A new dice array replaces the old one and holds only the checked rows, in order from
            // top to bottom.
            DiceArray diceArray = new DiceArray();
            for (int i = 0; i < 4; i++)
            {
                if (diceCheckBox[i].isChecked())
                {
                    diceCount++;

                    int number = 0;
                    int size = 0;
                    try
                    {
                        // The number is kept if the size fails to parse. For example, "2" and an
                        // empty size give a die of 2 with size 0.
                        number = Integer.parseInt(dieNumber[i].getText().toString());
                        size = Integer.parseInt(dieSize[i].getText().toString());
                    }
                    catch (Exception e)
                    {}

                    diceArray.addDie(number, size);
                }
            }

            currentAction.dice = diceArray;

            int damage = 0;
            if (damageBonusCheckBox.isChecked())
            {
                try
                {
                    damage = Integer.parseInt(damageBonus.getText().toString());
                }
                catch (Exception e)
                {}
            }
            currentAction.damageBonus = damage;

            int type = 0;
            if (damageTypeCheckBox.isChecked())
            {
                // The inverse of the load step: spinner position 3 is stored as 13, and an
                // unchecked box stores 0.
                type = damageTypeSpinner.getSelectedItemPosition() + 10;
            }
            currentAction.damageType = type;

            String text = "";
            if (advancedTextCheckBox.isChecked())
            {
                text = advancedText.getText().toString();
            }
            currentAction.details = text;

            if (!subActionsCheckbox.isChecked())
            {
                // Unchecking the box and then saving drops every sub-action, including any added
                // in this session.
                currentAction.advancedActions.clear();
            }
        }
    }

    /**
     * A new action is appended as is. An existing one is merged into the object already in the
     * list through updateActionWithAction, so that object stays in place rather than being
     * replaced.
     */
    public void saveAction()
    {
        if (actionList != null)
        {
            saveCurrentFieldsToAction();

            if (isNewAction)
            {
                actionList.add(currentAction);
            }
            else
            {
                actionList.get(positionInList).updateActionWithAction(currentAction);
            }
        }

        // The dismiss leads to onDismiss, which runs the caller's dismissListener.
        dismiss();
    }

    /**
     * Hides the keyboard through the activity's decor window token, then runs dismissListener. It
     * does this on Save, on Cancel and on back; a parent dialog relies on it to refresh its
     * sub-action list.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        MainActivity main = ((MainActivity)getActivity());
        if (main != null)
        {
            InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(main.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (dismissListener != null)
        {
            dismissListener.onDismiss(dialog);
        }
    }
}
