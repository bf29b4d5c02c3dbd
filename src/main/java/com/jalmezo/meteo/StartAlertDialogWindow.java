/*
 * Builds the disclaimer dialog that MainActivity shows on first launch. Continue only closes the
 * dialog, while Quit finishes the host activity.
 */
package com.jalmezo.meteo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class StartAlertDialogWindow  extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		DialogInterface.OnClickListener ButtonExit = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Finishes whichever activity hosts this fragment; here that is MainActivity.
				getActivity().finish();
			}
		};
		DialogInterface.OnClickListener ButtonContinue = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		};

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
		adb.setMessage(
		"This application attemts to provide you with the marine weather forecast. "+
		"However, developers do not guarantee the adequacy of the provided data. "+
		"Developers are not responsible for the consequences of decisions, which would be made "+
		"on the base of provided data. I read the message, understood it and agree "+
		"to use the weather forecast data at my own risk");
		// Continue goes in the negative slot and Quit in the positive slot, so Quit appears where
		// the platform places its positive button.
		adb.setNegativeButton( "Continue", ButtonContinue);
		adb.setPositiveButton("Quit", ButtonExit);
		adb.setTitle("Confirmation!");
		adb.setIcon(R.drawable.ic_stat_alert_warning);

		return adb.create();
		}
	}
