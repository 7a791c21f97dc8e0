package com.braletec.wallet.gui;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Asks whether to exit the choosing of contact details when the exit button is clicked
 * 
 */
final class PhExitClickListener implements View.OnClickListener {

	/** Reference to the launching activity */
	final PhSuggestion activity;
	
	/**
	 * Constructs the listener using reference to the launching activity
	 * 
	 * @param activity The launching activity object
	 */
	PhExitClickListener(PhSuggestion activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back and outside taps cannot close it; the user must choose Yes or
        // No.
        builder.setMessage("Do you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new ExitYesListener(this))
				.setNegativeButton("No", new ExitNoListener(this));
        final AlertDialog alert = builder.create();
		alert.show();
	}
}
