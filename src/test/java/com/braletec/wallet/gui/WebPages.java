/*
 * Test helpers for WebViewActivity: open() resets the WalletUtils flags, builds and sets up the
 * activity, and drains any screens it started, so later checks see only what a test triggers. The
 * other helpers read what the page did after running the main looper: the last URL loaded, the
 * newest dialog, the next started intent. jsArgs and sms build and parse the strings a page call
 * or an SMS broadcast carries. Every page open() builds is kept in a static list until closeAll()
 * destroys it, which each test class runs after each test.
 */
package com.braletec.wallet.gui;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.braletec.wallet.menu.WalletUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the page host: opens WebViewActivity behind the gate and reads back what the
 * app did (the URL last loaded into the page, the dialog shown, the screen started).
 */
final class WebPages {

    /**
     * Static, so it outlives each test instance; closeAll() empties it after every test.
     */
    private static final List<ActivityController<WebViewActivity>> opened = new ArrayList<>();

    /**
     * Resets the shared WalletUtils flags before building, so a page never starts with state left
     * by an earlier test; setup() takes the activity through create, start and resume.
     */
    static WebViewActivity open() {
        Gate.open();
        WalletUtils.isDirty = false;
        WalletUtils.isOtpVerified = false;
        WalletUtils.isRetrying = false;
        WalletUtils.isPinVerified = false;
        WalletUtils.screenMode = 0;
        ActivityController<WebViewActivity> activity = Robolectric.buildActivity(WebViewActivity.class).setup();
        opened.add(activity);
        idle();
        // Each call removes one intent, so these empty loops drain the started queue and then the
        // for-result queue.
        while (started() != null) {
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) {
        }
        return activity.get();
    }

    /** Destroys the pages a test opened, so that no SMS watch of theirs outlives the test. */
    static void closeAll() {
        for (ActivityController<WebViewActivity> page : opened) {
            // A page the test already destroyed is skipped.
            if (!page.get().isDestroyed()) {
                page.destroy();
            }
        }
        opened.clear();
    }

    /**
     * The page's base URL, which tests prefix to "?HandleID=..." queries.
     */
    static String wap(WebViewActivity activity) {
        return activity.getString(R.string.wap_url);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastUrl(WebViewActivity activity) {
        // Runs posted work first so a load queued by the page has happened; String.valueOf gives
        // "null" when nothing loaded, so startsWith checks do not throw.
        idle();
        return String.valueOf(shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** The string arguments of a "javascript:f('a', 'b')" call, as the page's script reads them. */
    static List<String> jsArgs(String call) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        for (int i = call.indexOf('(') + 1; i < call.length(); i++) {
            char c = call.charAt(i);
            if (arg == null) {
                if (c == '\'') {
                    arg = new StringBuilder();
                }
            } else if (c == '\'') {
                args.add(arg.toString());
                arg = null;
            } else if (c == '\\' && call.charAt(i + 1) == 'u') {
                arg.append((char) Integer.parseInt(call.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (c == '\\') {
                // Any other escape keeps the next char as is, so \' does not end the argument.
                arg.append(call.charAt(++i));
            } else {
                arg.append(c);
            }
        }
        return args;
    }

    /**
     * Removes and returns the next intent the application started, or null.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        // Idles first so a dialog posted to the main looper has been shown.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void clickOk(AlertDialog dialog) {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** A GSM SMS-DELIVER PDU from sender 5556 carrying text (7-bit default alphabet). */
    static byte[] smsPdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                                   // no SMSC
        out.write(0x04);                                   // SMS-DELIVER
        // Sender address: 4 digits, the type-of-address byte, then digits two to a byte with the
        // low nibble first, so 0x55 0x65 reads "55" "56".
        out.write(4);
        out.write(0x81);
        out.write(0x55);
        out.write(0x65);                                   // "5556"
        out.write(0x00);                                   // PID
        out.write(0x00);                                   // DCS: 7-bit
        for (int b : new int[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}) {
            out.write(b);                                  // time stamp
        }
        // The length counts 7-bit characters, not bytes: 8 chars give 8 but pack into 7 bytes.
        out.write(text.length());
        int acc = 0;
        int bits = 0;
        // Packs each char's low 7 bits after the previous ones. Example "hi": 0x68 gives acc 0x68,
        // bits 7; 0x69<<7 makes acc 0x34E8, bits 14, so 0xE8 is written and 0x34 remains.
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits go out as a last byte, zero-padded on top.
        if (bits > 0) {
            out.write(acc & 0xff);
        }
        return out.toByteArray();
    }

    static Intent sms(String text) {
        // Shaped as the platform's SMS broadcast: a "pdus" array and format "3gpp", so the
        // receiver parses the PDU as GSM.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {smsPdu(text)});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
