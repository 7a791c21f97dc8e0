package com.braletec.wallet.gui;

import android.view.View;

/**
 * Clears the message search and shows every message of the tag again
 */
final class MessagesRefreshClickListener implements View.OnClickListener {

	private MessagesActivity activity;

	MessagesRefreshClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.resetSearch();
	}
}
