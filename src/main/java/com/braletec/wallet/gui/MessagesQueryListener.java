package com.braletec.wallet.gui;

import android.support.v7.widget.SearchView;

/**
 * Listens for the user's input for searching the messages based on different fields
 * 
 */
final class MessagesQueryListener implements SearchView.OnQueryTextListener {
	
	/** Reference to the launching messaging activity */
	private MessagesActivity activity;

	/**
	 * Constructs the listener using a reference to the launching messaging activity object
	 * 
	 * @param activity The messaging activity object
	 */
	MessagesQueryListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		boolean ret = true;
		// Empty text leaves the previous query and filter in place and returns false, so the event
		// is reported as unhandled.
		if(query.length() != 0){
			ret = true;
			activity.query = query;
			activity.filterMessages(activity.query);
		}
		else
			ret = false;
		return ret;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		boolean ret = true;
		// Submitting follows the same rule as typing: only non-empty text replaces the query and
		// refilters.
		if(query.length() != 0){
			ret = true;
			activity.query = query;
			activity.filterMessages(activity.query);
		}
		else
			ret = false;
		return ret;
	}
}
