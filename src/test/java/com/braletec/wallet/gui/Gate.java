package com.braletec.wallet.gui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braletec.wallet.menu.WalletUtils;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import bankserver.BankServer;

/**
 * Test helper: passes the launcher's gate as a user does. Starts the bank stand-in, launches
 * CUB_HGVActivity and waits until its SAFETY_START, attestation and NONCE_VALUE round has set
 * WalletUtils.isAuthorized (which then stays set for the test JVM). waitFor polls a condition
 * while idling the main looper, for work that runs on AsyncTask threads.
 */
public final class Gate {

    public static void open() {
        try {
            BankServer.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        if (!WalletUtils.isAuthorized) {
            Robolectric.buildActivity(CUB_HGVActivity.class).setup();
            waitFor(() -> WalletUtils.isAuthorized);
        }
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
