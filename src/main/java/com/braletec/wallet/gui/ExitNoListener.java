package com.braletec.wallet.gui;

import android.content.DialogInterface;

/**
 * 
 * Continue with the selection of contact details if the exit dialog is cancelled by the user
 * 
 */
final class ExitNoListener implements DialogInterface.OnClickListener {

	/**
	 * Constructs the listener for the exit dialog
	 * 
	 * @param listener The exit click listener that showed the dialog
	 */
	ExitNoListener(PhExitClickListener listener) {
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog. The contact screen stays open and no result is set.
		dialog.cancel();
	}
}
