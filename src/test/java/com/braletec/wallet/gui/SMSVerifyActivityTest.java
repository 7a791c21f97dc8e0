/*
 * Exercises SMSVerifyActivity, which sends a binding data SMS from a SIM and then acts on the
 * phone's sent report, against the in-process BankServer and the static WalletUtils fields. Setup
 * grants the phone and SMS permissions, gives one active subscription and fills the session fields
 * the activity reads. bind sends the SMS and replays the SMS_SENT broadcast with a chosen result
 * code. The tests check the result for a registered user, the prompt for a user bound elsewhere, a
 * failed send, the SIM chooser shown for two subscriptions, and a SecurityException thrown by the
 * SMS manager.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class SMSVerifyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A phone that refuses to send, as without the SMS permission. */
    @Implements(SmsManager.class)
    public static class RefusingSmsManager extends ShadowSmsManager {
        @Override
        @Implementation
        protected void sendDataMessage(String destination, String center, short port, byte[] data, PendingIntent sent, PendingIntent delivered) {
            // Thrown from inside the send call, so the last test sees how the activity itself
            // handles the exception.
            throw new SecurityException("Sending SMS message: no android.permission.SEND_SMS");
        }
    }

    @Before
    public void open() {
        Gate.open();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        // A single active subscription lets the activity send at once without asking which SIM;
        // the two-SIM tests replace this list.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8991000000000000001").buildSubscriptionInfo());
        // As the login and UPIStartingActivity leave them.
        WalletUtils.isInvalidVersion("1.0.0");
        WalletUtils.sessionId = "S1";
        WalletUtils.isRetrying = true;
    }

    /** Sends the binding SMS for the mobile; the phone then reports it sent with the given code. */
    private static SMSVerifyActivity bind(String mobile, int sentCode) {
        // Set before the activity is built, since the activity reads this static field.
        WalletUtils.encodedMobile = WalletUtils.encodeRequestId("ISO" + mobile, mobile, true);
        SMSVerifyActivity activity = Robolectric.buildActivity(SMSVerifyActivity.class).setup().get();
        activity.findViewById(R.id.sendsms).performClick();
        ShadowSmsManager.DataMessageParams sms = shadowOf(android.telephony.SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentDataMessageParams();
        // The body must be "cubupi " followed by WalletUtils.authCode; it is read from the
        // subscription 1 manager because only SIM 1 is active.
        assertEquals("cubupi " + WalletUtils.authCode, new String(sms.getData()));
        // Replays the phone's SMS_SENT report with sentCode as its result code, so RESULT_OK
        // reports a sent message and any other code a failure.
        activity.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, sentCode, null, null);
        // Idling delivers the broadcast to the activity's receiver before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void boundSimReturnsUser() {
        BankServer.addUser("9000000091", "1234", "SIM USER", false);
        SMSVerifyActivity activity = bind("9000000091", Activity.RESULT_OK);
        // Waits until isFinishing is true before reading the activity's result.
        Gate.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("YES", result.getStringExtra("isRegistered"));
        assertEquals("9000000091", result.getStringExtra("mobile_number"));
        assertEquals("SIM USER", result.getStringExtra("user_name"));
        assertEquals("9000000091@bank", result.getStringExtra("vaddr"));
        // errorMessage must hold the request with the OTP handle and the device validation
        // sub-handle.
        assertTrue(WalletUtils.errorMessage.contains("HandleID=OTP&SubHandleID=VAL_DEVICE"));
    }

    @Test
    public void otherDeviceAndSendFailure() {
        BankServer.addUser("9000000092", "1234", "MOVED USER", false);
        // Binding once under another merchantCode and then restoring it means the next bind is
        // made with a device value the server did not record first.
        String device = WalletUtils.merchantCode;
        WalletUtils.merchantCode = "another-phone";
        Gate.waitFor(bind("9000000092", Activity.RESULT_OK)::isFinishing);
        WalletUtils.merchantCode = device;

        SMSVerifyActivity activity = bind("9000000092", Activity.RESULT_OK);
        // The activity asks the user with an alert; pressing its positive button and idling sets
        // the result intent with "DEVICE".
        AlertDialog ask = Gate.waitForAlert();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DEVICE", shadowOf(activity).getResultIntent().getStringExtra("isRegistered"));

        // Result code 1 is not RESULT_OK (-1), so the activity shows the error text and relabels
        // the send button "Register".
        SMSVerifyActivity failed = bind("9000000092", 1);
        TextView error = failed.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("20070:Generic Failure. This may be becuase of low account balance.", error.getText().toString());
        assertEquals("Register", ((TextView) failed.findViewById(R.id.sendsms)).getText().toString());
    }

    @Test
    public void withTwoSimsTheChosenOneSends() {
        // Two active subscriptions make the send button open a chooser dialog instead of sending.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8991000000000000001").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId("8991000000000000002").buildSubscriptionInfo());
        SMSVerifyActivity activity = Robolectric.buildActivity(SMSVerifyActivity.class).setup().get();
        activity.findViewById(R.id.sendsms).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.sim2).performClick();
        // Picking sim2 must close the chooser, store that SIM's ICC id in WalletUtils.simIccId and
        // send through subscription 2.
        assertFalse(choose.isShowing());
        assertEquals("8991000000000000002", WalletUtils.simIccId);
        ShadowSmsManager.DataMessageParams sms = shadowOf(android.telephony.SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentDataMessageParams();
        assertEquals("cubupi " + WalletUtils.authCode, new String(sms.getData()));
    }

    @Test
    @Config(shadows = RefusingSmsManager.class)
    public void refusedSendFromEitherSimIsReported() {
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8991000000000000001").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId("8991000000000000002").buildSubscriptionInfo());
        SMSVerifyActivity activity = Robolectric.buildActivity(SMSVerifyActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.errorView);
        // Both chooser buttons are tried in turn; the error view is hidden first so each pass
        // proves it was shown again.
        for (int sim : new int[]{R.id.sim1, R.id.sim2}) {
            error.setVisibility(View.GONE);
            activity.findViewById(R.id.sendsms).performClick();
            ShadowDialog.getLatestDialog().findViewById(sim).performClick();
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("8009:Unable to process", error.getText().toString());
            // After the refusal the send button is enabled again and the progress dialog is
            // closed, so the user can retry.
            assertTrue(activity.findViewById(R.id.sendsms).isEnabled());
            assertFalse(activity.progressDialog.isShowing());
        }
    }
}
