/*
 * Tests the OTP screen reached from registration. After Gate.open and a granted RECEIVE_SMS
 * permission, MainActivity's register button sends the number to BankServer and opens
 * GetSMSActivity. One test feeds the bank's SMS back as a broadcast and follows the code through
 * the push token service into the verify-OTP page URL. The other covers resending and a code that
 * is too short. Each test's controller is kept in a field so @After can end the screen.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.Crypto;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class GetSMSActivityTest {

    /**
     * BankServer.lastOtp and lastSms are looked up by this number.
     */
    private static final String MOBILE = "9000000081";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by otpScreen; it stays null when a test never opens the screen, which close checks.
     */
    private ActivityController<GetSMSActivity> screen;

    @Before
    public void open() {
        Gate.open();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    /** Registration on MainActivity, up to the OTP screen it opens. */
    private GetSMSActivity otpScreen() {
        // Mode 2 is the value the login screen's new-user button sets, so MainActivity runs as
        // registration.
        WalletUtils.screenMode = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mobileInput.setText(MOBILE);
        main.findViewById(R.id.btnRegister).performClick();
        screen = Robolectric.buildActivity(GetSMSActivity.class, Gate.waitForStart(main)).setup();
        return screen.get();
    }

    /** Ends the screen's SMS wait and receiver, as leaving it does. */
    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void smsCodeIsVerifiedInThePage() throws Exception {
        GetSMSActivity otp = otpScreen();
        String code = BankServer.lastOtp(MOBILE);
        // WebPages.sms builds the SMS broadcast from the bank's last message. The screen's
        // receiver fills otpField only after main-looper work, hence the polling.
        app.sendBroadcast(WebPages.sms(BankServer.lastSms(MOBILE)));
        Gate.waitFor(() -> otp.otpField.getText().toString().equals(code));

        // The push token service, started for the code, hands its token back.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertTrue(otp.progressDialog.isShowing());
        // Robolectric only records started services, so the test runs RegistrationIntentService's
        // handleIntent itself to hand the token back.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        Intent page = Gate.waitForStart(otp);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(otp.getString(R.string.wap_url) + "?OPCODE=08&MobNo=" + MOBILE + "&HandleID=WALLET_VERIFY_OTP&"));
        // The expected value is the digest of the mobile number followed by the code, for example
        // 9000000081 then the eight digits, written as lowercase hex.
        assertTrue(url, url.contains("&OTPValue=" + WalletUtils.toHex(Crypto.digest(MOBILE + code)).toLowerCase() + "&"));
        // The token must be non-blank text ending in _02 at the very end of the URL.
        assertTrue(url, url.matches(".*&GCMID=\\S+_02$"));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void resendAndShortCode() {
        GetSMSActivity otp = otpScreen();
        String first = BankServer.lastOtp(MOBILE);
        otp.findViewById(R.id.resendsms).performClick();
        // Polls until BankServer records a new OTP for the number, as the resend completes only
        // while the main looper is idled.
        Gate.waitFor(() -> !first.equals(BankServer.lastOtp(MOBILE)));
        assertTrue(WalletUtils.errorMessage.contains("TRANTYPE=REG_SMS&HandleID=WALLET_OTP_RESEND"));
        assertNotEquals(first, BankServer.lastOtp(MOBILE));

        otp.otpField.setText("1234");
        otp.findViewById(R.id.proceed).performClick();
        assertEquals("OTP should be of 8 digits", ShadowToast.getTextOfLatestToast());
        // The length check refuses the code before any service starts.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
