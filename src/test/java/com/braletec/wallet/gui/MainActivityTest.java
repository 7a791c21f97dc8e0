/*
 * Robolectric tests that drive the mobile-number screen the way the login screen opens it. A login
 * button starts it with an intent, a number is typed and submitted, and Gate then waits for either
 * the OTP screen to start or the error line to show. After that the tests check the request the
 * screen built, the OTP held by BankServer for that number, and what was left in the static
 * WalletUtils fields.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void open() {
        Gate.open();
        // WalletUtils fields are static and outlive one test, so the timeout flag is reset before
        // each test.
        WalletUtils.isTimeout = false;
    }

    /** The login screen's button opens this screen with the role it asks for. */
    private static MainActivity fromLogin(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // The intent the login button started is replayed into a new MainActivity, so the screen
        // gets exactly the extras that button set.
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static void submit(MainActivity main, String mobile) {
        main.mobileInput.setText(mobile);
        main.findViewById(R.id.btnRegister).performClick();
    }

    private static String waitForError(MainActivity main) {
        // The submit is answered asynchronously, so this blocks until the error line becomes
        // visible.
        Gate.waitFor(() -> main.errorText.getVisibility() == View.VISIBLE);
        return main.errorText.getText().toString();
    }

    @Test
    public void registrationSendsOtpAndOpensOtpScreen() {
        MainActivity main = fromLogin(R.id.btnRegister);
        submit(main, "9000000055");
        Intent otp = Gate.waitForStart(main);
        assertEquals(GetSMSActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getStringExtra("request").contains("HandleID=WALLET_VERIFY_MOB_NO&"));
        assertNotNull(BankServer.lastOtp("9000000055"));
        assertEquals("9000000055", WalletUtils.loginMobile);
    }

    @Test
    public void forgotMpinAndRefusals() {
        MainActivity forgot = fromLogin(R.id.forgotPin);
        submit(forgot, "9000000066");
        // An unregistered number on the forgot-MPIN path shows code and text, keeps the request in
        // errorMessage, and empties the number field.
        assertEquals("10009:MOBILE NUMBER NOT REGISTERED", waitForError(forgot));
        assertTrue(WalletUtils.errorMessage.contains("HandleID=WALLET_VERIFY_MOB_NO_FOG"));
        assertEquals("", forgot.mobileInput.getText().toString());

        // The error line is hidden again so the screen is back to its plain state before the
        // second, registered number goes through to the OTP screen.
        forgot.errorText.setVisibility(View.GONE);
        submit(forgot, "9000000001");
        assertEquals(GetSMSActivity.class.getName(), Gate.waitForStart(forgot).getComponent().getClassName());
    }
}
