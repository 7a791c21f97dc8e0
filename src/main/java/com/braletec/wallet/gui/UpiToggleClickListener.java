/*
 * Flash button handler for the UPI scanner; toggleFlash runs first and sees flashOn as it was
 * before the tap, then the flag flips.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class UpiToggleClickListener implements View.OnClickListener {
    private ScanUPIQRCode activity;

    UpiToggleClickListener(ScanUPIQRCode scanUPIQRCode) {
        this.activity = scanUPIQRCode;
    }

    public final void onClick(View view) {
        ScanUPIQRCode.toggleFlash(this.activity);
        this.activity.flashOn = !this.activity.flashOn;
    }
}
