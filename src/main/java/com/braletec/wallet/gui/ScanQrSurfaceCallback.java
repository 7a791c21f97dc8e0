/*
 * Ties the camera to the preview surface: it starts when the surface exists and stops when the
 * surface goes away.
 */
package com.braletec.wallet.gui;

import android.view.SurfaceHolder;

final class ScanQrSurfaceCallback implements SurfaceHolder.Callback {
    private ScanQRCode activity;

    ScanQrSurfaceCallback(ScanQRCode activity) {
        this.activity = activity;
    }

    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.activity.startCamera();
    }

    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // There is no null check here, so cameraSource must already be set when the surface is
        // destroyed.
        this.activity.cameraSource.stop();
    }
}
