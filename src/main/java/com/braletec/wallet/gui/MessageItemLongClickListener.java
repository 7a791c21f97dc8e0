/*
 * Inbox long-press handler that forwards the row position to MessageListActivity.confirmDelete.
 */
package com.braletec.wallet.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Asks whether to delete every message of the long-pressed tag
 */
final class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private MessageListActivity activity;

	MessageItemLongClickListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MessageListActivity.confirmDelete(activity, position);
		// Returning true marks the long press as handled, so no ordinary item click follows it.
		return true;
	}
}
