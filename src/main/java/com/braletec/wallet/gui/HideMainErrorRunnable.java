/*
 * Runnable that hides MainActivity's error text with GONE, releasing its space in the layout.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class HideMainErrorRunnable implements Runnable {
    private MainActivity activity;

    HideMainErrorRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        this.activity.errorText.setVisibility(View.GONE);
    }
}
