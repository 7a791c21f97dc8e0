/*
 * Mobile number watcher of MainActivity; only onTextChanged acts, and it asks the input method
 * manager to close the keyboard bound to mobileInput's window.
 */
package com.braletec.wallet.gui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the soft keyboard once the 10-digit mobile number is complete.
 */
final class MainMobileTextWatcher implements TextWatcher {

    private MainActivity parent;

    MainMobileTextWatcher(MainActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // This is an exact match on 10: a pasted 11-character value does not close the keyboard,
        // while deleting from 11 to 10 does; flag 0 asks for no special hide options.
        if (s.toString().length() == 10) {
            ((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(parent.mobileInput.getWindowToken(), 0);
        }
    }
}
