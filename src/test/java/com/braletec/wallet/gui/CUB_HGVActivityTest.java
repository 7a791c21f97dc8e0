/*
 * Drives the launcher activity against BankServer and waits through Gate. The tests cover a normal
 * start that opens login, a pay link and a notification action handed on to login, an update
 * prompt when the server demands a newer version, and an error prompt when the server is down.
 * WalletUtils fields are static and shared across tests, so tests reset the ones they set.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.braletec.wallet.menu.WalletUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class CUB_HGVActivityTest {

    @After
    public void reset() {
        // This runs after every test, so a demanded minimum version never carries into the next
        // one, even when an assertion fails early.
        System.clearProperty("bank.minVersionCode");
    }

    /** Starts the stopped bank stand-in again and passes the launcher once more, as it forgot the nonce. */
    static void restartBank() throws Exception {
        BankServer.start();
        CUB_HGVActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Gate.waitForStart(activity);
    }

    private static CUB_HGVActivity launch(Intent intent) {
        // isPinVerified is static and may be left true by an earlier test. Clearing it makes each
        // launch go through the full start.
        WalletUtils.isPinVerified = false;
        return Robolectric.buildActivity(CUB_HGVActivity.class, intent).setup().get();
    }

    private static String message(AlertDialog dialog) {
        // AlertDialog shows its text in the platform message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void attestedStartOpensLogin() throws Exception {
        BankServer.start();
        // Clearing the token first means the non-null check below proves that this start set it.
        WalletUtils.sessionToken = null;
        CUB_HGVActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Intent login = Gate.waitForStart(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // orderId is expected to hold the nonce that the server replied with.
        assertEquals("NONCE_VALUE", WalletUtils.orderId);
        assertNotNull(WalletUtils.sessionToken);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payLinkAndNotificationAreHandedToLogin() throws Exception {
        BankServer.start();
        // A upi pay link opened from outside the app.
        Uri link = Uri.parse("upi://pay?pa=shop@bank&pn=SHOP&am=10.00");
        CUB_HGVActivity activity = launch(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(LoginActivity.class.getName(), Gate.waitForStart(activity).getComponent().getClassName());
        assertEquals(link, WalletUtils.callbackUri);
        // Both flags are expected to be set for a link start. They are cleared right after so the
        // next launch and later tests begin unset.
        assertTrue(WalletUtils.isOtpVerified && WalletUtils.isRegisteredDevice);
        WalletUtils.isOtpVerified = false;
        WalletUtils.isRegisteredDevice = false;

        // A notification's PAY action asks the login to go on to the work list.
        CUB_HGVActivity fromNotification = launch(new Intent(Intent.ACTION_MAIN).putExtra("action1", "PAY"));
        // The incoming action PAY is turned into action1 = "WORKLIST" on the intent that starts
        // login.
        assertEquals("WORKLIST", Gate.waitForStart(fromNotification).getStringExtra("action1"));
    }

    @Test
    public void updateAndErrorReplies() throws Exception {
        BankServer.start();
        // The server is told to require version code 5, which this test expects to be above the
        // app's, so the reply asks for an update.
        System.setProperty("bank.minVersionCode", "5");
        CUB_HGVActivity old = launch(new Intent(Intent.ACTION_MAIN));
        AlertDialog update = Gate.waitForAlert();
        assertEquals("An Important update is available. Please update the application.", message(update));
        // The positive button opens the store page for this package and finishes the activity;
        // idling runs that click's work.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(old).getNextStartedActivity();
        assertEquals("market://details?id=" + old.getPackageName(), store.getDataString());
        assertTrue(old.isFinishing());
        // Cleared before the second launch so the error path is not hidden behind another update
        // prompt.
        System.clearProperty("bank.minVersionCode");

        BankServer.stop();
        try {
            // This forgets the update dialog so that waitForAlert can only return the dialog from
            // this launch.
            ShadowDialog.reset();
            launch(new Intent(Intent.ACTION_MAIN));
            AlertDialog error = Gate.waitForAlert();
            assertEquals("Please Try again later", message(error));
        } finally {
            // Runs even if an assertion fails, so later tests find the server running and the
            // nonce exchanged.
            restartBank();
        }
    }
}
