package com.braletec.wallet.gui;

import android.content.DialogInterface;

/**
 * Cancels the dialog when the cancel button in the alert is clicked
 * 
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {

	/**
	 * Constructor used to construct a dialog listener using the activity object
	 * 
	 */
	DialogCancelListener(MessagesActivity activity) {
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// cancel() fires any cancel listener on the dialog and then closes it.
		dialog.cancel();
	}
}
