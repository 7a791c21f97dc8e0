/*
 * Login button handler: when a network connection is present, it clears any shown error and calls
 * LoginActivity.register; without a connection it does nothing itself.
 */
package com.braletec.wallet.gui;

import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class LoginClickListener implements View.OnClickListener {
    private LoginActivity activity;

    LoginClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public final void onClick(View view) {
        try {
            if (WalletUtils.isNetworkConnected(this.activity)) {
                this.activity.errorText.setVisibility(View.GONE);
                this.activity.register();
            }
        } catch (Exception e) {
            // Any exception from the check or from register is shown as error 10003.
            this.activity.showError("10003:Something went wrong. Please try again.");
        }
    }
}
