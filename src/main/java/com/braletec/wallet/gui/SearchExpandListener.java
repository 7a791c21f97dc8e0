/*
 * Sets the inbox toolbar back to the primary colour whenever the search item expands or collapses.
 */
package com.braletec.wallet.gui;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Listens for the inbox search bar expansion and collapse
 */
final class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

	private MessageListActivity activity;

	SearchExpandListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		activity.toolbar.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
		// Returning true lets the collapse go ahead; false would keep the item expanded.
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		activity.toolbar.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
		// Likewise, true lets the expansion go ahead.
		return true;
	}
}
