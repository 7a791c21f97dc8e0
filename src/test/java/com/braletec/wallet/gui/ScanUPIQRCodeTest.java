/*
 * Checks the UPI scanner as reached from the web page: a reload of WebViewActivity starts
 * ScanUPIQRCode for result, a generated code is shown to its camera with the helpers from
 * ScanQRCodeTest, and the answer is passed back to the page. The page's last loaded URL shows
 * which JavaScript check ran, and stays unchanged when the code is refused with an "Invalid QR
 * Code" alert.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.braletec.wallet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanUPIQRCodeTest {

    private WebViewActivity web;

    @Before
    public void open() {
        QrTests.open(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    /** The page asks for a scan (bridge reload), the camera sees the code, the page gets the answer. */
    private String scanFromPage(String code) throws Exception {
        // The reload is what makes the web activity start the scanner here, with request code 17.
        web.reload();
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ScanUPIQRCode.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(17, scan.requestCode);
        ScanUPIQRCode scanner = ScanQRCodeTest.startScanner(ScanUPIQRCode.class, scan.intent);
        ScanQRCodeTest.showToCamera(scanner, code);
        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    @Test
    public void upiCodeIsVerifiedByThePage() throws Exception {
        String loaded = scanFromPage("upi://pay?pa=shop@bank&pn=Shop&am=10");
        assertEquals("javascript:scanQRCodeVerify('shop\\u0040bank')", loaded);
    }

    @Test
    public void bharatQrGoesToItsOwnCheckAndOtherCodesAreRefused() throws Exception {
        // This all-digit code goes to scanBharatQRCodeVerify, whose second argument is 'N'.
        assertEquals("javascript:scanBharatQRCodeVerify('000201010211', 'N')", scanFromPage("000201010211"));

        String before = shadowOf(web.webView).getLastLoadedUrl();
        // Unlike the accepted link, this one has only pa; it and the plain text both leave the
        // loaded URL as it was and raise the alert.
        assertEquals(before, scanFromPage("upi://pay?pa=shop@bank"));
        assertInvalidCodeDialog();
        assertEquals(before, scanFromPage("hello"));
        assertInvalidCodeDialog();
    }

    /**
     * Dismisses the alert so the next getLatestDialog call finds a new one.
     */
    private static void assertInvalidCodeDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Invalid QR Code", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void galleryImageIsReturned() throws Exception {
        ScanUPIQRCode scanner = ScanQRCodeTest.startScanner(ScanUPIQRCode.class, new Intent());
        scanner.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        Intent picked = new Intent().setData(QrTests.png(scanner, QrTests.encode("upi://pay?pa=a@bank&pn=A")));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Gate.waitFor(scanner::isFinishing);
        assertEquals("upi://pay?pa=a@bank&pn=A", shadowOf(scanner).getResultIntent().getStringExtra("QRCODE"));
    }
}
