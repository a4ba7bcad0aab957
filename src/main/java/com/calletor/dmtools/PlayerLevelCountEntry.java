/*
 * Provides a row with a level field and a count field, and reads both back as whole numbers with
 * fallback defaults. Text changes in either field are forwarded unchanged to an optional outer
 * editTextListener.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlayerLevelCountEntry extends LinearLayout {
	EditText level;
	EditText count;
	
	TextWatcher editTextListener;
	
	public PlayerLevelCountEntry(Context context){
		super(context);
		DefaultSettings(context);
	}
	
	public PlayerLevelCountEntry(Context context, AttributeSet attrs){
		super(context, attrs);
		DefaultSettings(context);
	}
	
	private void DefaultSettings(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.player_level_count_entry, this, true);
		
		// The fields are the layout's second and fourth children, so the layout must keep that
		// order.
		level = (EditText)getChildAt(1);
		count = (EditText)getChildAt(3);
		
		level.addTextChangedListener(playerLevelTextListener);
		count.addTextChangedListener(playerLevelTextListener);
	}
	
	public void setLevel(int i){
		level.setText(Integer.toString(i));
	}
	
	public void setCount(int i){
		count.setText(Integer.toString(i));
	}
	
	public int getLevel(){
		// Text that is not a whole number gives 1, and values are clamped to 1 through 20. For
		// example, "25" reads as 20 and "0" as 1.
		int value = 1;
		try{
			value = Integer.parseInt(level.getText().toString());
			if (value < 1)
				value = 1;
			else if (value > 20)
				value = 20;
		} catch (Exception e){
			
		}
		return value;
	}
	
	public int getCount(){
		// Text that is not a whole number gives 0. Negative numbers are returned as typed.
		int value = 0;
		try{
			value = Integer.parseInt(count.getText().toString());
		} catch (Exception e){
			
		}
		return value;
	}
	
	/**
	 * One watcher serves both fields, so the outer listener must compare the Editable it receives
	 * to tell them apart.
	 */
	public TextWatcher playerLevelTextListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (editTextListener != null){
				editTextListener.beforeTextChanged(s, start, count, after);
			}
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (editTextListener != null){
				editTextListener.onTextChanged(s, start, before, count);
			}
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			if (editTextListener != null){
				editTextListener.afterTextChanged(s);
			}
		}
	};
}
