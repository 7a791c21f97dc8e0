package com.braletec.wallet.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.braletec.wallet.menu.WalletUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import bankserver.BankServer;

/**
 * Test helper: passes the launcher's gate as a user does. Starts the bank stand-in, launches
 * CUB_HGVActivity and waits until its SAFETY_START, attestation and NONCE_VALUE round has set
 * WalletUtils.isAuthorized (which then stays set for the test sandbox), and forgets the launcher's
 * start of the login screen. waitFor polls a condition while idling the main looper, for work that
 * runs on AsyncTask threads.
 */
public final class Gate {

    public static void open() {
        startBank();
        if (!WalletUtils.isAuthorized) {
            launch();
            waitFor(() -> WalletUtils.isAuthorized);
            // The launcher's own start of the login screen is not the test's.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }

    /** Starts the bank stand-in and the manifest's launcher activity on a device with an ANDROID_ID. */
    static CUB_HGVActivity launch() {
        startBank();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d0c0ffee42");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (CUB_HGVActivity) start(intent);
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the bank stand-in, or gives it back to this test sandbox's copy of it. */
    private static void startBank() {
        try {
            BankServer.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity has started another one, and returns its intent. */
    static Intent waitForStart(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until an AlertDialog shows, and returns it. */
    static AlertDialog waitForAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
