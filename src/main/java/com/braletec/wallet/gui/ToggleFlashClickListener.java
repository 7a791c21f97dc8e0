package com.braletec.wallet.gui;

import android.view.View;

final class ToggleFlashClickListener implements View.OnClickListener {
    private ScanQRCode activity;

    ToggleFlashClickListener(ScanQRCode activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // The flag flips after the call, so toggleFlash still sees the state from before the tap.
        ScanQRCode.toggleFlash(this.activity);
        this.activity.torchOn = !this.activity.torchOn;
    }
}
