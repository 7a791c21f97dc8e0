/*
 * Receives camera barcode detections for ScanQRCode; on any non-empty batch it shows the first
 * value, stores it in the static qrCodeResult and calls onQrCodeDetected.
 */
package com.braletec.wallet.gui;

import android.util.SparseArray;

import com.braletec.wallet.menu.WalletUtils;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

final class BarcodeDetectionProcessor implements Detector.Processor {
    private ScanQRCode activity;

    BarcodeDetectionProcessor(ScanQRCode activity) {
        this.activity = activity;
    }

    public final void receiveDetections(Detector.Detections detections) {
        SparseArray detectedItems = detections.getDetectedItems();
        if (detectedItems.size() != 0) {
            // View.post queues the text update for the UI thread; the lines after it do not wait
            // for that update to run.
            ScanQRCode.codeInfoView.post(new BarcodeTextRunnable(this, detectedItems));
            // Only the first detected barcode is used, and each hit adds one to detectionCount.
            ScanQRCode.qrCodeResult = ((Barcode) detectedItems.valueAt(0)).displayValue;
            WalletUtils.detectionCount++;
            ScanQRCode.onQrCodeDetected(this.activity);
        }
    }

    public final void release() {
    }
}
