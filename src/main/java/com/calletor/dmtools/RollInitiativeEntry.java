/*
 * Builds one row of an initiative-rolling form: a name, an "Init: (±n)" label, an editable
 * initiative number and four check boxes, inflated from a layout and found by child position.
 * setMonster or setPlayer fills the labels, and the caller reads the result back with
 * getInitiative and getAdvantageCode. One shared listener and setIsGrouped keep the enabled states
 * consistent: initiative and autoroll need include checked and the row ungrouped, and advantage
 * and disadvantage also need autoroll. Advantage and disadvantage exclude each other.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RollInitiativeEntry extends LinearLayout
{
	TextView name, initiativeModifer;
	EditText initiative;
	CheckBox include, autoroll, advantage, disadvantage;
	
	LinearLayout top, placeholder, bottom;
	/**
	 * Read by both setIsGrouped and the listener; a grouped row keeps its input boxes disabled,
	 * while include itself is never disabled here.
	 */
	boolean isGrouped = false;
	Monster monster;
	
	public RollInitiativeEntry(Context context)
	{
		super(context);
		DefaultSettings(context);
	}
	
	public RollInitiativeEntry(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		DefaultSettings(context);
	}
	
	private void DefaultSettings(Context context)
	{
		setOrientation(VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.roll_initiative_entry, this, true);
		
		setBackgroundResource(R.drawable.background_border);
		
		// These casts rely on the layout's child order: top holds a placeholder wrapping the name,
		// then the modifier label, then the initiative box; bottom holds include, autoroll,
		// advantage and disadvantage in that order. Reordering the layout makes the casts fail.
		top = (LinearLayout)getChildAt(0);
		bottom = (LinearLayout)getChildAt(1);
		
		placeholder = (LinearLayout)top.getChildAt(0);
		name = (TextView)placeholder.getChildAt(0);
		initiativeModifer = (TextView)top.getChildAt(1);
		
		initiative = (EditText)top.getChildAt(2);
		
		include = (CheckBox)bottom.getChildAt(0);
		autoroll = (CheckBox)bottom.getChildAt(1);
		advantage = (CheckBox)bottom.getChildAt(2);
		disadvantage = (CheckBox)bottom.getChildAt(3);
		
		// The listener field is already set at this point, because instance field initializers run
		// before the constructor body calls this method.
		include.setOnCheckedChangeListener(rollCheckChangeListener);
		autoroll.setOnCheckedChangeListener(rollCheckChangeListener);
		advantage.setOnCheckedChangeListener(rollCheckChangeListener);
		disadvantage.setOnCheckedChangeListener(rollCheckChangeListener);
	}
	
	public void setName(String name)
	{
		this.name.setText(name);
	}
	
	public void setInitiative(int number)
	{
		initiative.setText(Integer.toString(number));
	}
	
	public void setInclude(boolean check)
	{
		include.setChecked(check);
	}
	
	public void setAutoroll(boolean check)
	{
		autoroll.setChecked(check);
	}
	
	public void setIsGrouped(boolean grouped)
	{
		isGrouped = grouped;
		
		initiative.setEnabled(!grouped && include.isChecked());
		autoroll.setEnabled(!grouped && include.isChecked());
		advantage.setEnabled(!grouped && include.isChecked() && autoroll.isChecked());
		disadvantage.setEnabled(!grouped && include.isChecked() && autoroll.isChecked());
	}
	
	public void setInitiativeModifier(int modifier)
	{
		// A sign is always shown: 2 gives "Init: (+2)", 0 gives "Init: (+0)", and -1 gives "Init:
		// (-1)" from toString's own minus.
		String mod = "Init: (";
		if (modifier >= 0)
			mod += "+";
		mod += Integer.toString(modifier) + ")";
		initiativeModifer.setText(mod);
	}
	
	public int getInitiative()
	{
		int x = 0;
		try
		{
			x = Integer.parseInt(initiative.getText().toString());
		}
		catch(Exception e)
		{
			// non-numeric input counts as zero
		}
		
		return x;
	}
	
	public int getAdvantageCode()
	{
		// Advantage wins if both are checked, though the listener unchecks one of them; neither
		// checked gives 0.
		return (advantage.isChecked()) ? 1 : (disadvantage.isChecked()) ? -1 : 0;
	}
	
	public void setMonster(Monster monster)
	{
		this.monster = monster;
		
		setName(monster.name);
		setInitiativeModifier(monster.initiativeModifier);
	}
	
	public void setPlayer(Player player)
	{
		// setMonster accepts the player directly, so Player is a Monster; setting include
		// afterwards runs the listener and refreshes the enabled states.
		setMonster(player);
		setInclude(player.enabled);
	}
	
	public CompoundButton.OnCheckedChangeListener rollCheckChangeListener = new CompoundButton.OnCheckedChangeListener()
	{	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// One listener serves all four boxes and tells them apart by view id.
			if (buttonView.getId() == include.getId())
			{
				autoroll.setEnabled(isChecked && !isGrouped);
				advantage.setEnabled(isChecked && !isGrouped && autoroll.isChecked());
				disadvantage.setEnabled(isChecked && !isGrouped && autoroll.isChecked());
				
				initiative.setEnabled(isChecked && !isGrouped);
			}
			else if (buttonView.getId() == autoroll.getId())
			{
				advantage.setEnabled(isChecked);
				disadvantage.setEnabled(isChecked);
				
				// Turning autoroll off also clears both boxes, so getAdvantageCode then returns 0.
				if (!isChecked)
				{
					advantage.setChecked(false);
					disadvantage.setChecked(false);
				}
			}
			else if (isChecked)
			{
				// Checking one of the pair unchecks the other; that setChecked(false) re-enters
				// this listener with isChecked false and does nothing more.
				if (buttonView.getId() == advantage.getId() && disadvantage.isChecked())
					disadvantage.setChecked(false);
				else if (buttonView.getId() == disadvantage.getId() && advantage.isChecked())
					advantage.setChecked(false);
			}
		}
	};
}
