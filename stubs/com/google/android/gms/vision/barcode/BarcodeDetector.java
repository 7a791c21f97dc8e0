// Stand-in for Google Play services' com.google.android.gms.vision.barcode.BarcodeDetector: decodes
// the frame's NV21 preview bytes with zxing (PlanarYUVLuminanceSource). Formats are Barcode's bits;
// QR_CODE and PDF417 are known, 0 means both.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Finds at most one barcode per frame and stores it at key 0 with only its text, unlike Play
 * services, which can report several barcodes with their corners. A failed decode gives an empty
 * array, and format 0 allows both QR and PDF417.
 */
public final class BarcodeDetector extends Detector<Barcode> {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> possible = new ArrayList<>();
        if (formats == 0 || (formats & Barcode.QR_CODE) != 0) {
            possible.add(BarcodeFormat.QR_CODE);
        }
        if (formats == 0 || (formats & Barcode.PDF417) != 0) {
            possible.add(BarcodeFormat.PDF_417);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.getNv21Data(), frame.getWidth(),
                    frame.getHeight(), 0, 0, frame.getWidth(), frame.getHeight(), false);
            MultiFormatReader reader = new MultiFormatReader();
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            found.append(0, new Barcode(result.getText()));
        } catch (Exception e) {
            // nothing readable in this frame
        }
        return found;
    }

    public static final class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
