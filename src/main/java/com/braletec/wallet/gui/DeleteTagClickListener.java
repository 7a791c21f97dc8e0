/*
 * Deletes every stored message with the given tag through WalletUtils.paymentListener once the
 * user confirms, then refreshes the inbox list and closes the dialog.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.braletec.wallet.menu.WalletUtils;

/**
 * Deletes every message of the confirmed tag and reloads the list
 */
final class DeleteTagClickListener implements DialogInterface.OnClickListener {

	private MessageListActivity activity;
	private String tag;

	DeleteTagClickListener(MessageListActivity activity, String tag, int position) {
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// delete reports how many rows it removed; with zero nothing is reloaded and no toast
			// is shown.
			if (WalletUtils.paymentListener.delete("tag", tag) > 0) {
				activity.loadMessages();
				Toast.makeText(activity.getApplicationContext(), "Messages Deleted.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			activity.showError("50009: Something went wrong. Please try again.");
		}
		// The dialog is closed whether the delete worked, found nothing or threw.
		dialog.cancel();
	}
}
