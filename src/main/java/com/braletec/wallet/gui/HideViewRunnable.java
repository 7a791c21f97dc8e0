package com.braletec.wallet.gui;

import android.view.View;

final class HideViewRunnable implements Runnable {
    private GetSMSActivity activity;

    HideViewRunnable(GetSMSActivity getSMSActivity) {
        this.activity = getSMSActivity;
    }

    public final void run() {
        this.activity.errorView.setVisibility(View.GONE);
    }
}
