package com.braletec.wallet.gui;

import android.view.View;

/**
 * Makes the clicked field section of the ONUS form the selected one
 * 
 */
final class OnusItemClickListener implements View.OnClickListener {
	
	/** Reference to the launching activity */
	private OnusNewActivity activity;
	/** Index of the clicked element */
	private int index;
	
	/**
	 * Constructs the click listener 
	 * 
	 * @param activity The launching activity
	 * @param idx The index of the field which is clicked
	 */
	OnusItemClickListener(OnusNewActivity activity, int idx) {
		this.activity = activity;
		this.index = idx;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// index must be a valid position in sections, or get throws. The section is stored before
		// the two selection refresh calls.
		activity.currentSection = activity.sections.get(index);
        activity.clearOtherSelections();
        activity.updateSelection();
	}
}
