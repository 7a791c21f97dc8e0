/*
 * Binds the UPI scanner's camera to the preview surface: it starts when the surface is created and
 * stops when the surface is destroyed.
 */
package com.braletec.wallet.gui;

import android.view.SurfaceHolder;

final class UpiScanSurfaceCallback implements SurfaceHolder.Callback {
    private ScanUPIQRCode activity;

    UpiScanSurfaceCallback(ScanUPIQRCode scanUPIQRCode) {
        this.activity = scanUPIQRCode;
    }

    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.activity.startCamera();
    }

    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The null check covers a surface destroyed before the camera source exists.
        if (this.activity.cameraSource != null) {
            this.activity.cameraSource.stop();
        }
    }
}
