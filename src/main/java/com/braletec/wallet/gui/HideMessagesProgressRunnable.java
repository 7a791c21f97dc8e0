package com.braletec.wallet.gui;

import android.view.View;

/**
 * Hides the error text of the messages screen
 */
final class HideMessagesProgressRunnable implements Runnable {

	private MessagesActivity activity;

	HideMessagesProgressRunnable(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.errorText.setVisibility(View.GONE);
	}
}
