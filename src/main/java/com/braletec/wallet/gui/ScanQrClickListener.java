/*
 * Opens the ScanQRCode screen from the login screen on a tap, keeping only a reference to the
 * LoginActivity that receives the result.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.view.View;

final class ScanQrClickListener implements View.OnClickListener {
    private LoginActivity activity;

    ScanQrClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * The scanned text comes back to onActivityResult under scanRequestCode.
     */
    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, ScanQRCode.class), activity.scanRequestCode);
    }
}
