package com.braletec.wallet.gui;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.squareup.picasso.Picasso;

/**
 * Updates the contact preview and the suggestions while the user types a number
 * 
 */
final class PhTextWatcher implements TextWatcher {

	/** Reference to the launching contact selection activity object */
	private PhSuggestion activity;
	
	/**
	 * Construct the watcher object using reference to the launching activity object
	 * 
	 * @param activity Reference to the launching activity object
	 */
	PhTextWatcher(PhSuggestion activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only text counts as empty and resets the preview and popup.
		if(s.toString().trim().length() != 0){
			activity.clearButton.setVisibility(View.VISIBLE);
			activity.selectedImage.setImageResource(R.drawable.contactphoto);
			// A 10-digit number equal to the last selected contact shows that contact's photo and
			// name. Any other 10-digit number shows the number itself.
			if(PhSuggestion.isNumeric(s.toString().trim()) && s.toString().trim().length() == 10){
				if(s.toString().trim().equals(PhSuggestion.selectedNumber)){
					// Without a stored photo URI, the placeholder drawable is loaded instead.
					if(PhSuggestion.selectedPhotoUri != null)
						Picasso.with(activity).load(Uri.parse(PhSuggestion.selectedPhotoUri)).placeholder(R.drawable.contactphoto).into(activity.selectedImage);
					else
						Picasso.with(activity).load(R.drawable.contactphoto).into(activity.selectedImage);
					activity.selectedText.setText(PhSuggestion.selectedName);
				}
				else{
					activity.selectedText.setText(s.toString().trim());
				}
			}
			else{
				activity.selectedText.setText("No Contact Selected");
			}
			// Old suggestions are cleared and the adapter is notified before they are refiltered
			// for the new query.
			activity.suggestions.clear();
			activity.adapter.notifyDataSetChanged();
			// The query is the upper-cased text without trimming, unlike the trimmed checks above.
			activity.query = s.toString().toUpperCase();
			activity.updateSuggestions();
		}
		else{
			activity.selectedText.setText("No Contact Selected");
			activity.selectedImage.setImageResource(R.drawable.contactphoto);
			activity.clearButton.setVisibility(View.GONE);
			activity.dismissPopupWindow();
		}
	}
}
