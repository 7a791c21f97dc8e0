/*
 * Exercises the WebInterface bridge that WebViewActivity gives its page as "Android" by calling
 * its methods directly from the test rather than through JavaScript. setUp grants phone-state, SMS
 * and storage permissions and opens the activity through the WebPages helpers; the tests then use
 * those helpers to read the last javascript: URL the activity loaded, its quoted arguments and the
 * latest dialog. Most tests call one bridge method, answer whatever it opened (a dialog button, a
 * receiveResult for a launched screen, or a synchronously run intent service) and assert the exact
 * page call that follows. WalletUtils statics and BankServer are shared across the run, and
 * closePages runs closeAll after every test.
 */
package com.braletec.wallet.gui;

import static com.braletec.wallet.gui.WebPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.braletec.wallet.menu.WalletUtils;

import org.elnenor.upi.security.services.CLServices;
import org.elnenor.upi.security.services.ServiceConnectionStatusNotifier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.crypto.Cipher;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class WebInterfaceTest {

    @After
    public void closePages() {
        closeAll();
    }

    /**
     * Opened fresh in setUp for each test; its webView, progressDialog, smsReceiverRegistered and
     * errorView are read directly by the tests.
     */
    private WebViewActivity activity;
    /** The bridge object the activity gave the page as "Android". */
    private WebInterface page;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = open();
        // Fetched from the shadow WebView's registered interfaces, so the tests drive the same
        // instance the page would call.
        page = (WebInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    /**
     * Returns the next launch as a start-for-result, with its request code, and also takes it
     * through started().
     */
    private ShadowActivity.IntentForResult startedForResult() {
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        started();
        return result;
    }

    /**
     * Builds a payment response as the page would pass it: credAllowedString and benpopup are
     * themselves JSON text, not nested objects, and the payment is 10.00 from 9000000001@bank to
     * ravi@bank from account 1234567890 with transaction id TXN1.
     */
    private static String payment(String nextEvent) throws Exception {
        return new JSONObject()
                .put("credAllowedString", "{\"CredAllowed\":[{\"type\":\"PIN\",\"subtype\":\"MPIN\"}]}")
                .put("strtransactionID", "TXN1").put("payerBankName", "BANK")
                .put("strtransactionAmount", "10.00").put("strpayerAddr", "9000000001@bank")
                .put("strpayeeAddr", "ravi@bank").put("strpayeeName", "RAVI").put("strtxnAmount", "10.00")
                .put("strnote", "rent").put("strrefUrl", "").put("straccount", "1234567890")
                .put("benpopup", new JSONArray().put(new JSONObject().put("strpayeeAddr", "ravi@bank")
                        .put("strpayeeName", "RAVI").put("strtxnAmount", "10.00")).toString())
                .toString();
    }

    /** Job 4 as the page runs it after the UPI start screen: CL registration, then the post. */
    private void register() throws Exception {
        // Binds the CL library and stores the connected services in WalletUtils.clServices for the
        // credential flow; idle() below lets the connection callback run.
        CLServices.initService(activity, new ServiceConnectionStatusNotifier() {
            @Override
            public void serviceConnected(CLServices services) {
                WalletUtils.clServices = services;
            }

            @Override
            public void serviceDisconnected() {
            }
        });
        idle();
        // Plays the page load with HandleID=UPI, which starts the UPI start screen for a result;
        // startedForResult removes that launch so later checks do not see it.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView,
                wap(activity) + "?HandleID=UPI&MobileNo=9000000001&UserName=DEMO");
        startedForResult();
        // What the launcher (ANDROID_ID, null under Robolectric) and the login leave behind.
        WalletUtils.merchantCode = "5f3c0d2e9a7b1c44";
        WalletUtils.sessionId = "SESSION42";
        // Clears slot 5 so the wait below ends only once this registration has written the token
        // key.
        WalletUtils.paymentListener.updateComment(null, 5);
        // Takes the mobile number with its country code and the virtual address; slot 4 is then
        // expected to hold the number without the '+'.
        page.showMessage("+919000000001", "9000000001@bank");
        Gate.waitFor(() -> WalletUtils.paymentListener.getCommentById(5) != null);
    }

    @Test
    public void registrationGetsTheTokenRegistersTheAppAndPostsTheDeviceDetails() throws Exception {
        register();
        assertEquals("919000000001", WalletUtils.paymentListener.getCommentById(4));
        assertEquals(WalletUtils.customerId, WalletUtils.paymentListener.getCommentById(2));
        // Slot 5 holds, in hex, the Base64 token key the bank issued for session SESSION42.
        assertEquals(WalletUtils.toHex(Base64.decode(BankServer.tokenKey("SESSION42"), Base64.DEFAULT)),
                WalletUtils.paymentListener.getCommentById(5));
        String post = lastUrl(activity);
        assertTrue(post, post.startsWith("javascript:postPaymentRequest('YES','"));
        assertTrue(post, post.contains("'011001','9000000001\\u0040bank','\\u002b919000000001')"));
    }

    @Test
    public void paymentCredentialsFromTheEntryScreenAreConfirmedThenSent() throws Exception {
        // The payer logs in; the bank sends the OTP of that session again when asked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txtMobile)).setText("9000000001");
        ((TextView) login.findViewById(R.id.txtmpin)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        // The login's first started activity marks its response as received; the OTP sent then is
        // kept to prove the resend produced a new one.
        Gate.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        String firstOtp = BankServer.lastOtp("9000000001");
        // Adds an 8-digit SMS OTP to the 4-digit MPIN, and reSendOtpParams is the request posted
        // to the bank when the user asks for another OTP.
        JSONObject response = new JSONObject(payment("make_payment_2"))
                .put("credAllowedString", "{\"CredAllowed\":[{\"type\":\"PIN\",\"subtype\":\"MPIN\",\"dLength\":\"4\"},"
                        + "{\"type\":\"OTP\",\"subtype\":\"SMS\",\"dLength\":\"8\"}]}")
                .put("reSendOtpParams", new JSONObject().put("HandleID", "WALLET_OTP_RESEND").put("MobNo", "9000000001")
                        .put("appid", WalletUtils.sessionId).put("TRANTYPE", "LOG_SMS"));

        // With "yes" the activity opens OnusNewActivity itself with request code 8, passing the
        // key template through as the key extra; the later test passes "no" and goes through the
        // CL pin pad.
        page.showDetailed(response.toString(), "make_payment_1", "make_payment_2", "{\"mpin\":\"\"}", "yes");
        ShadowActivity.IntentForResult entry = startedForResult();
        assertEquals(OnusNewActivity.class.getName(), entry.intent.getComponent().getClassName());
        assertEquals(8, entry.requestCode);
        assertEquals("{\"mpin\":\"\"}", entry.intent.getStringExtra("key"));
        // The entry screen's "resend" has the page's resend request posted to the bank.
        ActivityController<OnusNewActivity> screen = Robolectric.buildActivity(OnusNewActivity.class, entry.intent).setup();
        screen.get().showResendButton();
        screen.get().findViewById(R.id.resend).performClick();
        // Resend shows otpdetecting; idle() then lets the queued ResendIntentService start, and it
        // is run on the test thread below.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.otpdetecting).getVisibility());
        idle();
        Intent resend = shadowOf(activity).getNextStartedService();
        assertEquals(ResendIntentService.class.getName(), resend.getComponent().getClassName());
        Robolectric.buildIntentService(ResendIntentService.class, resend).create().handleIntent();
        // A different last OTP shows the page's resend request reached the bank.
        assertNotEquals(firstOtp, BankServer.lastOtp("9000000001"));
        screen.destroy();

        // The note holds apostrophes to check that the credentials survive being quoted into the
        // page call.
        shadowOf(activity).receiveResult(entry.intent, Activity.RESULT_OK, new Intent()
                .putExtra("jsonObjencryptval", "{\"mpin\":\"ENC\",\"note\":\"D'Souza's rent\"}").putExtra("eventName", "make_payment_1")
                .putExtra("nextEventName", "make_payment_2")
                .putExtra("popupList", entry.intent.getStringExtra("popupList")));
        // The confirmation shows the account and payee from the page's payment before anything is
        // sent.
        AlertDialog confirm = dialog();
        assertTrue(message(confirm).startsWith("FROM ACCOUNT: 1234567890"));
        assertTrue(message(confirm).contains("VIRTUAL ADDRESS: ravi@bank"));
        clickOk(confirm);
        String sent = lastUrl(activity);
        assertTrue(sent, sent.startsWith("javascript:fromActivity('"));
        // req_txn_id TXN1 from the payment is added to the credentials JSON, and all three
        // arguments come back intact despite the apostrophes.
        assertEquals(Arrays.asList("{\"mpin\":\"ENC\",\"note\":\"D'Souza's rent\",\"req_txn_id\":\"TXN1\"}",
                "make_payment_1", "make_payment_2"), jsArgs(sent));
    }

    @Test
    public void credentialsFromTheLibraryGoStraightToThePage() throws Exception {
        register();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // Slot 1 gets a key list holding a fresh 1024-bit RSA public key, so the mpin the library
        // encrypts can be decrypted with the private key below.
        WalletUtils.paymentListener.updateComment("<keyList><key code=\"NPCI\"><keyValue>"
                + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP) + "</keyValue></key></keyList>", 1);

        // Nothing typed: the library's error is shown and nothing goes to the page.
        String before = lastUrl(activity);
        // With no pinPadInput the library reports an error; after idle() the last page URL must be
        // unchanged.
        page.showDetailed(payment("balance_2"), "balance_1", "balance_2", "{\"mpin\":\"\"}", "no");
        idle();
        assertEquals(before, lastUrl(activity));

        // pinPadInput answers the library's pin pad with MPIN 1234; the credentials then reach
        // fromActivity with no confirmation dialog.
        CLServices.pinPadInput = Collections.singletonMap("MPIN", "1234");
        page.showDetailed(payment("balance_2"), "balance_1", "balance_2", "{\"mpin\":\"\"}", "no");
        String sent = lastUrl(activity);
        assertTrue(sent, sent.startsWith("javascript:fromActivity('"));
        assertEquals(Arrays.asList("balance_1", "balance_2"), jsArgs(sent).subList(1, 3));
        JSONObject credentials = new JSONObject(jsArgs(sent).get(0));
        assertEquals("TXN1", credentials.getString("req_txn_id"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // mpin is Base64 of RSA/ECB/PKCS1Padding ciphertext made with the public key put in slot
        // 1.
        assertEquals("1234", new String(cipher.doFinal(Base64.decode(credentials.getString("mpin"), Base64.DEFAULT)), "UTF-8"));
    }

    @Test
    public void startUpTellsThePageWhatIsRegistered() throws Exception {
        // The version set here is expected in slot 6 after start-up.
        WalletUtils.appVersion = "7";
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView,
                wap(activity) + "?HandleID=UPI&MobileNo=9000000001&UserName=O%27Brien&LName=D%27Souza");
        startedForResult();
        page.clear();
        assertEquals("7", WalletUtils.paymentListener.getCommentById(6));
        String call = lastUrl(activity);
        assertTrue(call, call.startsWith("javascript:isRegistered('" + WebViewActivity.registeredFlag + "','"
                + WebViewActivity.isoTimestamp + "','" + WalletUtils.merchantCode + "','"));
        assertTrue(call, call.contains("','" + WalletUtils.getDeviceModel() + "','"));
        // Two unquoted-looking 'N' flags close the call after the quoted arguments.
        assertTrue(call, call.endsWith("', 'N', 'N')"));
        assertEquals("O'Brien", jsArgs(call).get(7));
        assertEquals("D'Souza", jsArgs(call).get(10));

    }

    @Test
    public void pageHistoryGoesBackToTheEntryBelow() {
        // Each showTimed records page, id and title; dismiss removes the top entry and sends the
        // one now on top to storeBack, so after home, pay and confirm the answer is pay.
        page.showTimed("home", "d1", "Home", 1);
        page.showTimed("pay", "d2", "Pay", 0);
        page.showTimed("confirm", "d3", "Confirm", 0);
        page.dismiss();
        assertEquals("javascript:storeBack('pay','d2','Pay')", lastUrl(activity));
        // Mode 2 keeps only the first entry under the new page.
        page.showTimed("history", "d4", "History", 2);
        page.dismiss();
        assertEquals("javascript:storeBack('home','d1','Home')", lastUrl(activity));
        // After the mode-2 dismiss only home remains; the apostrophe and ampersand in this title
        // must return intact as a single argument.
        page.showTimed("payee", "d6", "D'Souza & Co", 0);
        page.showTimed("pay", "d5", "Pay", 0);
        page.dismiss();
        assertEquals(Arrays.asList("payee", "d6", "D'Souza & Co"), jsArgs(lastUrl(activity)));
    }

    @Test
    public void dialogsAndPromptsAnswerThePage() {
        // OK on this alert answers fromActivity with an empty JSON object and the two events.
        page.setValues("Delete", "Delete this payee?", "delete_1", "delete_2", "OK");
        AlertDialog values = dialog();
        assertEquals("Delete this payee?", message(values));
        clickOk(values);
        assertEquals("javascript:fromActivity('{}', 'delete_1', 'delete_2')", lastUrl(activity));

        // Under YESNO the negative button closes the dialog with no page call; under OK the
        // confirm calls fromActivityNormal with detail first and edit second.
        page.setFields("Limit", "Change the limit?", "edit", "detail", "YESNO");
        AlertDialog fields = dialog();
        click(fields, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(fields.isShowing());
        page.setFields("Limit", "Change the limit?", "edit", "detail", "OK");
        clickOk(dialog());
        assertEquals("javascript:fromActivityNormal('detail', 'edit')", lastUrl(activity));

        // OK reports the GCM and device ids from WalletUtils together with the value passed in.
        page.setTitle2("R1");
        clickOk(dialog());
        assertEquals("javascript:checkRegistration('Android','" + WalletUtils.gcmId + "','"
                + WalletUtils.deviceId + "','R1')", lastUrl(activity));

        // Both answer the page without any dialog being clicked.
        page.showConfirm("{}", "evt", "next");
        assertEquals("javascript:fromActivity('{}', 'evt', 'next')", lastUrl(activity));
        page.setHint("a", "b", "c");
        assertEquals("javascript:fromActivity('a', 'b', 'c')", lastUrl(activity));
    }

    @Test
    public void pickersOpenedForThePageReturnTheirChoice() {
        // Opens the contact picker with request code 14; its answer is not played here.
        page.refresh();
        ShadowActivity.IntentForResult contacts = startedForResult();
        assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
        assertEquals(14, contacts.requestCode);

        page.setBadge("SBI");
        ShadowActivity.IntentForResult banks = startedForResult();
        assertEquals(BankSearchActivity.class.getName(), banks.intent.getComponent().getClassName());
        assertEquals("SBI", banks.intent.getStringExtra("banknames"));
        shadowOf(activity).receiveResult(banks.intent, Activity.RESULT_OK,
                new Intent().putExtra("bankname", "SBI MAIN").putExtra("bankifsc", "SBIN0000001"));
        assertEquals("javascript:bankSearchResult('SBIN0000001-SBI\\u0020MAIN')", lastUrl(activity));

        page.setNote("dob");
        // OK on the picker's initial date sends today in dd-MMM-yyyy form together with the field
        // name given.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:nativeDateSelected('"
                + new SimpleDateFormat("dd-MMM-yyyy").format(today.getTime()) + "','dob')", lastUrl(activity));

        // A number stores itself in slot 4 and starts the UPI start screen for a result.
        page.setStatus("9000000003");
        assertEquals(UPIStartingActivity.class.getName(), startedForResult().intent.getComponent().getClassName());
        assertEquals("9000000003", WalletUtils.paymentListener.getCommentById(4));
    }

    @Test
    public void aScreenshotIsSavedToPictures() {
        // One screenshot ending in _WALLET.jpg is expected under Pictures/Screenshots of external
        // storage, with a confirming toast.
        page.selectAll();
        File[] shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith("_WALLET.jpg") && shots[0].length() > 0);
        assertEquals("screenshot saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankNumberShowsTheErrorForFiveSeconds() {
        // A number of only a space shows the error instead of starting the UPI screen; 5 s of
        // main-looper time hides it again.
        page.setStatus(" ");
        TextView error = activity.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Unable to process", error.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void progressAndSmsWatchFollowThePage() {
        // disable shows the progress dialog; focus, showKeyboard and hideKeyboard each hide it, so
        // it is shown again before each.
        page.disable();
        assertTrue(activity.progressDialog.isShowing());
        page.focus();
        assertFalse(activity.progressDialog.isShowing());
        page.disable();
        page.showKeyboard();
        assertFalse(activity.progressDialog.isShowing());
        page.disable();
        page.hideKeyboard();
        assertFalse(activity.progressDialog.isShowing());

        // The page's plain SHOW and HIDE alerts work the progress dialog and show no alert.
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        chrome.onJsAlert(activity.webView, wap(activity), "SHOW", new JsResult(result -> { }));
        assertTrue(activity.progressDialog.isShowing());
        chrome.onJsAlert(activity.webView, wap(activity), "HIDE", new JsResult(result -> { }));
        assertFalse(activity.progressDialog.isShowing());
        // No alert dialog may remain showing: SHOW and HIDE were handled as progress commands
        // only.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog && shown.isShowing());
        }

        // hide registers the SMS receiver and showProgress unregisters it.
        page.hide();
        assertTrue(activity.smsReceiverRegistered);
        page.showProgress();
        assertFalse(activity.smsReceiverRegistered);
    }

    @Test
    public void thePageCanEndTheSession() {
        // enable asks the user to confirm leaving.
        page.enable();
        assertEquals("Do you want to exit?", message(dialog()));

        // On OK the deregistration clears slot 4 to the empty string and reloads the page with
        // HandleID=WALLET_SHOW_MENU.
        page.setSubtitle("DEREGISTER");
        AlertDialog done = dialog();
        assertEquals("You have been successfully deregistered from UPI", message(done));
        clickOk(done);
        assertEquals("", WalletUtils.paymentListener.getCommentById(4));
        assertEquals(wap(activity) + "?HandleID=WALLET_SHOW_MENU", lastUrl(activity));

        // Sends the user to LoginActivity with the message as its Error extra; idle() lets the
        // posted launch happen.
        page.showError("Session over");
        idle();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Session over", login.getStringExtra("Error"));
    }

    @Test
    public void aUpiLinkIsVerifiedPaidAndAnsweredToItsSender() throws Exception {
        page.clear();
        WalletUtils.isOtpVerified = true;
        WalletUtils.callbackUri = Uri.parse("upi://pay?pa=ravi@bank&pn=RAVI&am=10&tid=T1&tr=R1");
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, wap(activity));
        // With OTP verified and a pending UPI link, the page load asks the page to check the payee
        // address, with '@' escaped.
        assertEquals("javascript:scanQRCodeVerify('ravi\\u0040bank','true')", lastUrl(activity));

        // The JSON result becomes the sender's response query: txnId from the link's tid, txnRef
        // from its tr, then responseCode, Status and ApprovalRefNo, and the activity finishes with
        // RESULT_OK.
        page.setPlaceholder("{\"responseCode\":\"00\",\"Status\":\"S\",\"ApprovalRefNo\":\"A1\"}");
        Gate.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("txnId=T1&responseCode=00&Status=S&txnRef=R1&ApprovalRefNo=A1",
                shadowOf(activity).getResultIntent().getStringExtra("response"));
    }

    @Test
    public void aUpiPaymentWithoutAnApprovalReferenceIsStillAnswered() {
        page.clear();
        WalletUtils.isOtpVerified = true;
        WalletUtils.callbackUri = Uri.parse("upi://pay?pa=ravi@bank&pn=RAVI&am=10&tid=T1&tr=R1");
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, wap(activity));
        page.setPlaceholder("{\"responseCode\":\"ZD\",\"Status\":\"F\"}");
        Gate.waitFor(activity::isFinishing);
        // Without ApprovalRefNo that pair is left out and the rest keeps its order.
        assertEquals("txnId=T1&responseCode=ZD&Status=F&txnRef=R1",
                shadowOf(activity).getResultIntent().getStringExtra("response"));
    }

    @Test
    public void aCancelledRequestTakesItsProgressDialogDown() {
        // Executing a request shows a progress dialog; once cancel has brought the task to
        // FINISHED the dialog must be gone.
        ServerRequestTask task = new ServerRequestTask(activity);
        task.execute("HandleID=APP_START");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        task.cancel(true);
        Gate.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(progress.isShowing());
    }

    @Test
    public void anInvalidUpiLinkSendsTheUserBackToLogin() {
        page.clear();
        WalletUtils.isOtpVerified = true;
        // This link lacks pn, tid and tr; it is refused as Invalid QR Code and isOtpVerified is
        // cleared before OK is clicked.
        WalletUtils.callbackUri = Uri.parse("upi://pay?pa=ravi@bank&am=10");
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, wap(activity));
        AlertDialog invalid = dialog();
        assertEquals("Invalid QR Code", message(invalid));
        assertFalse(WalletUtils.isOtpVerified);
        clickOk(invalid);
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Unlike the showError path, this login launch carries no Error extra.
        assertFalse(login.hasExtra("Error"));
    }
}
