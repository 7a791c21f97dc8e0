package com.braletec.wallet.gui;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;

/**
 * Masks the current input field of the ONUS form whenever its text changes
 * 
 */
final class OnusPasswordWatcher implements TextWatcher {

	/** Reference to the launching activity */
	private OnusActivity activity;
	
	/**
	 * Construct the text watcher using reference to the launching activity object
	 * 
	 * @param activity The launching activity
	 */
	OnusPasswordWatcher(OnusActivity activity) {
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
		// The mask is reapplied on every change, so the field stays hidden even if something set
		// it to plain text. currentInput is read at call time and follows whichever field is
		// current.
		activity.currentInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

}
