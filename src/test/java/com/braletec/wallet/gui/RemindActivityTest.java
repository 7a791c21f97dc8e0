/*
 * Drives RemindActivity, which takes a payment request message of the form "text|dd/MM/yyyy HH:mm"
 * and lets the user choose a reminder time with time and date pickers. Each test opens the
 * activity, picks a moment with pick, presses save, then checks the toast, whether the activity
 * finishes, and the alarm recorded by the shadow AlarmManager. The alarm's pending intent must
 * carry the whole original message, expiry included, and a moment past the expiry or already gone
 * is refused with an alert.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.braletec.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    /** A request expiring at 10:00 two days from now */
    private final Calendar expiry = Calendar.getInstance();

    /**
     * Moves the shared expiry field two days ahead at 10:00 and builds the launch intent from it;
     * call it once per test, since each call adds another two days to the same Calendar.
     */
    private RemindActivity open() {
        expiry.add(Calendar.DATE, 2);
        expiry.set(Calendar.HOUR_OF_DAY, 10);
        expiry.set(Calendar.MINUTE, 0);
        // The seconds of expiry are not reset, but the pattern stops at minutes, so the text after
        // the pipe is always the expiry day at 10:00.
        Intent intent = new Intent().putExtra("message", "Pay 100 to Ravi|"
                + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(expiry.getTime())).putExtra("NOTIFICATIONID", 0);
        return Robolectric.buildActivity(RemindActivity.class, intent).setup().get();
    }

    /**
     * Sets the time before the date, taking each picker as the latest dialog, so the click order
     * matters; idling the main looper then lets the activity process both dialog results.
     */
    private void pick(RemindActivity a, Calendar day, int hour, int minute) {
        a.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms(RemindActivity a) {
        return shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pickedTimeIsSavedAsAlarm() {
        RemindActivity a = open();
        assertEquals("Pay 100 to Ravi", ((TextView) a.findViewById(R.id.message)).getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pick(a, tomorrow, 9, 5);
        assertEquals("09:05", ((TextView) a.findViewById(R.id.time)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime()),
                ((TextView) a.findViewById(R.id.date)).getText().toString());

        a.findViewById(R.id.save).performClick();
        assertEquals("Reminder Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(a).getNextScheduledAlarm();
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 5);
        // Both sides are divided by 60000 to compare whole minutes, because tomorrow keeps the
        // seconds and milliseconds of the moment it was created.
        assertEquals(tomorrow.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.braletec.wallet.gui.DISPLAY_NOTIFICATION", fired.getAction());
        assertEquals("Pay 100 to Ravi|" + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(expiry.getTime()),
                fired.getStringExtra("message"));
    }

    @Test
    public void requestWithoutExpiryCanBeReminded() {
        // With no pipe the message carries no expiry, so any future moment is accepted.
        RemindActivity a = Robolectric.buildActivity(RemindActivity.class, new Intent().putExtra("message", "Pay 100 to Ravi")).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pick(a, tomorrow, 9, 5);
        a.findViewById(R.id.save).performClick();
        assertEquals("Reminder Saved", ShadowToast.getTextOfLatestToast());
        assertNotNull(alarms(a).getNextScheduledAlarm());
    }

    @Test
    public void reminderAfterExpiryOrInThePastIsRefused() {
        RemindActivity a = open();
        // 10:30 on the expiry day is half an hour after the 10:00 expiry, so saving shows the
        // expiry alert instead of scheduling an alarm.
        pick(a, expiry, 10, 30);
        a.findViewById(R.id.save).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Collect request expires on "));
        alert.dismiss();

        // Midnight today has already passed, so this save must be refused too: an alert is
        // showing, no alarm is stored and the activity stays open.
        pick(a, Calendar.getInstance(), 0, 0);
        a.findViewById(R.id.save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(alarms(a).getNextScheduledAlarm());
        assertFalse(a.isFinishing());
    }
}
