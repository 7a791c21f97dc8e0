/*
 * Writes the first detected barcode's display value into ScanQRCode's codeInfoView; it is posted
 * because view text may only change on the UI thread.
 */
package com.braletec.wallet.gui;

import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;

final class BarcodeTextRunnable implements Runnable {
    private SparseArray detectedItems;

    BarcodeTextRunnable(BarcodeDetectionProcessor barcodeDetectionProcessor, SparseArray sparseArray) {
        this.detectedItems = sparseArray;
    }

    public final void run() {
        ScanQRCode.codeInfoView.setText(((Barcode) this.detectedItems.valueAt(0)).displayValue);
    }
}
