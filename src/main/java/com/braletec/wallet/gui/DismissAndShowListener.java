/*
 * Dialog button on the login screen that discards a pending scanned code by clearing
 * WalletUtils.isDirty and makes the scan button visible again.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class DismissAndShowListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    DismissAndShowListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Drops the scanned code and shows the scan button again.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // PaymentHintDialogListener leaves this flag set; here it is cleared.
        WalletUtils.isDirty = false;
        activity.scanButton.setVisibility(View.VISIBLE);
    }
}
