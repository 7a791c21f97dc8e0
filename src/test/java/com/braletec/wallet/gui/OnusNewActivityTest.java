package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class OnusNewActivityTest {

    private KeyPair bankKey;
    private final List<Integer> sentToPage = new ArrayList<>();

    @Before
    public void open() throws Exception {
        Gate.open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        bankKey = generator.generateKeyPair();
        // The key LIST_KEYS stored; the page's flow reads it into bankName before this screen.
        WalletUtils.bankName = Base64.getEncoder().encodeToString(bankKey.getPublic().getEncoded());
    }

    /** The intent as WebViewActivity.startCredentialFlow builds it. */
    private ActivityController<OnusNewActivity> start(String credAllowed, String keys) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnusNewActivity.class)
                .putExtra("credAllowedString", "{\"CredAllowed\":[" + credAllowed + "]}")
                .putExtra("getpayInfoArray", "[{\"name\":\"account\",\"value\":\"XXXX1234\"},{\"name\":\"payee\",\"value\":\"shop@bank\"}]")
                .putExtra("result", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        sentToPage.add(resultCode);
                    }
                })
                .putExtra("key", keys)
                .putExtra("eventName", "make_payment")
                .putExtra("nextEventName", "make_payment_2")
                .putExtra("popupList", "[]");
        return Robolectric.buildActivity(OnusNewActivity.class, intent).setup();
    }

    private static void keys(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    private String decrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, bankKey.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)));
    }

    /** An SMS-DELIVER PDU (GSM 7-bit) as the radio hands it to SMS_RECEIVED. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        pdu.write(text.length());
        int bits = 0, buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }

    @Test
    public void pinTypedAndOtpReadFromSmsAreReturnedEncrypted() throws Exception {
        ActivityController<OnusNewActivity> controller = start(
                "{\"type\":\"PIN\",\"subtype\":\"MPIN\",\"dType\":\"NUM\",\"dLength\":\"4\"},"
                        + "{\"type\":\"OTP\",\"subtype\":\"SMS\",\"dType\":\"NUM\",\"dLength\":\"6\"}",
                "{\"mpin\":\"\",\"otp\":\"\"}");
        OnusNewActivity screen = controller.get();
        assertEquals("XXXX1234", ((TextView) screen.findViewById(R.id.accountnumbertxt)).getText().toString());

        keys(screen, R.id.k1, R.id.k2, R.id.k3, R.id.k4, R.id.k12, R.id.k12);
        assertEquals("Please enter the requested information", ShadowToast.getTextOfLatestToast());
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("9000000000", "Your OTP is 654321 for the UPI payment")});
        screen.sendBroadcast(sms);
        View otpRow = screen.componentsLayout.getChildAt(1);
        Gate.waitFor(() -> otpRow.findViewById(R.id.otptick).getVisibility() == View.VISIBLE);
        keys(screen, R.id.k12);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        JSONObject values = new JSONObject(result.getStringExtra("jsonObjencryptval"));
        assertEquals("1234", decrypt(values.getString("mpin")));
        assertEquals("654321", decrypt(values.getString("otp")));
        assertEquals("make_payment_2", result.getStringExtra("nextEventName"));
        controller.destroy();
    }

    @Test
    public void newPinMustBeConfirmedAndCanBeShown() throws Exception {
        ActivityController<OnusNewActivity> controller = start(
                "{\"type\":\"PIN\",\"subtype\":\"NMPIN\",\"dType\":\"NUM\",\"dLength\":\"4\"}", "{\"nmpin\":\"\"}");
        OnusNewActivity screen = controller.get();
        ViewGroup newRow = (ViewGroup) screen.componentsLayout.getChildAt(0);
        ViewGroup confirmRow = (ViewGroup) screen.componentsLayout.getChildAt(1);
        assertEquals(View.GONE, confirmRow.getVisibility());

        keys(screen, R.id.k1, R.id.k2, R.id.k3, R.id.k10, R.id.k4, R.id.k5);
        LinearLayout cells = (LinearLayout) newRow.findViewById(R.id.pineditlayout);
        newRow.findViewById(R.id.showpinlayout).performClick();
        assertNull(((TextView) cells.getChildAt(2)).getTransformationMethod());
        assertEquals("HIDE", ((TextView) newRow.findViewById(R.id.showText)).getText().toString());
        newRow.findViewById(R.id.showpinlayout).performClick();
        assertEquals(PasswordTransformationMethod.getInstance(), ((TextView) cells.getChildAt(2)).getTransformationMethod());

        // A full new PIN moves on to its confirmation row.
        keys(screen, R.id.k12);
        assertEquals(View.GONE, newRow.getVisibility());
        assertEquals(View.VISIBLE, confirmRow.getVisibility());
        keys(screen, R.id.k1, R.id.k2, R.id.k4, R.id.k4, R.id.k12);
        assertEquals("New MPIN and Confirm MPIN should be same", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        keys(screen, R.id.k10, R.id.k5, R.id.k12);
        assertEquals("1245", decrypt(new JSONObject(shadowOf(screen).getResultIntent()
                .getStringExtra("jsonObjencryptval")).getString("nmpin")));
        controller.destroy();
    }

    @Test
    public void resendAsksThePageAndWaitsForTheSmsAgain() {
        ActivityController<OnusNewActivity> controller = start(
                "{\"type\":\"OTP\",\"subtype\":\"SMS\",\"dType\":\"NUM\",\"dLength\":\"6\"}", "{\"otp\":\"\"}");
        OnusNewActivity screen = controller.get();
        View row = screen.componentsLayout.getChildAt(0);
        screen.showResendButton();
        row.findViewById(R.id.resend).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, (int) sentToPage.get(0));
        assertEquals(View.GONE, row.findViewById(R.id.resend).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.otpdetecting).getVisibility());
        controller.destroy();
    }
    @Test
    public void olderFormReturnsTheTypedValuesEncrypted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnusActivity.class)
                .putExtra("credAllowedString", "{\"CredAllowed\":[{\"type\":\"PIN\",\"subtype\":\"MPIN\",\"dType\":\"NUM\",\"dLength\":\"4\"},"
                        + "{\"type\":\"OTP\",\"subtype\":\"SMS\",\"dType\":\"NUM\",\"dLength\":\"6\"}]}")
                .putExtra("getpayInfoArray", "[{\"name\":\"amount\",\"value\":\"10.00\"}]")
                .putExtra("key", "{\"mpin\":\"\",\"otp\":\"\"}");
        OnusActivity form = Robolectric.buildActivity(OnusActivity.class, intent).setup().get();
        form.inputFields.get(0).setText("4321");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Field is Empty", form.currentInput.getError().toString());
        assertFalse(form.isFinishing());

        form.inputFields.get(1).setText("1234567");
        form.findViewById(R.id.btnSubmit).performClick();
        JSONObject values = new JSONObject(shadowOf(form).getResultIntent().getStringExtra("jsonObjencryptval"));
        assertEquals("4321", decrypt(values.getString("mpin")));
        // The field takes dLength characters only.
        assertEquals("123456", decrypt(values.getString("otp")));
    }
}
