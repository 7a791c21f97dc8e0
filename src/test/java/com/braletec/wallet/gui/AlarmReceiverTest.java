/*
 * Saves a reminder in RemindActivity, fires its scheduled alarm by hand, and checks the
 * notification that results: its text, a PAY action that opens CUB_HGVActivity, and a second
 * action that opens RemindActivity again.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braletec.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void firedReminderPostsThePaymentNotificationAgain() throws PendingIntent.CanceledException {
        // The message extra carries the reminder text and a date-time, separated by '|'. Only the
        // text part is expected in the notification body.
        Intent intent = new Intent().putExtra("message", "Pay 100 to Ravi|20/12/2099 10:00");
        RemindActivity a = Robolectric.buildActivity(RemindActivity.class, intent).setup().get();
        // Saves the preset time, five minutes ahead.
        a.findViewById(R.id.save).performClick();

        // This fires the earliest alarm that the save scheduled. Sending its PendingIntent is what
        // starts the reminder path.
        shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // The broadcast is handled on the main looper, so queued work must run before a
        // notification exists.
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is expected under id 0.
        Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Pay 100 to Ravi", n.extras.getString(Notification.EXTRA_TEXT));
        // actions[0] must be the pay action. Its intent carries action1 = "PAY" into the launcher
        // activity.
        Intent pay = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(CUB_HGVActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("PAY", pay.getStringExtra("action1"));
        assertEquals(RemindActivity.class.getName(),
                shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
    }
}
