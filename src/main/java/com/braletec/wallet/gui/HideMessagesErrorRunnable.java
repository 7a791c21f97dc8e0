package com.braletec.wallet.gui;

import android.view.View;

/**
 * Hides the error text of the messages screen
 */
final class HideMessagesErrorRunnable implements Runnable {

	private MessagesActivity activity;

	HideMessagesErrorRunnable(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.errorText.setVisibility(View.GONE);
	}
}
