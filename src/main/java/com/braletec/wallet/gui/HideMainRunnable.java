package com.braletec.wallet.gui;

import android.view.View;

final class HideMainRunnable implements Runnable {
    private MainActivity activity;

    HideMainRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        this.activity.errorText.setVisibility(View.GONE);
    }
}
