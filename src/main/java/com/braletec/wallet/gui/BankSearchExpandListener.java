package com.braletec.wallet.gui;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Listens for the event of the search bar expansion and collapse
 * 
 */
final class BankSearchExpandListener implements MenuItemCompat.OnActionExpandListener {

	/** Reference to the launching bank search activity object */
	private BankSearchActivity activity;

	/**
	 * Construct the object using a reference to the launching activity object
	 * 
	 * @param activity The launching activity
	 */
	BankSearchExpandListener(BankSearchActivity activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.MenuItemCompat.OnActionExpandListener#onMenuItemActionCollapse(android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Both collapse and expand set the toolbar to the primary colour, so the bar looks the
		// same whether the search field is open or closed.
		activity.toolbar.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
		// Returning true lets the search action view collapse; false would keep it expanded.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.MenuItemCompat.OnActionExpandListener#onMenuItemActionExpand(android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		activity.toolbar.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
		// Returning true lets the search action view expand.
		return true;
	}
}
