/*
 * Displays one list row: a name label, a proficiency checkbox and an integer bonus field, built
 * from the ability_bonus_list_entry layout. The setters fill the row for display, and the getters
 * read back what the user has entered.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbilityBonusListEntry extends LinearLayout{

	TextView name;
	CheckBox proficient;
	EditText bonus;
	LinearLayout entry;
		
	public AbilityBonusListEntry(Context context) {
		super(context);
		DefaultSettings(context);
	}
	
	public AbilityBonusListEntry(Context context, AttributeSet attrs){
		super(context, attrs);
		DefaultSettings(context);
	}
	
	/**
	 * The inflated layout's first child must be a LinearLayout whose children 0, 1 and 2 are the
	 * name TextView, the CheckBox and the EditText; reordering the XML breaks these casts.
	 */
	private void DefaultSettings(Context context){
		setOrientation(LinearLayout.HORIZONTAL);
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.ability_bonus_list_entry, this, true);
	    
	    entry = (LinearLayout) getChildAt(0);
	    name = (TextView) entry.getChildAt(0);
	    proficient = (CheckBox) entry.getChildAt(1);
	    bonus = (EditText) entry.getChildAt(2);
	}
	
	public void setName(String newName){
		name.setText(newName);
	}
	
	public void setProficient(boolean prof){
		proficient.setChecked(prof);
	}
	
	public void setBonus(int newBonus){
		bonus.setText(Integer.toString(newBonus));
	}
	
	public String getName(){
		return name.getText().toString();
	}
	
	public boolean isProficient(){
		return proficient.isChecked();
	}
	
	/**
	 * Returns 0 when the field is empty or does not parse, for example "+" or "abc".
	 */
	public int getBonus(){
		int bon = 0;
		try{
			bon = Integer.parseInt(bonus.getText().toString());
		}catch(Exception e){}
		return bon;
	}
}
