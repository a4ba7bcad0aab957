/*
 * Lets the user edit either a monster's six saving-throw entries or its eighteen skill entries,
 * each as a proficiency flag plus an integer bonus. The caller sets the package-visible fields
 * monster, saves and update before the dialog is created. onCreateDialog copies the monster's
 * values into the working arrays proficiency and bonus, and list rows edit those arrays through
 * listeners keyed by each row's tag. Save copies the arrays back to the monster and refreshes
 * update; Cancel leaves the monster untouched.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbilityBonusDialog extends DialogFragment {

	/**
	 * header and name are relabelled only in saves mode; skills mode keeps the layout's own text.
	 */
	TextView header, name;
	/**
	 * Chooses the mode: true edits the six abilities, false edits the eighteen skills.
	 */
	boolean saves = false;
	List<String> abilityList = new ArrayList<String>();
	ListView abilityListView;
	/**
	 * Sized for the eighteen skills; in saves mode only indexes 0 to 5 are read or written, and
	 * index i lines up with row i of abilityList.
	 */
	boolean[] proficiency = new boolean[18];
	int[] bonus = new int[18];
	Monster monster;
	/**
	 * Optional view that gets the monster's refreshed saves or skills text after a save.
	 */
	TextView update;

	String[] skills = { "Acrobatics", "Animal Handling", "Arcana",
			"Athletics", "Deception", "History", "Insight", "Intimidation",
			"Investigation", "Medicine", "Nature", "Perception",
			"Performance", "Persuasion", "Religion", "Sleight of Hand",
			"Stealth", "Survival", };
	String[] abilities = { "Strength", "Dexterity", "Constitution",
			"Intelligence", "Wisdom", "Charisma" };

	public Dialog onCreateDialog(Bundle SavedInstanceState) {
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(
				new ContextThemeWrapper(this.getActivity(), R.style.Theme_Resize));
		View view = this.getActivity().getLayoutInflater().inflate(R.layout.ability_bonus_dialog, null);
		alert_dial.setView(view);

		header = (TextView) view.findViewById(R.id.ability_bonus_header_textView);
		name = (TextView) view.findViewById(R.id.name_textView);
		abilityListView = (ListView) view.findViewById(R.id.ability_bonus_listView);

		// abilityList is a field, so it is emptied first; if the dialog is created again, the
		// names would otherwise be appended a second time.
		abilityList.clear();

		if (saves) {
			header.setText("Edit Abilities");
			name.setText("Ability");
			abilityList.addAll(Arrays.asList(abilities));
			if (monster != null) {
				// Indexes 0 to 5 follow the order of the abilities array, so the monster's save
				// arrays must use that order too.
				for (int i = 0; i < 6; i++) {
					proficiency[i] = monster.saveProficiency[i];
					bonus[i] = monster.saveBonus[i];
				}
			}
		} else {
			abilityList.addAll(Arrays.asList(skills));
			if (monster != null) {
				// Index i matches skills[i], so the monster's skill arrays must follow the same
				// alphabetical order.
				for (int i = 0; i < 18; i++) {
					proficiency[i] = monster.skillProficiency[i];
					bonus[i] = monster.skillBonus[i];
				}
			}

		}
		abilityListView.setAdapter(new AbilityBonusAdapter(getActivity(), abilityList));

		alert_dial.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveAbility();
			}
		});

		alert_dial.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		Dialog dialog = alert_dial.create();
		dialog.show();

		// let the EditTexts in the list receive focus and the soft keyboard
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The keyboard starts hidden and opens only when a bonus field is tapped.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		return dialog;
	}

	/**
	 * Writes the working arrays back to the monster. With no monster, nothing is saved and update
	 * is not refreshed.
	 */
	public void saveAbility() {
		if (monster != null) {

			if (saves) {
				for (int i = 0; i < 6; i++) {
					monster.saveProficiency[i] = proficiency[i];
					monster.saveBonus[i] = bonus[i];
				}
				if (update != null) {
					update.setText(monster.getSavesText());
				}
			} else {
				for (int i = 0; i < 18; i++) {
					monster.skillProficiency[i] = proficiency[i];
					monster.skillBonus[i] = bonus[i];
				}
				if (update != null) {
					update.setText(monster.getSkillsText());
				}
			}
		}
	}

	public class AbilityBonusAdapter extends ArrayAdapter<String> {

		public AbilityBonusAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final AbilityBonusListEntry entry1;

			// Listeners are attached only when a row view is first built; a recycled view keeps
			// its listeners, which read the row's current tag.
			if (convertView == null) {
				entry1 = new AbilityBonusListEntry(parent.getContext());

				entry1.proficient
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {
								// The tag holds the position this view now shows, so a recycled
								// view writes into the right slot.
								proficiency[(Integer) entry1.getTag()] = isChecked;
							}
						});

				entry1.bonus.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						int bonusInt = 0;
						try {
							// Empty or non-numeric text, such as a lone "-", leaves bonusInt at 0,
							// so clearing the field stores a bonus of 0.
							bonusInt = Integer.valueOf(s.toString());
						} catch (Exception e) {
						}

						bonus[(Integer) entry1.getTag()] = bonusInt;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

			} else {
				entry1 = (AbilityBonusListEntry) convertView;
			}

			// The tag must be set before setProficient and setBonus. Those calls can fire the
			// listeners above, which then write the same values back to this position and not to
			// the one the view showed before.
			entry1.setTag(position);

			String entry = getItem(position);
			entry1.setName(entry);

			entry1.setProficient(proficiency[position]);

			entry1.setBonus(bonus[position]);

			return entry1;
		}
	}
}
