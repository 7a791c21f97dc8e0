package com.braletec.wallet.gui;

import android.content.Intent;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class OpenForgotMpinListener implements View.OnClickListener {
    private LoginActivity activity;

    OpenForgotMpinListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    /**
     * Opens the forgot-MPIN screen (activity_forgot_one). MainActivity picks its layout and
     * request from screenMode.
     */
    public final void onClick(View view) {
        WalletUtils.screenMode = 3;
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
