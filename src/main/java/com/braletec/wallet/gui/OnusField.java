package com.braletec.wallet.gui;

import android.widget.LinearLayout;

/**
 * Each object of this type corresponds to one field inside the ONUS field on the screen
 * 
 */
final class OnusField {

	/** Layout containing the field */
	LinearLayout container;
	/** Number of characters entered */
	int visibleCount;
	/** Maximum number of characters to be entered */
	int maxLength;
	/** Describes whether the field should be masked */
	boolean masked;
	/** Index of the field */
	int order;
	/** Type of the field */
	String fieldType;
	 
	/**
	 * Constructs the object to describe the ONUS field
	 * 
	 * @param container Layout containing the field
	 * @param maxLength Maximum number of characters to be entered
	 * @param order Index of the field
	 * @param fieldType Type of the field
	 */
    public OnusField(OnusNewActivity activity, LinearLayout container, int index, int maxLength, boolean isMpin, int order, String fieldType) {
        this.container = container;
        // A new field starts empty and unmasked. Setting visibleCount to maxLength marks the field
        // as full.
        this.visibleCount = 0;
        this.maxLength = maxLength;
        this.masked = false;
        this.order = order;
        this.fieldType = fieldType;
    }
}
