package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Listener for user click of the confirm button
 * 
 */
final class PhConfirmListener implements View.OnClickListener {

	/** Reference to the launching contact selection activity object */
	private PhSuggestion activity;
	
	/**
	 * Construct the listener using reference to the launching contact selection activity object
	 * 
	 * @param activity Reference to the launching contact selection activity object
	 */
	PhConfirmListener(PhSuggestion activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		String selectedNumber = activity.numberField.getText().toString();
		if(PhSuggestion.isNumeric(selectedNumber)){
			// Accepted numbers are numeric, exactly 10 digits and start with 7, 8 or 9. 9876543210
			// passes; 6876543210, 987654321 and 9876.54321 fail.
			if(selectedNumber.matches("[0-9]{10}")){
				if(selectedNumber.startsWith("7") || selectedNumber.startsWith("8") || selectedNumber.startsWith("9")) {
					Intent intent = new Intent();
					// The stored contact name is returned only when the text still equals the last
					// selected number; an edited number is returned with an empty name.
					if(selectedNumber.equals(PhSuggestion.selectedNumber)){
						intent.putExtra("ContactName", PhSuggestion.selectedName);
						intent.putExtra("ContactNum", PhSuggestion.selectedNumber);
					}
					else{
						intent.putExtra("ContactName", "");
						intent.putExtra("ContactNum", selectedNumber);
					}
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
				else{
					Toast.makeText(activity, "Enter the valid mobile number", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(activity, "Enter the valid mobile number", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			// Non-numeric input gets a different message from a wrong length or wrong first digit.
			Toast.makeText(activity, "Enter valid details", Toast.LENGTH_SHORT).show();
		}
	}
}
