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
		MessagesActivity.confirmDelete(activity, position);
		return true;
	}
}
