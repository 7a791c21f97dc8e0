package com.braletec.wallet.gui;

import android.view.View;

final class ToggleFlashClickListener implements View.OnClickListener {
    private ScanQRCode activity;

    ToggleFlashClickListener(ScanQRCode qRCode) {
        this.activity = qRCode;
    }

    public final void onClick(View view) {
        // The flag flips after the call, so toggleTorch still sees the state from before the tap.
        this.activity.toggleTorch();
        this.activity.torchOn = !this.activity.torchOn;
    }
}
