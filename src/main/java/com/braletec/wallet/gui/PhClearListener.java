package com.braletec.wallet.gui;

import android.view.View;

/**
 * Clears the user input when the clear button is clicked
 * 
 */
final class PhClearListener implements View.OnClickListener {
	
	/** Reference to the launching contact selection activity object */
	private PhSuggestion activity;
	
	/**
	 * Constructs the listener using reference to launching contact selection activity object
	 * 
	 * @param activity Reference to the launching contact selection activity object
	 */
	PhClearListener(PhSuggestion activity) {
		 this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		activity.numberField.setText("");
		// Restores the placeholder photo and label and hides the clear button, matching the state
		// of an empty field.
		activity.selectedImage.setImageResource(R.drawable.contactphoto);
		activity.selectedText.setText("No Contact Selected");
		activity.clearButton.setVisibility(View.GONE);
	}
}
