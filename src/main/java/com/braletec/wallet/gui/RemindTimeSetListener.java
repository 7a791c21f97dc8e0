package com.braletec.wallet.gui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Sets a time selected by the user for scheduling the time based alarm
 * 
 */
final class RemindTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	/** Reference to the launching reminder activity */
	private RemindActivity activity;
	
	/**
	 * Construct the time set listener using reference to the launching reminder activity
	 * 
	 * @param activity Reference to the launching reminder activity
	 */
	RemindTimeSetListener(RemindActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet(android.widget.TimePicker, int, int)
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// hourOfDay is 0 to 23 on the 24-hour clock even when the picker shows 12-hour time;
		// minute is 0 to 59.
		activity.setTime(hourOfDay,minute);
	}
}
