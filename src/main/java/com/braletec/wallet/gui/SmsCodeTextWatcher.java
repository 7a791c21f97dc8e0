package com.braletec.wallet.gui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Starts the OTP verification automatically once the typed code reaches its full length.
 */
final class SmsCodeTextWatcher implements TextWatcher {

    private GetSMSActivity parent;

    SmsCodeTextWatcher(GetSMSActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
        //proceeds as soon as the 8-character code has been entered
        if (s.toString().length() == 8) {
            // Fires each time the length becomes exactly 8, including after edits back to 8. A
            // longer entry does not trigger it.
            parent.verifyOtp();
        }
    }
}
