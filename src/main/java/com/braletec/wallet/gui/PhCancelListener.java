package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Cancellation listener to cancel the choosing of contact details
 * 
 */
final class PhCancelListener implements View.OnClickListener {

	/** Reference to the launching activity */
	private PhSuggestion activity;
	
	/**
	 * Constructs the listener using the reference to the launching activity object
	 * 
	 * @param activity Reference to the launching activity
	 */
	PhCancelListener(PhSuggestion activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// Returns RESULT_CANCELED with no contact extras. The exit dialog instead returns
		// RESULT_FIRST_USER.
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}

}
