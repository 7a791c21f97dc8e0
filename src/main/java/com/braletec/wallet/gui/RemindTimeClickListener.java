package com.braletec.wallet.gui;

import android.view.View;

/**
 * Launches the time selection when the time selection button is clicked
 * 
 */
final class RemindTimeClickListener implements View.OnClickListener {

	/** Reference to the launching activity object */
	private RemindActivity activity;
	
	/**
	 * Construct the listener object using reference to the launching activity
	 * 
	 * @param activity Reference to the launching activity
	 */
	RemindTimeClickListener(RemindActivity activity) { 
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Each click opens a new picker; this listener keeps no state of its own.
		activity.showTimePicker();
	}
}
