/*
 * Runnable that removes the inbox error text from the layout; GONE also frees the space it took.
 */
package com.braletec.wallet.gui;

import android.view.View;

/**
 * Hides the inbox error text
 */
final class HideInboxErrorRunnable implements Runnable {

	private MessageListActivity activity;

	HideInboxErrorRunnable(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.errorText.setVisibility(View.GONE);
	}
}
