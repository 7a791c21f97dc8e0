/*
 * Sends the app's ordered broadcast with a request message and reads back the notification its
 * receiver posts. Only the text before the pipe is shown; the PAY action opens CUB_HGVActivity
 * with the full message and REMIND opens RemindActivity with the notification id. The second
 * request in a test is posted under id 1, so it does not replace the first.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification request(String message, int id) {
        Intent intent = new Intent("com.braletec.wallet.gui.orderedbroadcast");
        // Setting the package aims the broadcast at the app's own receiver.
        intent.setPackage(app.getPackageName());
        intent.putExtra("message", message);
        app.sendOrderedBroadcast(intent, null);
        // Idling runs the receiver before the notification is looked up by id.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void paymentRequestOffersPayAndRemind() {
        Notification n = request("Pay 100 to Ravi|20/12/2099 10:00", 0);
        assertEquals("Pay 100 to Ravi", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("PAY", n.actions[0].title.toString());
        Intent pay = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(CUB_HGVActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("PAY", pay.getStringExtra("action1"));
        assertEquals("Pay 100 to Ravi|20/12/2099 10:00", pay.getStringExtra("message"));
        assertEquals("REMIND", n.actions[1].title.toString());
        Intent remind = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals(RemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals(0, remind.getIntExtra("NOTIFICATIONID", -1));
    }

    @Test
    public void eachRequestGetsItsOwnNotification() {
        request("Pay 1|20/12/2099 10:00", 0);
        // Without an expiry the whole text is shown.
        Notification second = request("Pay 2", 1);
        assertEquals("Pay 2", second.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pay 1", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
