package com.braletec.wallet.gui;

final class HideViewRunnable2 implements Runnable {
    private SMSVerifyActivity activity;

    HideViewRunnable2(SMSVerifyActivity sMSVerifyActivity) {
        this.activity = sMSVerifyActivity;
    }

    public final void run() {
        // 8 is View.GONE, so the error text also gives up its layout space.
        this.activity.errorText.setVisibility(8);
    }
}
