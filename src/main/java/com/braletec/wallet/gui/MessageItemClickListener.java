/*
 * Inbox row tap handler that forwards only the row position to MessageListActivity.openMessages;
 * the view and the id are ignored.
 */
package com.braletec.wallet.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the messages of the tapped tag
 */
final class MessageItemClickListener implements AdapterView.OnItemClickListener {

	private MessageListActivity activity;

	MessageItemClickListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageListActivity.openMessages(activity, position);
	}
}
