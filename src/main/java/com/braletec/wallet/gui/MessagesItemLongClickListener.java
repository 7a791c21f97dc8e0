package com.braletec.wallet.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Asks whether to delete the long-pressed message
 */
final class MessagesItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private MessagesActivity activity;

	MessagesItemLongClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The row may be a search result: its position in the full list is the one deleted.
		MessagesActivity.confirmDelete(activity, activity.adapter.getPosition(parent.getItemAtPosition(position)));
		return true;
	}
}
