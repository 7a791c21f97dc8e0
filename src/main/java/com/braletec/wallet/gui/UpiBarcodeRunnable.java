/*
 * Runs on the UI thread after UpiDetectionProcessor posts it: it shows the first detected value in
 * ScanUPIQRCode's codeInfo label and passes the scan on through static fields.
 */
package com.braletec.wallet.gui;

import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;

final class UpiBarcodeRunnable implements Runnable {
    /**
     * A non-empty batch of detections, as checked by the processor before posting.
     */
    private SparseArray detectedItems;
    private UpiDetectionProcessor detectionProcessor;

    UpiBarcodeRunnable(UpiDetectionProcessor upiDetectionProcessor, SparseArray sparseArray) {
        this.detectionProcessor = upiDetectionProcessor;
        this.detectedItems = sparseArray;
    }

    /**
     * Stores the first barcode's value and bumps detectionCount before stopScanning, so both are
     * set when it runs.
     */
    public final void run() {
        ScanUPIQRCode.codeInfo.setText(((Barcode) this.detectedItems.valueAt(0)).displayValue);
        ScanUPIQRCode.scannedCode = ((Barcode) this.detectedItems.valueAt(0)).displayValue;
        ScanUPIQRCode.detectionCount++;
        ScanUPIQRCode.stopScanning(this.detectionProcessor.activity);
    }
}
