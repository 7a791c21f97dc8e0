package com.braletec.wallet.gui;

import android.content.DialogInterface;

/**
 * Cancels the alarm setting
 * 
 */
final class RemindCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Construct the listener using reference to the reminder activity
	 * 
	 * @param context Reference to the reminder activity
	 */
	RemindCancelListener(RemindActivity context) {
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Only closes the dialog; no alarm is set or changed here.
		dialog.cancel();
	}
}
