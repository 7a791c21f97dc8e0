package com.braletec.wallet.gui;

import android.view.View;

/**
 * Clears the inbox search and shows every tag again
 */
final class MessageRefreshClickListener implements View.OnClickListener {

	private MessageListActivity activity;

	MessageRefreshClickListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.refresh();
	}
}
