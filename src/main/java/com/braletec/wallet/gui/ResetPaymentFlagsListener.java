package com.braletec.wallet.gui;

import android.content.DialogInterface;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class ResetPaymentFlagsListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    ResetPaymentFlagsListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Drops the payment link (and any scanned code), so the next login is a plain one, and shows
     * the scan button again.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        WalletUtils.isOtpVerified = false;
        WalletUtils.isDirty = false;
        activity.scanButton.setVisibility(View.VISIBLE);
    }
}
