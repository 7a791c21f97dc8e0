package com.braletec.wallet.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dismisses the suggestion popup when the user touches outside of it
 * 
 */
final class PhTouchListener implements View.OnTouchListener {

	/** Reference to the launching contact details selection activity object */
	private PhSuggestion activity;
	
	/**
	 * Construct the touch listener using reference to the launching activity object
	 * 
	 * @param activity Reference to the launching activity object
	 */
	PhTouchListener(PhSuggestion activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean ret = false;
		// ACTION_OUTSIDE reports a touch outside the window, and returning true consumes it. Other
		// events return false so that normal handling continues.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE){ 
           activity.dismissPopupWindow(); 
           ret = true;
		} else { 
			ret = false;
		} 
		return ret; 
	}
}
