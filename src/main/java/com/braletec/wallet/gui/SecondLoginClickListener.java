/*
 * Login button handler for SecondLoginActivity: when the network is up it hides the error view and
 * calls register; otherwise this method does nothing further.
 */
package com.braletec.wallet.gui;

import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class SecondLoginClickListener implements View.OnClickListener {
    private SecondLoginActivity activity;

    SecondLoginClickListener(SecondLoginActivity secondLoginActivity) {
        this.activity = secondLoginActivity;
    }

    public final void onClick(View view) {
        try {
            if (WalletUtils.isNetworkConnected(this.activity)) {
                this.activity.errorView.setVisibility(View.GONE);
                this.activity.register();
            }
        } catch (Exception e) {
            // Any exception from the check or from register shows this coded message.
            this.activity.showError("10003:Something went wrong. Please try again.");
        }
    }
}
