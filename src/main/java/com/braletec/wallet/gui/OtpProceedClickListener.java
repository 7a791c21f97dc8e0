package com.braletec.wallet.gui;

import android.view.View;

final class OtpProceedClickListener implements View.OnClickListener {

    private GetSMSActivity parent;

    OtpProceedClickListener(GetSMSActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Proceed takes the same path as automatic entry: verify the code.
        parent.verifyOtp();
    }
}
