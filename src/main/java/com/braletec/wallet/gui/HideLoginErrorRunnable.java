/*
 * Runnable that hides the login screen's error text with GONE, so its space in the layout
 * collapses.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class HideLoginErrorRunnable implements Runnable {
    private LoginActivity activity;

    HideLoginErrorRunnable(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public final void run() {
        this.activity.errorText.setVisibility(View.GONE);
    }
}
