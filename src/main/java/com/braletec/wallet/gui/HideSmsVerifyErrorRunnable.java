package com.braletec.wallet.gui;

import android.view.View;

final class HideSmsVerifyErrorRunnable implements Runnable {
    private SMSVerifyActivity activity;

    HideSmsVerifyErrorRunnable(SMSVerifyActivity sMSVerifyActivity) {
        this.activity = sMSVerifyActivity;
    }

    public final void run() {
        this.activity.errorText.setVisibility(View.GONE);
    }
}
