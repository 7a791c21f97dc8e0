package com.braletec.wallet.gui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Launched when the user sets a date from the date picker
 * 
 */
final class RemindDateSetListener implements DatePickerDialog.OnDateSetListener {

	/** Reference to the launching activity */
	private RemindActivity activity;
	
	/**
	 * Construct the listener object using the reference to the launching activity 
	 * 
	 * @param activity Reference to the launching activity
	 */
	RemindDateSetListener(RemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// month is zero-based as in Calendar, so January is 0 and December is 11.
		activity.setDate(year, month, dayOfMonth);
	}
}
