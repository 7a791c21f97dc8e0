/*
 * Tests the QR scanner activity with native graphics, so real bitmaps and ZXing encoding and
 * decoding work. startScanner and showToCamera are shared with the UPI scanner tests: the first
 * brings up the camera surface, the second feeds one preview frame holding a generated code and
 * waits for the scanner to finish. The tests cover a scan asked for by the web page and paid
 * there, decoding a picked gallery image, refusing a blank image, and the flash and exit buttons.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braletec.wallet.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQRCodeTest {

    @Before
    public void open() {
        QrTests.open(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
    }

    /** Starts the scanner; its surface comes up and the camera starts. */
    static <T extends Activity> T startScanner(Class<T> type, Intent intent) {
        T scanner = Robolectric.buildActivity(type, intent).setup().get();
        SurfaceView view = (SurfaceView) scanner.findViewById(R.id.camera_view);
        // Calls surfaceCreated on every callback the activity registered, which the shadow surface
        // does not do by itself.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return scanner;
    }

    /** The started camera previews the code (NV21: its grey levels, then neutral colour); the screen ends. */
    static void showToCamera(Activity scanner, String text) throws Exception {
        // Reaches the camera through the private cameraSource field of the scanner and then its
        // private camera field, so renaming either breaks both helpers.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraSource"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at exactly the preview size so each matrix cell maps to one pixel of
        // the frame.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds one luma byte per pixel followed by half as many chroma bytes; a 640x480
        // preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 in the chroma bytes means no colour; the luma part is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Index i maps to column i % width and row i / width; set cells become black (0) and
            // the rest white (255).
            nv21[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        Gate.waitFor(scanner::isFinishing);
    }

    @Test
    public void scannedCodeIsPaidOnThePage() throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // onPageFinished is called directly with the scan handle in the URL, which makes the web
        // activity start the scanner for a result.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView,
                web.getString(R.string.wap_url) + "?HandleID=WALLET_SCAN_QR");
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ScanQRCode.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(2, scan.requestCode);

        ScanQRCode scanner = startScanner(ScanQRCode.class, scan.intent);
        showToCamera(scanner, "mobile=9000000002&name=SHOP");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scanner's result is passed back to the web activity, and idling lets it load the pay
        // URL with the scanned text appended as its query.
        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getString(R.string.wap_send_url) + "?HandleID=WALLET_PAY_QR&mobile=9000000002&name=SHOP",
                shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void galleryImageIsDecodedAndAPictureWithoutCodeIsRefused() throws Exception {
        ScanQRCode scanner = startScanner(ScanQRCode.class, new Intent());
        scanner.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(3, pick.requestCode);

        // A blank 200x200 bitmap holds no code, so decoding fails with the "Invalid Image" toast
        // and the scanner stays open.
        Intent blank = new Intent().setData(QrTests.png(scanner, android.graphics.Bitmap.createBitmap(200, 200,
                android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, blank);
        Gate.waitFor(() -> "Invalid Image".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());

        Intent picked = new Intent().setData(QrTests.png(scanner, QrTests.encode("mobile=9000000002")));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Gate.waitFor(scanner::isFinishing);
        assertEquals("mobile=9000000002", shadowOf(scanner).getResultIntent().getStringExtra("QRCODE"));
    }

    @Test
    public void flashTogglesTheTorchAndExitReturnsItsOwnCode() {
        ScanQRCode scanner = startScanner(ScanQRCode.class, new Intent());
        // Here the camera is read from a field named camera on the activity itself, not through
        // cameraSource as in showToCamera.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        scanner.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        scanner.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        // The exit path returns result code 1, which is neither RESULT_OK (-1) nor RESULT_CANCELED
        // (0).
        assertEquals(1, shadowOf(scanner).getResultCode());
    }
}
