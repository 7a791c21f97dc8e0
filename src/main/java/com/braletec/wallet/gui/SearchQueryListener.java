package com.braletec.wallet.gui;

import android.support.v7.widget.SearchView;

/**
 * Searches the inbox on every keystroke
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {

	private MessageListActivity activity;

	SearchQueryListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		MessageListActivity.filterRecords(activity, newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
