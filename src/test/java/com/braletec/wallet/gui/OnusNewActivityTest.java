/*
 * Tests the credential screens that collect PINs and OTPs for a payment flow and return them
 * RSA-encrypted. Before each test a fresh RSA key pair is made and its Base64 public key is placed
 * in WalletUtils.bankName. start builds the intent from allowed-credential JSON descriptors plus a
 * "key" JSON naming the fields to fill. The tests type on the keypad by view id and decrypt each
 * field of the result intent's "jsonObjencryptval" with the private key. Both OnusNewActivity and
 * the older OnusActivity form are covered.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class OnusNewActivityTest {

    /**
     * Credential descriptors: type and subtype choose the row, and dLength sets how many digits it
     * takes.
     */
    private static final String MPIN = "{\"type\":\"PIN\",\"subtype\":\"MPIN\",\"dType\":\"NUM\",\"dLength\":\"4\"}";
    private static final String ATMPIN = "{\"type\":\"PIN\",\"subtype\":\"ATMPIN\",\"dType\":\"NUM\",\"dLength\":\"4\"}";
    private static final String CARD = "{\"type\":\"CARD\",\"subtype\":\"CVV\",\"dType\":\"NUM\",\"dLength\":\"3\"}";
    private static final String OTP = "{\"type\":\"OTP\",\"subtype\":\"SMS\",\"dType\":\"NUM\",\"dLength\":\"6\"}";
    private KeyPair bankKey;

    @Before
    public void open() throws Exception {
        // RECEIVE_SMS is granted so the OTP row can read its code from an incoming SMS.
        QrTests.open(Manifest.permission.RECEIVE_SMS);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key with PKCS#1 padding encrypts up to 117 bytes, which is ample for a PIN or
        // OTP.
        generator.initialize(1024);
        bankKey = generator.generateKeyPair();
        // The page's flow reads the LIST_KEYS key into bankName before this screen.
        WalletUtils.bankName = Base64.getEncoder().encodeToString(bankKey.getPublic().getEncoded());
    }

    /** The intent as WebViewActivity.startCredentialFlow builds it, less the resend receiver (see WebInterfaceTest). */
    private <T extends Activity> ActivityController<T> start(Class<T> form, String keys, String... credAllowed) {
        // The descriptors are wrapped in a CredAllowed array, and their order sets the order of
        // the rows on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), form)
                .putExtra("credAllowedString", "{\"CredAllowed\":[" + String.join(",", credAllowed) + "]}")
                .putExtra("getpayInfoArray", "[{\"name\":\"account\",\"value\":\"XXXX1234\"}]")
                .putExtra("key", keys).putExtra("eventName", "make_payment").putExtra("nextEventName", "make_payment_2");
        return Robolectric.buildActivity(form, intent).setup();
    }

    /**
     * From the tests: k1 to k9 type their digit, k10 erases the last digit, and k12 submits the
     * current row.
     */
    private static void keys(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    private String decrypt(Activity screen, String key) throws Exception {
        // Each value in the result JSON is Base64 RSA ciphertext, keyed by the names given in
        // "key".
        String value = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("jsonObjencryptval")).getString(key);
        // The padding must match what the screen used, or doFinal fails.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, bankKey.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)));
    }

    @Test
    public void pinTypedAndOtpReadFromSmsAreReturnedEncrypted() throws Exception {
        ActivityController<OnusNewActivity> controller = start(OnusNewActivity.class, "{\"mpin\":\"\",\"otp\":\"\"}", MPIN, OTP);
        OnusNewActivity screen = controller.get();
        // 1234 fills the MPIN row; the second k12, with the OTP row still empty, only shows the
        // toast.
        keys(screen, R.id.k1, R.id.k2, R.id.k3, R.id.k4, R.id.k12, R.id.k12);
        assertEquals("Please enter the requested information", ShadowToast.getTextOfLatestToast());
        // The wait task reacts to an SMS that comes while it polls, so it is given time to start.
        Thread.sleep(300);
        // The SMS text carries six digits, matching the OTP dLength of 6.
        screen.sendBroadcast(WebPages.sms("Your OTP is 654321 for the UPI payment"));
        // Child 1 is the OTP row because MPIN is listed first.
        View otpRow = screen.componentsLayout.getChildAt(1);
        Gate.waitFor(() -> otpRow.findViewById(R.id.otptick).getVisibility() == View.VISIBLE);
        // Now that both rows are filled, k12 finishes the screen with RESULT_OK.
        keys(screen, R.id.k12);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1234", decrypt(screen, "mpin"));
        assertEquals("654321", decrypt(screen, "otp"));
        // Destroy runs the screen's teardown before the next test starts.
        controller.destroy();
    }

    @Test
    public void newPinMustBeConfirmedAndCanBeShown() throws Exception {
        ActivityController<OnusNewActivity> controller = start(OnusNewActivity.class, "{\"nmpin\":\"\"}",
                "{\"type\":\"PIN\",\"subtype\":\"NMPIN\",\"dType\":\"NUM\",\"dLength\":\"4\"}");
        OnusNewActivity screen = controller.get();
        ViewGroup newRow = (ViewGroup) screen.componentsLayout.getChildAt(0);
        ViewGroup confirmRow = (ViewGroup) screen.componentsLayout.getChildAt(1);
        // The confirmation row stays hidden until the new PIN is complete.
        assertEquals(View.GONE, confirmRow.getVisibility());

        // 1, 2, 3, erase, 4, 5 leaves 1245 in the new-PIN row.
        keys(screen, R.id.k1, R.id.k2, R.id.k3, R.id.k10, R.id.k4, R.id.k5);
        // Child 2 of pineditlayout is the third digit box.
        TextView third = (TextView) ((ViewGroup) newRow.findViewById(R.id.pineditlayout)).getChildAt(2);
        newRow.findViewById(R.id.showpinlayout).performClick();
        // Show removes the password mask and relabels the toggle HIDE; a second click puts the
        // mask back.
        assertNull(third.getTransformationMethod());
        assertEquals("HIDE", ((TextView) newRow.findViewById(R.id.showText)).getText().toString());
        newRow.findViewById(R.id.showpinlayout).performClick();
        assertEquals(PasswordTransformationMethod.getInstance(), third.getTransformationMethod());

        // A full new PIN moves on to its confirmation row.
        keys(screen, R.id.k12);
        assertEquals(View.GONE, newRow.getVisibility());
        assertEquals(View.VISIBLE, confirmRow.getVisibility());
        // 1244 differs from 1245, so the screen shows the toast and stays open.
        keys(screen, R.id.k1, R.id.k2, R.id.k4, R.id.k4, R.id.k12);
        assertEquals("New MPIN and Confirm MPIN should be same", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Erasing the last 4 and typing 5 gives 1245, which matches and finishes the screen.
        keys(screen, R.id.k10, R.id.k5, R.id.k12);
        assertEquals("1245", decrypt(screen, "nmpin"));
        controller.destroy();
    }

    @Test
    public void unknownCredentialsAreSkipped() throws Exception {
        // The CARD descriptor gets no row, so the keys fill MPIN first and then ATMPIN, with k12
        // after each.
        OnusNewActivity screen = start(OnusNewActivity.class, "{\"mpin\":\"\",\"atmpin\":\"\"}", CARD, MPIN, ATMPIN).get();
        keys(screen, R.id.k1, R.id.k2, R.id.k3, R.id.k4, R.id.k12, R.id.k5, R.id.k6, R.id.k7, R.id.k8, R.id.k12);
        assertEquals("1234", decrypt(screen, "mpin"));
        assertEquals("5678", decrypt(screen, "atmpin"));

        // With nothing it can ask for, the screen closes.
        assertTrue(start(OnusNewActivity.class, "{\"mpin\":\"\"}", CARD).get().isFinishing());
    }

    @Test
    public void olderFormReturnsTheTypedValuesEncrypted() throws Exception {
        OnusActivity form = start(OnusActivity.class, "{\"mpin\":\"\",\"otp\":\"\"}", MPIN, OTP).get();
        // inputFields follows the descriptor order; only the MPIN field is filled, so submit marks
        // the empty OTP field.
        form.inputFields.get(0).setText("4321");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Field is Empty", form.currentInput.getError().toString());
        assertFalse(form.isFinishing());

        form.inputFields.get(1).setText("1234567");
        // A submit whose encryption fails (no bank key read yet) can be made again.
        String key = WalletUtils.bankName;
        // With an empty key the encryption fails and the form stays open for another submit.
        WalletUtils.bankName = "";
        form.findViewById(R.id.btnSubmit).performClick();
        assertFalse(form.isFinishing());
        WalletUtils.bankName = key;
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("4321", decrypt(form, "mpin"));
        // The field takes dLength characters only.
        assertEquals("123456", decrypt(form, "otp"));
    }
}
