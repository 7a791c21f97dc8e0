/*
 * Drives the WebViewClient that WebViewActivity installs by calling its callbacks with page URLs,
 * then checks the screens started, dialogs shown, URLs loaded back and WalletUtils values set.
 * setUp grants contacts and SMS permissions, opens a fresh page and caches its WebView, client and
 * base URL; every page is destroyed after each test. The OTP tests send real SMS broadcasts and
 * wait for the page to be loaded with the code read from them.
 */
package com.braletec.wallet.gui;

import static com.braletec.wallet.gui.WebPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityClientTest {

    @After
    public void closePages() {
        closeAll();
    }

    private WebViewActivity activity;
    private WebView web;
    private WebViewClient client;
    private String wap;

    @Before
    public void setUp() {
        // Granted before open() so the activity has both when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS);
        activity = open();
        web = activity.webView;
        // Callbacks are called on this client directly; no real page is fetched.
        client = shadowOf(web).getWebViewClient();
        wap = wap(activity);
    }

    /**
     * Takes the next startActivityForResult launch, then removes the same launch from the
     * application's started queue so a later started() does not return it.
     */
    private ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        started();
        return result;
    }

    @Test
    public void pageNavigationsOpenTheScreensTheyName() {
        // RefId is URL-decoded into the "name" extra ("REF%2042" becomes "REF 42"); the JSON after
        // the last '&' becomes "qrcodeinfo" unchanged; request code 3.
        client.onPageFinished(web, wap + "?HandleID=WALLET_GENERATE_QR&RefId=REF%2042&{\"vpa\":\"a@bank\"}");
        ShadowActivity.IntentForResult qr = next();
        assertEquals(GenerateQRCode.class.getName(), qr.intent.getComponent().getClassName());
        assertEquals(3, qr.requestCode);
        assertEquals("REF 42", qr.intent.getStringExtra("name"));
        assertEquals("{\"vpa\":\"a@bank\"}", qr.intent.getStringExtra("qrcodeinfo"));

        client.onPageFinished(web, wap + "?HandleID=WALLET_SCAN_QR");
        assertEquals(ScanQRCode.class.getName(), next().intent.getComponent().getClassName());

        client.onPageFinished(web, wap + "?HandleID=WALLET_SHOW_CONTACT&BenMobNo=9000000002&RetHandleID=FT");
        ShadowActivity.IntentForResult contact = next();
        assertEquals(PhSuggestion.class.getName(), contact.intent.getComponent().getClassName());
        assertEquals("9000000002", contact.intent.getStringExtra("BenMobNo"));
        assertEquals("FT", WalletUtils.retHandleId);
        // Returns a picked contact; the page then loads the RetHandleID handle with BenName and
        // BenNo. The '&' in "Tom & Co" checks the name stays whole as one query parameter.
        shadowOf(activity).receiveResult(contact.intent, Activity.RESULT_OK,
                new Intent().putExtra("ContactName", "Tom & Co").putExtra("ContactNum", "9000000002"));
        Uri send = Uri.parse(lastUrl(activity));
        assertEquals("FT", send.getQueryParameter("HandleID"));
        assertEquals("Tom & Co", send.getQueryParameter("BenName"));
        assertEquals("9000000002", send.getQueryParameter("BenNo"));

        // The UPI handle copies MobileNo into payerMobile, sets isRetrying and starts
        // UPIStartingActivity for request code 5.
        client.onPageFinished(web, wap + "?HandleID=UPI&MobileNo=9000000001&UserName=DEMO");
        ShadowActivity.IntentForResult upi = next();
        assertEquals(UPIStartingActivity.class.getName(), upi.intent.getComponent().getClassName());
        assertEquals(5, upi.requestCode);
        assertEquals("9000000001", WalletUtils.payerMobile);
        assertTrue(WalletUtils.isRetrying);
    }

    @Test
    public void errorIdsLeaveThePageForLoginOrTheSmsScreen() {
        // ErrorID 111 goes to the SMS screen with the decoded message and finishes the page.
        client.onPageFinished(web, wap + "?ErrorID=111&ErrorMessage=Verify%20your%20number");
        Intent sms = started();
        assertEquals(GetSMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("Verify your number", sms.getStringExtra("Error"));
        assertTrue(activity.isFinishing());

        // A second page, since the first is finishing; ErrorID 7 leads to login instead.
        WebViewActivity second = open();
        shadowOf(second.webView).getWebViewClient().onPageFinished(second.webView,
                wap + "?ErrorID=7&ErrorMessage=Session%20expired");
        idle();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Session expired", login.getStringExtra("Error"));
    }

    @Test
    public void logoutAsksFirstAndLeavesWithoutAnError() {
        // True: the client handles this URL itself and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, wap + "?HandleID=WALLET_LOGOUT"));
        AlertDialog exit = dialog();
        assertEquals("Do you want to exit?", message(exit));
        clickOk(exit);
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // No "Error" extra, which is what sets a chosen logout apart from the error exits above.
        assertFalse(login.hasExtra("Error"));
    }

    @Test
    public void termsCanBeDisagreedWith() {
        client.shouldOverrideUrlLoading(web, wap + "?HandleID=SHOW_TERMS_AND_CONDITIONS");
        AlertDialog terms = dialog();
        assertTrue(terms.isShowing());
        // The negative button is the disagree choice; it leads to login.
        click(terms, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void otpVerifyIsRetriedThreeTimesThenGivesUp() {
        // Three connection errors are each retried a second later; a fourth gives up and goes to
        // login.
        String verify = wap + "?HandleID=WALLET_VERIFY_OTP&otp=1";
        client.onPageStarted(web, verify, null);
        for (int i = 0; i < 3; i++) {
            // Blanking the page first makes the retry show as a change in the last loaded URL.
            web.loadUrl("about:blank");
            client.onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", verify);
            // The retry waits a second without holding up the main thread.
            assertEquals("about:blank", lastUrl(activity));
            // Advances the looper clock one second, which runs the delayed reload.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(verify, lastUrl(activity));
        }
        client.onReceivedError(web, -6, "net::ERR_CONNECTION_REFUSED", verify);
        idle();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Something went wrong. Please login again", login.getStringExtra("Error"));
    }

    /**
     * Minimal request and error objects, so the onReceivedError overload that takes them can be
     * called; mainFrame tells a failure of the page from a failure of one of its resources.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void otherLoadErrorsOfferRetryToTheMenu() {
        // Started and finished first, so the errors come to a page that has loaded.
        client.onPageStarted(web, wap + "?HandleID=WALLET_BALANCE", null);
        client.onPageFinished(web, wap + "?HandleID=WALLET_BALANCE");
        // An image of the page that fails to load leaves the page as it is.
        client.onReceivedError(web, request(wap + "/logo.png", false), error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        // instanceof is also false when no dialog exists at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, here for the main frame.
        client.onReceivedError(web, request(wap, true), error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        AlertDialog retry = dialog();
        assertEquals("No Internet Connection", ((TextView) retry.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        clickOk(retry);
        // OK loads the menu handle, not the URL that failed.
        assertEquals(wap + "?HandleID=WALLET_SHOW_MENU", lastUrl(activity));
    }

    @Test
    public void homeShowsTheMenuAndExitAsksFirst() {
        activity.homeButton.performClick();
        assertEquals(wap + "?HandleID=WALLET_SHOW_MENU", lastUrl(activity));
        activity.findViewById(R.id.exit).performClick();
        // Set after the exit dialog opens but before OK is clicked, so these are the values its OK
        // action uses.
        WalletUtils.screenMode = 1;
        WalletUtils.loginMobile = "9000000001";
        clickOk(dialog());
        // With screenMode 1 the exit goes through the page's logout request.
        assertEquals("99", WalletUtils.redirectUrl);
        assertEquals(wap + "?MobNo=9000000001&HandleID=WALLET_LOGOUT", lastUrl(activity));
        // The logout stays in the page; no screen is started.
        assertNull(started());
    }

    @Test
    public void otpFromSmsIsSentBackToThePage() throws Exception {
        String read = wap + "?HandleID=READ_OTP&Ret_HandleID=WALLET_FUND_TRANSFER&MobNo=9000000001&TRANTYPE=IMPS";
        // False: the WebView still loads the READ_OTP URL while the activity registers its SMS
        // receiver.
        assertFalse(client.shouldOverrideUrlLoading(web, read));
        assertTrue(activity.smsReceiverRegistered);
        // The wait task reacts to an SMS that comes while it polls, so it is given time to start.
        Thread.sleep(300);
        // The only number in the text is the 8-digit code, which should reach the page as otp.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Your OTP for the transfer is 48213907"));
        Gate.waitFor(() -> lastUrl(activity).startsWith(wap + "?HandleID=WALLET_FUND_TRANSFER&otp="));
        assertEquals("48213907", WalletUtils.otp);
        String loaded = lastUrl(activity);
        // The expected query is rebuilt with the same builder and inputs, which leave it in
        // WalletUtils.errorMessage, rather than written by hand.
        RequestBuilder.buildOtpRequest("9000000001", "IMPS");
        assertEquals(wap + "?" + WalletUtils.errorMessage, loaded);
        // Once the code is sent on, the activity unregisters its SMS receiver.
        Gate.waitFor(() -> !activity.smsReceiverRegistered);
    }

    @Test
    public void loginCheckWaitsForAMessageWithAnOtp() throws Exception {
        Uri page = Uri.parse(wap);
        client.onPageFinished(web, wap + "?HandleID=OTP_CHECK&MFAAUTH=YES&uid=U77");
        // Its only number has four digits, and it must not be taken as an OTP.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("See you at gate 1234"));
        Thread.sleep(300);
        idle();
        assertFalse(WalletUtils.otpReceived);
        RuntimeEnvironment.getApplication().sendBroadcast(sms("123456 is your OTP"));
        // Same scheme and host as the page, with the path from otpcheckurl.
        String check = page.getScheme() + "://" + page.getAuthority() + activity.getString(R.string.otpcheckurl);
        Gate.waitFor(() -> lastUrl(activity).startsWith(check + "?HandleID=OTP_VERIFY_MFA&otppassword="));
        String loaded = lastUrl(activity);
        // The expected query again comes from the builder that made it, for the uid given in the
        // URL.
        RequestBuilder.buildMfaOtpRequest("U77");
        assertEquals(check + "?" + WalletUtils.errorMessage, loaded);
    }
}
