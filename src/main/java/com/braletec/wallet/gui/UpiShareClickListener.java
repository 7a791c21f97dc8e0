/*
 * Forwards a tap on the share control to GenerateUPIQRCode.shareQrImage; the listener holds no
 * other state.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class UpiShareClickListener implements View.OnClickListener {

    private GenerateUPIQRCode parent;

    UpiShareClickListener(GenerateUPIQRCode parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Sharing is handled entirely by the activity.
        parent.shareQrImage();
    }
}
