/*
 * Runnable that hides the OTP screen's error view with GONE, freeing its layout space.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class HideOtpErrorRunnable implements Runnable {
    private GetSMSActivity activity;

    HideOtpErrorRunnable(GetSMSActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.errorView.setVisibility(View.GONE);
    }
}
