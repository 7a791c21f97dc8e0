package com.braletec.wallet.gui;

import android.view.View;

/**
 * Makes the clicked field section of the ONUS form the selected one
 * 
 */
final class OnusItemSelectListener implements View.OnClickListener {
	
	/** Reference to the launching activity */
	private OnusNewActivity activity;
	/** Index of the clicked element */
	private int index;
	
	/**
	 * Constructs the click listener 
	 * 
	 * @param activity The launching activity
	 * @param idx The index of the field which is clicked
	 */OnusItemSelectListener(OnusNewActivity activity, int idx) {
		// The index is fixed here, so it must still point at the right section if sections changes
		// later.
		this.activity = activity;
		this.index = idx;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Make this the selected section
        activity.currentSection = activity.sections.get(index);

        // Update UI for selection
        activity.clearOtherSelections();
        activity.updateSelection();
	}
}
