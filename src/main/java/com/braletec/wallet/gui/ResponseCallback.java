package com.braletec.wallet.gui;

/**
 * 
 * Custom interface to implement callback to the activity for fetching user entered data
 * 
 */
public interface ResponseCallback {
	
	/**
	 * Called when a result is available
	 * 
	 * @param value The entered value
	 */
	void onResult(String value);
}
