/*
 * Lists the names of the campaigns in the DataManager the caller assigns to manager, letting the
 * user pick one or delete one. Tapping a row makes that position the current campaign and
 * dismisses; each row's delete view carries its row position as a tag and opens a confirmation
 * SimpleTextDialog. On confirmation the campaign at that position is removed from both the manager
 * and campaign_names, which keeps the two lists index-aligned. Without a manager the list is
 * empty.
 */
package com.calletor.dmtools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectCampaignDialog extends DialogFragment
{
	ListView campaign_listView;
	List<String> campaign_names;
	
	CustomAdapter campaignAdapter;
	
	DialogInterface.OnDismissListener dismissListener;
	DataManager manager;
	
	private AdapterView.OnItemClickListener campaignSelectedListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// The list position serves as the campaign index, which holds because campaign_names
			// is built in campaignList order.
			manager.setCurrentCampaignAtPosition(position);
			dismiss();
		}
	};
	
	private View.OnClickListener deleteCampaignClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag is set in getView and holds the row position boxed as an Integer.
			int position = (Integer)v.getTag();
			showConfirmDeleteCampaignDialog(position);
		}
	};
	
	@Override
	public Dialog onCreateDialog(Bundle SavedInstanceState)
	{
		AlertDialog.Builder alert_dial = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.select_campaign_dialog, null);
		alert_dial.setView(view);
		
		campaign_listView = (ListView)view.findViewById(R.id.campaign_listView);
		
		campaign_names = new ArrayList<String>();
		if (manager != null)
			for (int i = 0; i < manager.campaignList.size(); i++)
				campaign_names.add(manager.campaignList.get(i).name);
		
		campaignAdapter = new CustomAdapter(getActivity(), R.layout.custom_list_item, R.id.text1, campaign_names);
		campaign_listView.setAdapter(campaignAdapter);
		campaign_listView.setOnItemClickListener(campaignSelectedListener);
		
		return alert_dial.create();
	}
	
	public void showConfirmDeleteCampaignDialog(final int position)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		SimpleTextDialog textDialog = new SimpleTextDialog();
		
		textDialog.textHeader = "Delete " + campaign_names.get(position) + "?";
		textDialog.positiveButtonText = "Delete";
		
		// SimpleTextDialog calls this only after its Delete button is pressed; Cancel or Back deletes
		// nothing.
		textDialog.dismissListener = new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Removal uses the position captured when the confirmation opened; the same index
				// is dropped from the manager and from the adapter's list, then the list redraws.
				manager.deleteCampaignAtPosition(position);
				campaign_names.remove(position);
				campaignAdapter.notifyDataSetChanged();
			}
		};
		
		textDialog.show(fm, "mark_dead_dialog");
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Passed on for every dismissal, including the one that follows picking a campaign.
		if (dismissListener != null)
			dismissListener.onDismiss(dialog);
	}
	
	private class CustomAdapter extends ArrayAdapter<String>
	{
		int textField;
		
		public CustomAdapter(Context context, int resource, List<String> objects)
		{
			super(context, resource, objects);
		}
		
		public CustomAdapter(Context context, int resource, int textFieldResourceId, List<String> objects)
		{
			super(context, resource, textFieldResourceId, objects);
			textField = textFieldResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// super.getView inflates or reuses custom_list_item and fills the text1 view with the
			// campaign name.
			View v = super.getView(position, convertView, parent);
			
			Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			TextView textView = (TextView)v.findViewById(textField);
			TextView delButton = (TextView)v.findViewById(R.id.delete1);
			
			textView.setTypeface(tf);
			delButton.setTypeface(tf);
			// The tag and listener are set on every call because recycled rows can show a
			// different position each time.
			delButton.setTag(position);
			delButton.setOnClickListener(deleteCampaignClickListener);
			
			return v;
		}
	}
}
