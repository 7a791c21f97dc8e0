/*
 * Only onTextChanged acts; the other two TextWatcher callbacks are left empty.
 */
package com.braletec.wallet.gui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Moves on to the MPIN field once the 10-digit mobile number is complete.
 */
final class LoginTextWatcher implements TextWatcher {

    private LoginActivity parent;

    LoginTextWatcher(LoginActivity parent) {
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
        // The check is for exactly 10 characters, so it fires each time the length lands on 10,
        // such as on the tenth digit or on deleting back from 11, and not at 11 or more.
        if (s.toString().length() == 10) {
            parent.showPinKeyboard();
        }
    }
}
