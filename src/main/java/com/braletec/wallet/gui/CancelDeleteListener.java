package com.braletec.wallet.gui;

import android.content.DialogInterface;

/**
 * Closes the delete confirmation of the inbox without deleting
 */
final class CancelDeleteListener implements DialogInterface.OnClickListener {

	CancelDeleteListener(MessageListActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
