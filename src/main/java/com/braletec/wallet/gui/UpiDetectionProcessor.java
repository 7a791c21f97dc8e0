/*
 * Camera detection callback for ScanUPIQRCode that does no work itself: each non-empty batch is
 * posted to codeInfo as a UpiBarcodeRunnable, so all updates run on the UI thread.
 */
package com.braletec.wallet.gui;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

final class UpiDetectionProcessor implements Detector.Processor {
    final ScanUPIQRCode activity;

    UpiDetectionProcessor(ScanUPIQRCode scanUPIQRCode) {
        this.activity = scanUPIQRCode;
    }

    public final void receiveDetections(Detector.Detections detections) {
        SparseArray detectedItems = detections.getDetectedItems();
        if (detectedItems.size() != 0) {
            ScanUPIQRCode.codeInfo.post(new UpiBarcodeRunnable(this, detectedItems));
        }
    }

    public final void release() {
    }
}
