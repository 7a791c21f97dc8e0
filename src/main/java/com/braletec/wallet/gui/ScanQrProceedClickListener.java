/*
 * On the dialog's proceed button, closes the dialog and queues ScanQrRunnable on the web view,
 * handing it this listener with its activity and scanned text.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ScanQrProceedClickListener implements DialogInterface.OnClickListener {
    final WebViewActivity activity;
    final String qrData;

    ScanQrProceedClickListener(WebViewActivity activity, String qrData) {
        this.activity = activity;
        this.qrData = qrData;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        activity.webView.post(new ScanQrRunnable(this));
    }
}
