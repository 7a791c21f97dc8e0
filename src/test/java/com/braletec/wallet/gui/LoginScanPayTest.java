/*
 * Covers scan-and-pay from the login screen. The scan button starts ScanQRCode for result 5,
 * ScanQRCodeTest's helpers show a code to the camera, and the scanner's result goes back to
 * LoginActivity. LoginActivity then shows either the scanned details or Invalid QR Code. After a
 * login, UPIStartingActivity is started for result 6, and its reply opens WebViewActivity with the
 * scanned code, which the page receives once loading finishes. Before each test, QrTests.open is
 * passed the camera and vibrate permissions and a fresh login screen is built.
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
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScanPayTest {

    /** A BharatQR (EMV tags) for merchant SHOP, VPA shop@bank, amount 10.00. */
    private static final String BHARAT_QR = "000201010211" + "26130109shop@bank" + "540510.00" + "5904SHOP";

    private LoginActivity login;

    @Before
    public void open() {
        QrTests.open(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The scan button opens the scanner, the camera sees the code, the login screen gets it. */
    private AlertDialog scan(String code) throws Exception {
        login.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(5, scan.requestCode);
        ScanQRCode scanner = ScanQRCodeTest.startScanner(ScanQRCode.class, scan.intent);
        ScanQRCodeTest.showToCamera(scanner, code);
        // Robolectric does not pass a result from one activity to another by itself, so the
        // scanner's result code and intent are delivered to the login screen by hand.
        shadowOf(login).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Both outcomes, the details and the invalid notice, show as an AlertDialog.
        return Gate.waitForAlert();
    }

    private static String title(AlertDialog dialog) {
        // The details dialog's heading is read from its R.id.title view.
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void scannedMerchantIsShownAndPaidAfterLogin() throws Exception {
        AlertDialog details = scan(BHARAT_QR);
        assertEquals("Scanned Details", title(details));
        assertEquals("Merchant Name: SHOP", ((TextView) details.findViewById(R.id.payename)).getText().toString());
        assertEquals("Merchant Address: shop@bank", ((TextView) details.findViewById(R.id.payeeAddress)).getText().toString());

        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dismissal runs; after it, the MPIN field holds focus for the login that
        // pays.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(details.isShowing());
        assertTrue(login.findViewById(R.id.txtmpin).isFocused());

        ((TextView) login.findViewById(R.id.txtMobile)).setText("9000000001");
        ((TextView) login.findViewById(R.id.txtmpin)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        Gate.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult upi = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UPIStartingActivity.class.getName(), upi.intent.getComponent().getClassName());
        assertEquals(6, upi.requestCode);

        // UPI ready: the web pages open with the scanned code.
        Intent ready = new Intent().putExtra("url", login.getString(R.string.wap_url)).putExtra("isRegistered", "YES");
        shadowOf(login).receiveResult(upi.intent, Activity.RESULT_OK, ready);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The scanned text travels unchanged in the QRCODE extra.
        assertEquals(BHARAT_QR, web.getStringExtra("QRCODE"));

        // The page loads and says it is ready: the code goes to the page's BharatQR check.
        WebViewActivity page = (WebViewActivity) Gate.start(web);
        ((WebInterface) shadowOf(page.webView).getJavascriptInterface("Android")).clear();
        // Calling onPageFinished with the extra's url is what makes the activity push the code
        // into the page.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, web.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:scanBharatQRCodeVerify('" + BHARAT_QR.replace("@", "\\u0040").replace(".", "\\u002e")
                + "', 'Y')", shadowOf(page.webView).getLastLoadedUrl());
        // Cleared so the static flag does not carry into other tests.
        WalletUtils.isDirty = false;
    }

    @Test
    public void remarksWithSeparatorsReachTheBankWhole() throws Exception {
        // Appends a further EMV field whose text, Table=4&Seat=2, holds & and =; the dialog must
        // show that text whole.
        AlertDialog details = scan(BHARAT_QR + "62180814Table=4&Seat=2");
        assertEquals("Remarks: Table=4&Seat=2", ((TextView) details.findViewById(R.id.remarks)).getText().toString());
        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void otherCodesAndUnknownMerchantsAreInvalid() throws Exception {
        // A plain web link is not a payment code.
        AlertDialog invalid = scan("https://example.org/not-a-payment");
        assertEquals("Invalid QR Code", ((TextView) invalid.findViewById(android.R.id.message)).getText().toString());
        invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(invalid.isShowing());

        // A BharatQR naming no payee the bank can read.
        invalid = scan("000201010211" + "5904SHOP");
        assertEquals("Invalid QR Code", ((TextView) invalid.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnScan).getVisibility());
        // Invalid codes leave isDirty false and keep the scan button shown.
        assertFalse(WalletUtils.isDirty);
    }

    @Test
    public void cancelDropsTheCodeAndUnregisteredUsersAreTold() throws Exception {
        AlertDialog details = scan(BHARAT_QR);
        details.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling drops the code, so isDirty stays false.
        assertFalse(WalletUtils.isDirty);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnScan).getVisibility());

        // A code the bank refuses to decode (amount written with a comma).
        AlertDialog refused = scan("000201010211" + "26130109shop@bank" + "540510,00" + "5904SHOP");
        assertEquals("Invalid QR Code", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(WalletUtils.isDirty);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnScan).getVisibility());

        // UPIStartingActivity refused a user who is not registered with UPI.
        WalletUtils.signature = "N";
        login.onActivityResult(6, Activity.RESULT_CANCELED, null);
        assertEquals("Kindly Register with UPI to use Scan &Pay services",
                ((TextView) login.findViewById(R.id.errorView)).getText().toString());
    }
}
