// Stand-in for Google Play services' com.google.android.gms.vision.barcode.Barcode.
package com.google.android.gms.vision.barcode;

/**
 * Carries only the decoded text, in displayValue.
 */
public class Barcode {
    public static final int QR_CODE = 256;
    public static final int PDF417 = 2048;

    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
