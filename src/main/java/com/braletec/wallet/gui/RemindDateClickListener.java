package com.braletec.wallet.gui;

import android.view.View;

/**
 * Launches the date selection when clicked
 * 
 */
final class RemindDateClickListener implements View.OnClickListener {

	/** Reference to the launching reminder activity object */
	private RemindActivity activity;
	
	/**
	 * Constructor for constructing the reminder activity listener object
	 * 
	 * @param activity Reference to the launching reminder activity object
	 */
	RemindDateClickListener(RemindActivity activity) { 
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Each click opens a new picker; this listener keeps no state of its own.
		activity.showDatePicker();
	}
}
