package com.braletec.wallet.gui;

import android.view.View;

/**
 * Schedules the reminder on the reminder activity when clicked
 * 
 */
final class RemindSaveClickListener implements View.OnClickListener {

	/** Reference to the launching reminder activity */
	private RemindActivity activity;
	
	/**
	 * Constructor to construct the listener using the reference to the launching reminder activity
	 * 
	 * @param activity Reference to the launching reminder activity
	 */
	RemindSaveClickListener(RemindActivity activity) { 
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Scheduling uses whatever date and time the activity holds at the moment of the click.
		activity.saveReminder();
	}
}
