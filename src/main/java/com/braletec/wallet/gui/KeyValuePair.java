package com.braletec.wallet.gui;

/**
 * Stores a named value of an input
 * 
 */
final class KeyValuePair {

	/** Name of the input */
	String name;
	/** Value of the input */
	String value;
	
	/**
	 * Construct the object using the name of the input and its value
	 * 
	 * @param activity The activity
	 * @param name Name of the input
	 * @param value Value of the input
	 */
    public KeyValuePair(OnusNewActivity activity, String name, String value) {
        // Name and value are stored as passed, without checks, so either may be null.
        this.value = value;
        this.name = name;
    }
}
