/*
 * A horizontal row showing one attack: its name, its attack bonus or save DC, its damage text and
 * a roll button. setTextWithAction fills all three labels from an Action. The roll button forwards
 * its click to rollButtonClickListener, which is read at click time, so it may be assigned after
 * construction.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EntryAttack extends LinearLayout {

	TextView name, attack, damage;
	ImageButton roll;
	boolean spell = false;
		
	public EntryAttack(Context context) {
		super(context);
		DefaultSettings(context);
	}
	
	public EntryAttack(Context context, AttributeSet attrs) {
		super(context, attrs);
		DefaultSettings(context);
	}
	
	private void DefaultSettings(Context context) {
		
		this.setOrientation(HORIZONTAL);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The four children are taken by index in layout order: name, attack, damage, then the
		// roll button.
		inflater.inflate(R.layout.entry_attack, this, true);
		
		//create labels
		name = (TextView) this.getChildAt(0);
		attack = (TextView) this.getChildAt(1);
		damage = (TextView) this.getChildAt(2);
		
		//create roll button
		roll = (ImageButton) this.getChildAt(3);
		roll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rollButtonClickListener != null) {
					rollButtonClickListener.onClick(v);
				}
			}
		});
	}

	public void setName(String text) {
		name.setText(text);
	}
	
	/**
	 * Reads the spell flag, so setSpell must run first. Examples: 5 gives "+5", 0 gives "+0", -2
	 * gives "-2", and with spell set, 13 gives "DC 13".
	 */
	public void setAttack(int bonus) {
		String prefix = "";
    	if (spell) {
    		prefix = "DC ";
    	} else if (bonus >= 0) {
    		prefix = "+";
    	}
		attack.setText(prefix + Integer.toString(bonus));
	}
	
	public void setAttackWithAction(Action action) 
    {
		// Only DISPLAY_DEFAULT shows a number, and TYPE_DC is treated as a spell. Any other display
		// type blanks the attack text.
		if (action.displayType == Action.DISPLAY_DEFAULT) 
    	{
    		setSpell(action.type == Action.TYPE_DC);
    		setAttack(action.mainBonus);
    	} else {
    		attack.setText("");
    	}
    }
	
	public void setDamageWithString(String text) {
		damage.setText(text);
	}
	
	public void setSpell(boolean isSpell) {
		spell = isSpell;
	}
	
	public void setTextWithAction(Action action) {
		setName(action.name);
		setAttackWithAction(action);
		setDamageWithString(action.getDamageAsString());
	}

    //click listeners
	View.OnClickListener rollButtonClickListener;
}
