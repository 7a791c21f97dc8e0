package com.braletec.wallet.gui;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog when the user clicks the dismiss button
 * 
 */
final class DialogDismissListener implements View.OnClickListener {

	/** Reference to the dialog to be dismissed on user click */
	private Dialog dialog;
	
	/**
	 * Constructor to construct the listener object using a reference to the dialog being spawned and launching activity object
	 * 
	 * @param activity The messaging activity that spawned the dialog
	 * @param dialog The dialog to be dismissed on click
	 */
	DialogDismissListener(MessagesActivity activity, Dialog dialog) {
		
		// Only the dialog is kept, because dismissing it is the only thing this listener does.
		this.dialog = dialog;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// dismiss() closes the dialog without firing its cancel listener.
		dialog.dismiss();
	}
}
