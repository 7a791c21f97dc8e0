/*
 * Pushes a payment request through MyGcmListenerService.onMessageReceived and reads back the
 * single notification it posts. Where the notification's PAY action leads depends on whether the
 * page has finished loading: WebViewActivity once onPageFinished has run, CUB_HGVActivity before.
 * Each test opens its own page, and all pages are destroyed afterwards.
 */
package com.braletec.wallet.gui;

import static com.braletec.wallet.gui.WebPages.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewMessageReceiverTest {

    @After
    public void closePages() {
        closeAll();
    }

    /**
     * The part before '|' is what the notification shows as its text; the whole string comes back
     * as the PAY intent's "message" extra.
     */
    private static final String REQUEST = "Pay 100 to Ravi|20/12/2099 10:00";

    /** A payment request pushed as MyGcmListenerService gets it; the one notification it made. */
    private static Notification push(long reference) {
        Bundle data = new Bundle();
        // The request follows "reference:PAY:amt:x|y|"; each test passes its own reference number.
        data.putString("m", reference + ":PAY:amt:x|y|" + REQUEST);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
        idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        // Cleared so the next push again leaves exactly one notification.
        manager.cancelAll();
        return all.get(0);
    }

    private static String payTarget(Notification notification) {
        assertEquals("Pay 100 to Ravi", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("PAY", notification.actions[0].title.toString());
        // The PendingIntent's shadow gives back the Intent it wraps.
        Intent pay = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(REQUEST, pay.getStringExtra("message"));
        return pay.getComponent().getClassName();
    }

    @Test
    public void aRequestPushedWhileThePageIsShownPaysThroughThePage() {
        WebViewActivity activity = open();
        // Finishing the base URL counts as the page having loaded.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, wap(activity));
        assertEquals(WebViewActivity.class.getName(), payTarget(push(501)));
    }

    @Test
    public void beforeThePageHasLoadedTheRequestGoesThroughTheLauncher() {
        // No onPageFinished call, so the page has not loaded when the push comes.
        open();
        assertEquals(CUB_HGVActivity.class.getName(), payTarget(push(502)));
    }
}
