package com.braletec.wallet.gui;

import android.view.View;

final class HideProgressRunnable implements Runnable {
    private LoginActivity activity;

    HideProgressRunnable(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public final void run() {
        this.activity.errorText.setVisibility(View.GONE);
    }
}
