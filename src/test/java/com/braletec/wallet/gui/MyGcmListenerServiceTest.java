/*
 * Tests the push listener by calling onMessageReceived with a bundle whose "m" string holds
 * reference, tag, a third field and the text, separated by colons. push drains the main looper so
 * the posted broadcasts and notifications have happened before anything is checked. The tests then
 * look at what MessageDb stored, the "countupdated" local broadcast, the content intent of
 * notification 1, the ordered broadcast sent for a payment request, and the login screen's badge.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.braletec.wallet.R;

import com.braletec.wallet.menu.MessageDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own service.
     */
    private final MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
    /**
     * Written by the receiver registered in the first test; -1 means no count broadcast arrived.
     */
    private int unread = -1;

    private void push(String m) {
        Bundle data = new Bundle();
        data.putString("m", m);
        service.onMessageReceived("sender", data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        // Every push posts under id 1, so a later notification replaces the earlier one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void pushIsStoredCountedAndNotified() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unread = intent.getIntExtra("unread", 0);
            }
        }, new IntentFilter("countupdated"));

        // The text holds a colon of its own ("5:00"); only the first three colons split the
        // payload, so the message stays whole.
        push("101:BANK:amt:Paid 5:00 to shop");
        assertEquals(1, unread);
        Intent open = shadowOf(notification(1).contentIntent).getSavedIntent();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Paid 5:00 to shop", open.getStringExtra("message"));
        assertEquals("BANK", open.getStringExtra("tag"));
        assertEquals("101", open.getStringExtra("ref"));

        // A repeated reference is dropped; a second unread message opens the inbox instead.
        push("101:BANK:amt:again");
        // Ref 101 is not stored twice, while 102 adds one, giving 2 unread.
        push("102:OFFER:x:Cashback");
        assertEquals(2, new MessageDb(app).countUnread());
        assertEquals(2, unread);
        Notification n = notification(1);
        // With two unread, notification 1 becomes a count summary that opens the inbox list
        // instead of one message.
        assertEquals("You have 2 new messages.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void paymentRequestIsBroadcastAsTextAndExpiryNotStored() {
        // For this PAY payload, everything after the first two pipe pieces ("a|b|") is broadcast
        // as the message, and ref 201 is never stored.
        push("201:PAY:req:a|b|Pay 100 to Ravi|20/12/2099 10:00");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The request is the last broadcast the application sent.
        Intent request = sent.get(sent.size() - 1);
        assertEquals("com.braletec.wallet.gui.orderedbroadcast", request.getAction());
        assertEquals("Pay 100 to Ravi|20/12/2099 10:00", request.getStringExtra("message"));
        assertFalse(new MessageDb(app).hasReference(201));

        // Fewer than three colons: dropped.
        push("202:PAY");
        assertFalse(new MessageDb(app).hasReference(202));
        // A dropped push posts no notification either.
        assertNull(notification(1));
    }

    @Test
    public void textWithoutExtraInfoPieceIsStored() {
        // The third pipe piece becomes the message and is stored even though the piece after it is
        // empty.
        push("401:BANK:amt:a|b|Paid 9|");
        assertTrue(new MessageDb(app).hasReference(401));
        assertEquals("Paid 9", shadowOf(notification(1).contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void loginScreenBadgeFollowsPushes() throws Exception {
        Gate.open();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView counter = (TextView) login.findViewById(R.id.counter);
        assertEquals(View.GONE, counter.getVisibility());
        push("301:BANK:amt:Paid 7");
        push("302:BANK:amt:Paid 8");
        // Two pushes take the badge from hidden to visible with the count 2.
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("2", counter.getText().toString());

        // The notification area opens the inbox list and the FAQ button opens the FAQ list.
        login.findViewById(R.id.notifyLayout).performClick();
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btnFAQ).performClick();
        assertEquals(FAQListActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
