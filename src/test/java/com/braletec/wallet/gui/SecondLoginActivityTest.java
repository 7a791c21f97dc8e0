/*
 * Tests the MPIN login screen for a user whose mobile and session id are already set in
 * WalletUtils. A four-digit MPIN opens WebViewActivity with a login URL whose Pin parameter is
 * checked by recomputing it with Crypto.digest; a two-digit MPIN gives a toast and starts nothing.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.Crypto;
import com.braletec.wallet.menu.WalletUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class SecondLoginActivityTest {

    @Before
    public void open() {
        Gate.open();
        // As an earlier login leaves them.
        WalletUtils.loginMobile = "9000000001";
        WalletUtils.sessionId = "S1";
    }

    private static String hex(byte[] bytes) {
        // BigInteger with signum 1 reads the bytes as unsigned, and the width of two hex digits
        // per byte keeps leading zero bytes, so 3 bytes give exactly 6 characters.
        return String.format("%0" + 2 * bytes.length + "x", new BigInteger(1, bytes));
    }

    @Test
    public void mpinLoginOpensThePage() {
        SecondLoginActivity activity = Robolectric.buildActivity(SecondLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.txtmpin)).setText("1234");
        activity.findViewById(R.id.proceed).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(activity.getString(R.string.wap_url) + "?OPCODE=29&MobNo=9000000001&appid=S1&"));
        // Only the query is re-parsed under a dummy host, with spaces escaped so Uri can read each
        // parameter.
        Uri request = Uri.parse("http://x/?" + url.substring(url.indexOf('?') + 1).replace(" ", "%20"));
        assertEquals("WALLET_LOGIN", request.getQueryParameter("HandleID"));
        // The expected Pin is the hex digest of mobile, MPIN and a fixed key, hex-encoded and
        // digested again with the request's RandNumber appended, so the random value is taken from
        // the URL rather than predicted.
        String pin = hex(Crypto.digest(hex(Crypto.digest("9000000001" + "1234" + "TELKey")) + request.getQueryParameter("RandNumber")));
        assertEquals(pin, request.getQueryParameter("Pin"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortMpinIsRefused() {
        SecondLoginActivity activity = Robolectric.buildActivity(SecondLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.txtmpin)).setText("12");
        activity.findViewById(R.id.proceed).performClick();
        assertEquals("MPIN should be of 4 digits", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
