/*
 * Runnable that hides the SMS verification screen's error text with GONE, collapsing its space.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class HideSmsVerifyErrorRunnable implements Runnable {
    private SMSVerifyActivity activity;

    HideSmsVerifyErrorRunnable(SMSVerifyActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.errorText.setVisibility(View.GONE);
    }
}
