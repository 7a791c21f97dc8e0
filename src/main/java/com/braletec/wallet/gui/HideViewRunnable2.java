package com.braletec.wallet.gui;

import android.view.View;

final class HideViewRunnable2 implements Runnable {
    private SMSVerifyActivity activity;

    HideViewRunnable2(SMSVerifyActivity sMSVerifyActivity) {
        this.activity = sMSVerifyActivity;
    }

    public final void run() {
        this.activity.errorText.setVisibility(View.GONE);
    }
}
