package com.braletec.wallet.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: past the gate; QR pictures as a camera or the gallery hands them over, read back. */
final class QrTests {

    /** Gate.open, with the permissions granted. */
    static Application open(String... permissions) {
        Gate.open();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        return app;
    }

    static Bitmap encode(String text) throws Exception {
        return new BarcodeEncoder().createBitmap(new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300));
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** FileProvider caches its roots statically; each Robolectric test has its own data directory. */
    static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** The PNG a share through the FileProvider wrote to cache/images. */
    static String sharedCode(Context context, Uri shared) throws Exception {
        if (!shared.getPath().endsWith("/images/image.png")) {
            throw new AssertionError(shared);
        }
        try (java.io.InputStream in = new java.io.FileInputStream(new File(context.getCacheDir(), "images/image.png"))) {
            return decode(android.graphics.BitmapFactory.decodeStream(in));
        }
    }

    /** A picture saved as PNG in the cache, as a gallery pick returns it. */
    static Uri png(Context context, Bitmap bitmap) throws Exception {
        File file = new File(context.getCacheDir(), "picked" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }
}
