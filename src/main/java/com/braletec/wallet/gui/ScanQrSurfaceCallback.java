package com.braletec.wallet.gui;

import android.view.SurfaceHolder;

final class ScanQrSurfaceCallback implements SurfaceHolder.Callback {
    private ScanQRCode activity;

    ScanQrSurfaceCallback(ScanQRCode qRCode) {
        this.activity = qRCode;
    }

    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    /**
     * The camera starts only once the surface exists and is stopped when the surface goes away.
     */
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.activity.startCamera();
    }

    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.activity.cameraSource.stop();
    }
}
