package com.braletec.wallet.gui;

import android.content.Intent;
import android.view.View;

final class ScanQrCancelListener implements View.OnClickListener {
    private ScanQRCode activity;

    ScanQrCancelListener(ScanQRCode qRCode) {
        this.activity = qRCode;
    }

    public final void onClick(View view) {
        Intent intent = new Intent();
        // 0 is RESULT_CANCELED, and the empty intent carries no QRCODE extra.
        this.activity.setResult(0, intent);
        this.activity.finish();
    }
}
