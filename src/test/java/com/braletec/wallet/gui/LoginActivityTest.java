package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.ResponseParser;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void open() {
        Gate.open();
        WalletUtils.isDirty = false;
        WalletUtils.isOtpVerified = false;
        WalletUtils.isRegisteredDevice = false;
        WalletUtils.isPaused = false;
        WalletUtils.isTimeout = false;
    }

    private static LoginActivity login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills mobile and MPIN and presses login; the reply arrives later, so callers wait through
     * Gate helpers.
     */
    private static void enter(LoginActivity login, String mobile, String mpin) {
        ((TextView) login.findViewById(R.id.txtMobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.txtmpin)).setText(mpin);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Idles the main looper so the button's handler and the dismissal run before the test checks
     * any state.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls because errorText turns visible only once the server reply has been handled.
     */
    private static String waitForError(LoginActivity login) {
        Gate.waitFor(() -> login.errorText.getVisibility() == View.VISIBLE);
        return login.errorText.getText().toString();
    }

    @Test
    public void loginOpensOtpScreen() {
        LoginActivity login = login(new Intent());
        enter(login, "9000000001", "1234");
        Intent otp = Gate.waitForStart(login);
        assertEquals(GetSMSActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getStringExtra("request").contains("HandleID=WALLET_LOGIN"));
        // Mode 1 marks the login path, against 2 for a new user and 3 for a forgotten PIN.
        assertEquals(1, WalletUtils.screenMode);
        // The MPIN field is emptied once the request goes out.
        assertEquals("", ((TextView) login.findViewById(R.id.txtmpin)).getText().toString());
    }

    @Test
    public void sha1RoundIsSentWhenAsked() {
        // The user is added with the final flag true; for that user the OTP screen's request must
        // carry Sha1= and isPaused must end false.
        BankServer.addUser("9000000031", "4321", "SHA USER", true);
        LoginActivity login = login(new Intent());
        enter(login, "9000000031", "4321");
        Intent otp = Gate.waitForStart(login);
        assertEquals(GetSMSActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getStringExtra("request").contains("Sha1="));
        assertFalse(WalletUtils.isPaused);
    }

    @Test
    public void refusalsAndUnreachableServer() throws Exception {
        LoginActivity login = login(new Intent());
        enter(login, "9000000001", "9999");
        assertEquals("INVALID WALLET PIN", waitForError(login));

        // Raises the minimum version BankServer reads from this property, and clears it in finally
        // so a failed wait cannot leave it set for later tests.
        System.setProperty("bank.minVersionCode", "5");
        AlertDialog update;
        try {
            enter(login, "9000000001", "1234");
            update = Gate.waitForAlert();
        } finally {
            System.clearProperty("bank.minVersionCode");
        }
        assertEquals("Please update to latest version", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // Reset before the next attempt so the update round does not affect the checks that
        // follow.
        WalletUtils.isTimeout = false;

        // A short MPIN never reaches the server.
        enter(login, "9000000001", "12");
        // The toast is checked at once with no wait, as no request is made.
        assertEquals("MPIN should be of 4 digits", ShadowToast.getTextOfLatestToast());

        // Three retries, then the error.
        BankServer.stop();
        // Worked count: one first try plus three retries gives attemptCount 4. The finally block
        // restarts the server so later tests can reach it.
        try {
            enter(login, "9000000001", "1234");
            assertEquals("10050: Couldn't connect. Please try again.", waitForError(login));
            assertEquals(4, WalletUtils.attemptCount);
        } finally {
            CUB_HGVActivityTest.restartBank();
        }
    }

    @Test
    public void payLinkShowsPayeeThenLogsInForUpi() {
        // As CUB_HGVActivity hands a upi://pay link on.
        WalletUtils.isOtpVerified = true;
        // With both flags set and a link in callbackUri, creating the screen shows the payee
        // dialog at once.
        WalletUtils.isRegisteredDevice = true;
        WalletUtils.callbackUri = Uri.parse("upi://pay?pa=shop@upi&pn=SHOP&am=10.00&tn=Tea");
        LoginActivity login = login(new Intent());
        AlertDialog details = Gate.waitForAlert();
        // Address, name and amount come from the pa, pn and am parameters.
        assertEquals("Payee Address: shop@upi", ((TextView) details.findViewById(R.id.payeeAddress)).getText().toString());
        assertEquals("Payee Name: SHOP", ((TextView) details.findViewById(R.id.payename)).getText().toString());
        assertEquals("Amount: 10.00", ((TextView) details.findViewById(R.id.amount)).getText().toString());
        click(details, DialogInterface.BUTTON_POSITIVE);

        enter(login, "9000000001", "1234");
        // Polls for an activity started for a result, as the login reply is handled
        // asynchronously.
        Gate.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult upi = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UPIStartingActivity.class.getName(), upi.intent.getComponent().getClassName());
        // Request code 6 is the UPI start, and the link reaches the request as DEEP_LINK.
        assertEquals(6, upi.requestCode);
        assertTrue(WalletUtils.errorMessage.contains("DEEP_LINK=upi://pay"));
        // Cleared so the static flag does not reach the next test.
        WalletUtils.isOtpVerified = false;
    }

    @Test
    public void encodedPayLinkIsReadAsSent() {
        WalletUtils.isOtpVerified = true;
        WalletUtils.isRegisteredDevice = true;
        // %40 is @ and %20%26%20 is " & ", so the dialog must show the decoded values and not the
        // raw ones.
        WalletUtils.callbackUri = Uri.parse("upi://pay?pa=shop%40upi&pn=Tom%20%26%20Co&am=10.00");
        login(new Intent());
        AlertDialog details = Gate.waitForAlert();
        assertEquals("Payee Address: shop@upi", ((TextView) details.findViewById(R.id.payeeAddress)).getText().toString());
        assertEquals("Payee Name: Tom & Co", ((TextView) details.findViewById(R.id.payename)).getText().toString());
        click(details, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void invalidPayLinkAndCancel() {
        WalletUtils.isOtpVerified = true;
        WalletUtils.isRegisteredDevice = true;
        // A pa value with no @ is not taken as a payee address; the dialog says so and
        // isOtpVerified is cleared.
        WalletUtils.callbackUri = Uri.parse("upi://pay?pa=not-a-vpa&pn=SHOP");
        login(new Intent());
        AlertDialog invalid = Gate.waitForAlert();
        assertEquals("Invalid QR Code", ((TextView) invalid.findViewById(android.R.id.message)).getText().toString());
        assertFalse(WalletUtils.isOtpVerified);

        WalletUtils.isOtpVerified = true;
        WalletUtils.isRegisteredDevice = true;
        WalletUtils.callbackUri = Uri.parse("upi://pay?pa=shop@upi&pn=SHOP");
        // waitForAlert returns the latest dialog, so without a reset it could return the earlier
        // invalid one.
        ShadowDialog.reset();
        LoginActivity login = login(new Intent());
        // Cancelling also clears isOtpVerified and leaves the scan button visible.
        click(Gate.waitForAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(WalletUtils.isOtpVerified);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnScan).getVisibility());
    }

    @Test
    public void expiredMpinReplyKeepsTheBankDetails() throws Exception {
        WalletUtils.errorReported = false;
        // The fields after the | are split on *. The fifth field, CUBK0000001, must end up in
        // bankIfsc and the sixth, 654321, in otpValue.
        new ResponseParser().handleServerMessage("WALLET_LOGIN|F*29*X*YOUR MPIN IS EXPIRED*CUBK0000001*654321");
        assertTrue(WalletUtils.isMpinExpired);
        assertEquals("CUBK0000001", WalletUtils.bankIfsc);
        assertEquals("654321", WalletUtils.otpValue);
        // Cleared so the static flag does not carry into other tests.
        WalletUtils.isMpinExpired = false;
    }

    @Test
    public void placeholderChoiceIsRefused() {
        Spinner accounts = new Spinner(RuntimeEnvironment.getApplication());
        accounts.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_spinner_item, "Select,Savings".split(",")));
        // A new spinner sits at position 0, here Select, which counts as no choice.
        assertFalse(WalletUtils.validateFields(accounts));
        assertEquals("No details selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerAndForgotOpenMainScreen() {
        LoginActivity login = login(new Intent());
        login.findViewById(R.id.forgotPin).performClick();
        // Each click starts MainActivity and sets screenMode: 3 for forgot PIN, then 2 for new
        // user.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, WalletUtils.screenMode);
        login.findViewById(R.id.btnNewuser).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, WalletUtils.screenMode);
    }
}
