/*
 * Opens the system content picker, limited to image types, on behalf of ScanUPIQRCode.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.view.View;

final class UpiGalleryClickListener implements View.OnClickListener {
    private ScanUPIQRCode activity;

    UpiGalleryClickListener(ScanUPIQRCode scanUPIQRCode) {
        this.activity = scanUPIQRCode;
    }

    /**
     * The picked image comes back to onActivityResult under request 3.
     */
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The wildcard accepts every image MIME type, such as image/png and image/jpeg.
        intent.setType("image/*");
        this.activity.startActivityForResult(intent, 3);
    }
}
