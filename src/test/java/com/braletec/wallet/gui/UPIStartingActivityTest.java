/*
 * Drives UPIStartingActivity under Robolectric against the in-process BankServer. setUp grants
 * location, phone-state and SMS permissions, registers one active SIM subscription and a GPS fix,
 * adds an unbound UPI user to the bank and resets the WalletUtils static flags the screen reads.
 * Each test builds the screen through start(), which also runs any FetchAddressIntentService the
 * screen queued. Gate then waits for the screen to launch SMSVerifyActivity or to finish, and the
 * test checks the result code, result extras and WalletUtils fields left behind. WalletUtils state
 * is static and outlives each screen, so every flag a test depends on is set before start().
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class UPIStartingActivityTest {

    private static final String MOBILE = "9000000077";
    private Application app;
    private LocationManager locations;
    /**
     * Every controller built by start(); start() first runs close(), so the list holds at most one
     * live screen at a time.
     */
    private final List<ActivityController<UPIStartingActivity>> screens = new ArrayList<>();

    @Before
    public void open() {
        // The shared QrTests setup receives the location, phone-state and SMS permissions; the
        // application it returns is kept for service and activity lookups.
        app = QrTests.open(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS);
        // Exactly one active subscription, id 1, so the screen sees a single SIM to send the
        // binding SMS from.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a last fix at 13.0, 80.25 timestamped now; the binding test expects
        // storeId "13.0,80.25" built from this fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.0);
        here.setLongitude(80.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A UPI user the bank knows, not yet bound to any device.
        BankServer.addUser(MOBILE, "1111", "UPI USER", false);
        // As the login and the page's HandleID=UPI navigation leave them.
        WalletUtils.isInvalidVersion("1.0.0");
        // These static flags keep their values between tests in one run, so each is reset here;
        // the scan-and-pay test sets isDirty to true to take the refusal path instead of binding.
        WalletUtils.payerMobile = MOBILE;
        WalletUtils.isRetrying = true;
        WalletUtils.isDirty = false;
        WalletUtils.isOtpVerified = false;
        // Starts null; the refusal path is expected to set it to "N".
        WalletUtils.signature = null;
    }

    @After
    public void close() {
        // A finished screen is destroyed on a device; its location receiver must not outlive it.
        for (ActivityController<UPIStartingActivity> screen : screens) {
            screen.destroy();
        }
        // Clearing lets start() call close() again without destroying a controller twice.
        screens.clear();
    }

    /** Starts the screen and runs the geocoder service it starts. */
    private UPIStartingActivity start() {
        // Destroys the screen from an earlier start() in the same test, as the binding test starts
        // a second screen once the first has finished.
        close();
        ActivityController<UPIStartingActivity> screen = Robolectric.buildActivity(UPIStartingActivity.class).setup();
        screens.add(screen);
        UPIStartingActivity upi = screen.get();
        // Runs queued main-looper work so that anything the screen posted during setup, such as
        // starting the geocoder service, has happened before the service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Null means no service was queued; the screen is then returned without one.
        if (service != null) {
            // handleIntent runs the service's work on the test thread, so it is done before the
            // tests read storeId.
            Robolectric.buildIntentService(FetchAddressIntentService.class, service).create().handleIntent();
        }
        return upi;
    }

    /**
     * Blocks until the activity has queued a start-for-result or is finishing, then pops that
     * start; the result is null when the screen finished without starting anything.
     */
    private static ShadowActivity.IntentForResult waitForStart(Activity activity) {
        Gate.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null || activity.isFinishing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void simIsBoundOnceThenTheScreenAnswersAtOnce() {
        UPIStartingActivity upi = start();
        ShadowActivity.IntentForResult binding = waitForStart(upi);
        assertEquals("13.0,80.25", WalletUtils.storeId);
        // Slot 1 of paymentListener is expected to hold the key list and slot 7 the bank name,
        // both written during start-up.
        assertTrue(WalletUtils.paymentListener.getCommentById(1).contains("<keyList>"));
        assertEquals(WalletUtils.bankName, WalletUtils.paymentListener.getCommentById(7));

        // The binding SMS goes out from the SIM; SMSVerifyActivity then asks the bank and answers.
        SMSVerifyActivity sms = Robolectric.buildActivity(SMSVerifyActivity.class, binding.intent).setup().get();
        sms.findViewById(R.id.sendsms).performClick();
        // No radio exists under Robolectric, so the SMS_SENT report with RESULT_OK is broadcast by
        // hand.
        sms.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        Gate.waitFor(sms::isFinishing);
        // Hands SMSVerifyActivity's result back to the UPI screen as a returning
        // startActivityForResult would, which lets the screen produce its own result.
        shadowOf(upi).receiveResult(binding.intent, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(upi).getResultCode());
        Intent result = shadowOf(upi).getResultIntent();
        assertTrue(result.getBooleanExtra("FROMSMS", false));
        assertEquals("YES", result.getStringExtra("isRegistered"));
        assertEquals(MOBILE + "@bank", result.getStringExtra("vaddr"));
        Uri url = Uri.parse(result.getStringExtra("url"));
        Uri wap = Uri.parse(app.getString(R.string.wap_url));
        // Only scheme, host and port are compared, so the returned url may carry any path and
        // query.
        assertEquals(wap.getScheme() + wap.getHost() + wap.getPort(), url.getScheme() + url.getHost() + url.getPort());

        UPIStartingActivity again = start();
        Gate.waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // With default true this passes only if FROMSMS is present and false: the second screen
        // answers without the SMS step.
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("FROMSMS", true));
        assertEquals("YES", shadowOf(again).getResultIntent().getStringExtra("isRegistered"));
    }

    @Test
    public void withLocationOffTheIdsAreSentAsNull() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(SMSVerifyActivity.class.getName(), waitForStart(start()).intent.getComponent().getClassName());
        // The ids arrive as the four-letter string "null", not as a Java null.
        assertEquals("null", WalletUtils.terminalId);
        assertEquals("null", WalletUtils.storeId);
    }

    @Test
    public void scanAndPayWithAnUnboundUserIsRefusedAndAnUnreachableBankEndsTheScreen() throws Exception {
        // isDirty makes the screen refuse the unbound user: it finishes cancelled and sets
        // signature to "N". The flag is cleared right after so the bank-down part takes the normal
        // path.
        WalletUtils.isDirty = true;
        UPIStartingActivity upi = start();
        Gate.waitFor(upi::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upi).getResultCode());
        assertEquals("N", WalletUtils.signature);
        WalletUtils.isDirty = false;

        // APP_START gets no answer: the error is shown for 5 s, then the screen ends without a result.
        BankServer.stop();
        try {
            upi = start();
            // Waits for the error to show, then the 5 s idle runs the finish the screen posted to
            // the main looper.
            Gate.waitFor(upi.errorView::isShown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(upi.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(upi).getResultCode());
        } finally {
            // Runs in finally so that later tests, which share the static BankServer, still find
            // it running when an assertion above fails.
            CUB_HGVActivityTest.restartBank();
        }
    }

    @Test
    public void registrationPayloadIsEncryptedWithTheKeyGiven() {
        // As before any GET_TOKEN round has stored a key.
        WalletUtils.encryptionKey = null;
        String key = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
        // For these inputs the payload is 64 characters, comes out the same on a second call, and
        // the key passed in is stored as WalletUtils.encryptionKey.
        String payload = WalletUtils.encryptPayload("S1", MOBILE, key, "D1");
        assertEquals(64, payload.length());
        assertEquals(payload, WalletUtils.encryptPayload("S1", MOBILE, key, "D1"));
        assertEquals(key, WalletUtils.encryptionKey);
    }
}
