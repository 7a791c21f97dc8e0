package com.braletec.wallet.gui;

import android.support.v7.widget.SearchView;

/**
 * Searches the inbox on every non-empty keystroke; empty text, as set when the search collapses,
 * is left unhandled like MessagesQueryListener does
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {

	private MessageListActivity activity;

	SearchQueryListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText.length() == 0)
			return false;
		MessageListActivity.filterRecords(activity, newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
