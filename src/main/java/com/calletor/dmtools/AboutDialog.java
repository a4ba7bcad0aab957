/*
 * Builds the About dialog. It shows the installed version name with a "v" prefix, and appends "
 * Premium" when the DataManager's AD_FREE_VERSION flag is set. Its review button passes the user
 * to MainActivity.openPlayStoreReview.
 */
package com.calletor.dmtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutDialog extends DialogFragment {

	/**
	 * Must be set before the dialog is created, because onCreateDialog reads
	 * manager.AD_FREE_VERSION.
	 */
	DataManager manager;
	TextView[] about_textView = new TextView[4];
	String versionNumber = "";
	Button review_button;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder alert_dial = new AlertDialog.Builder(this.getActivity());
		View view = this.getActivity().getLayoutInflater().inflate(R.layout.about_dialog, null);
		alert_dial.setView(view);

		// The host activity must be a MainActivity or this cast fails; the review listener casts
		// it the same way.
		MainActivity main = (MainActivity) this.getActivity();

		about_textView[0] = (TextView) view.findViewById(R.id.about_title_textView);
		about_textView[1] = (TextView) view.findViewById(R.id.about_version_textview);
	    about_textView[2] = (TextView) view.findViewById(R.id.about_me_textview);
		about_textView[3] = (TextView) view.findViewById(R.id.about_review_textview);
		review_button = (Button) view.findViewById(R.id.about_review_button);
		review_button.setOnClickListener(reviewClickListener);
		
		try {
			// If the package lookup throws, versionNumber keeps its earlier value, which starts as
			// the empty string, and the premium suffix is not added.
			PackageInfo pInfo = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
			versionNumber = "v" + pInfo.versionName;
			if(manager.AD_FREE_VERSION)
				versionNumber += "  Premium";
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		about_textView[1].setText(versionNumber);

		alert_dial.setPositiveButton("Done",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
								 int whichButton) {
					cancelDialog();
				}
			} );


		return alert_dial.create();
	}

	private void cancelDialog() {
	}
	
	View.OnClickListener reviewClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			MainActivity main = (MainActivity) getActivity();
			main.openPlayStoreReview();
		}
	};
}
