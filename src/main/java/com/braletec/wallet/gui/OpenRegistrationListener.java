package com.braletec.wallet.gui;

import android.content.Intent;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class OpenRegistrationListener implements View.OnClickListener {
    private LoginActivity activity;

    OpenRegistrationListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    /**
     * Opens the registration screen (activity_main). MainActivity picks its layout and
     * request from screenMode.
     */
    public final void onClick(View view) {
        WalletUtils.screenMode = 2;
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
