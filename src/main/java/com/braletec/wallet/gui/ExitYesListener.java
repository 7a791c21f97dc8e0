package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Cancels the contact selection by the user
 * 
 */
final class ExitYesListener implements DialogInterface.OnClickListener {

	/** Reference to the exit click listener that showed the dialog */
	private PhExitClickListener exitListener;

	/**
	 * Construct the listener using the exit click listener object which spawned the dialog
	 * 
	 * @param listener Reference to the launching exit listener object
	 */
	ExitYesListener(PhExitClickListener listener) {
		// This field holds the exit click listener, and its activity is the one that gets
		// finished.
		this.exitListener = listener;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent();
		// RESULT_FIRST_USER instead of RESULT_CANCELED lets the caller tell a confirmed exit apart
		// from a plain cancel.
		this.exitListener.activity.setResult(Activity.RESULT_FIRST_USER, intent);
		this.exitListener.activity.finish();
	}
}
