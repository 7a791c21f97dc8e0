/*
 * Cancel button handler that ends ScanQRCode at once with RESULT_CANCELED, without a confirmation
 * dialog.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ScanQrCancelListener implements View.OnClickListener {
    private ScanQRCode activity;

    ScanQrCancelListener(ScanQRCode activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent();
        // The empty intent carries no QRCODE extra.
        this.activity.setResult(Activity.RESULT_CANCELED, intent);
        this.activity.finish();
    }
}
