/*
 * Schedules a one-time reminder alarm for a collect request. onCreate cancels the notification
 * that opened this screen and splits the "message" extra on '|' into display text and an optional
 * expiry date and time. It then presets the pickers to now plus five minutes. The picker listeners
 * write back through setTime and setDate, which keep hour, minute, day, month and year as plain
 * fields, with month 1-based. saveReminder rebuilds a date string from those fields and parses it.
 * If that time falls between now and the expiry, it sets an alarm for a broadcast that carries the
 * original message.
 */
package com.braletec.wallet.gui;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemindActivity extends AppCompatActivity {
	Button timeButton, dateButton;
	int hour, minute;
	int day, month, year;
	String message;
	String[] messageParts;
	private String titleText;
	Date maxDate;
	/**
	 * Pads day and month to two digits, so day 5 and month 3 give "05/03/" followed by the year.
	 * This matches the dd/MM/yyyy half of the pattern parsed in saveReminder.
	 */
	final String formatDate() {
		String sday = day < 10?"0"+day:String.valueOf(day);
		String smonth = month < 10?"0" + month:String.valueOf(month);
		return sday + "/" + smonth + "/" + year;
	}
	/**
	 * Pads each part to two digits, so hour 9 and minute 7 give "09:07", which matches HH:mm.
	 */
	final String formatTime() {
		String shour = hour < 10? "0" + hour:String.valueOf(hour);
		String sminute = minute < 10? "0" + minute: String.valueOf(minute);
		return shour + ":" + sminute;
	}

	void showTimePicker() {
		new TimePickerDialog(this, new RemindTimeSetListener(this), hour, minute, true).show();
	}

	void setTime(int hourOfDay, int minuteOfHour) {
		hour = hourOfDay;
		minute = minuteOfHour;
		timeButton.setText(formatTime());
	}

	void setDate(int selectedYear, int monthOfYear, int dayOfMonth) {
		year = selectedYear;
		// DatePickerDialog reports zero-based months, while the fields and formatDate use 1-based
		// months.
		month = monthOfYear + 1;
		day = dayOfMonth;
		dateButton.setText(formatDate());
	}

	void showDatePicker() {
		//Picker months are zero based
		DatePickerDialog dialog = new DatePickerDialog(this, new RemindDateSetListener(this), year, month - 1, day);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Days before today cannot be picked. These limits are applied only on API 11 and
			// above.
			dialog.getDatePicker().setMinDate(System.currentTimeMillis());
			// The picker is limited to dates from today up to the expiry date, if there is one.
			if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
		}
		dialog.show();
	}

	void saveReminder() {
		try {
			String dateTime = formatDate() + " " + formatTime();
			// The string is parsed in the default time zone, so the reminder fires at that local
			// wall-clock time.
			Date reminderDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(dateTime);
			// A negative delay means the chosen time is already past.
			long delay = reminderDate.getTime() - System.currentTimeMillis();
			//Reminder must be in the future and not after the request expiry
			if ((maxDate == null || reminderDate.compareTo(maxDate) <= 0) && delay >= 0) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent("com.braletec.wallet.gui.DISPLAY_NOTIFICATION");
				intent.putExtra("message", message);
				intent.putExtra("action1", "PAY");
				intent.putExtra("NOTIFICATIONID", 0);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Request code 100 with the same action and category gives an equal PendingIntent
				// each time. FLAG_UPDATE_CURRENT swaps in the new extras, and AlarmManager
				// replaces an earlier alarm with the same PendingIntent, so only the latest
				// reminder stays scheduled.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Toast.makeText(getApplicationContext(), "Reminder Saved", Toast.LENGTH_SHORT).show();
				// From API 19, set may deliver late, so setExact is used there to fire at the
				// chosen minute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminderDate.getTime(), pendingIntent);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, reminderDate.getTime(), pendingIntent);
				}
				finish();
			} else {
				// Reached when the chosen time is past or after the expiry. The alert quotes the
				// expiry part of the message.
				View titleView = getLayoutInflater().inflate(R.layout.normalpopup, null);
				((TextView) titleView.findViewById(R.id.title)).setText("Alert");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Collect request expires on " + messageParts[1]
						+ ". Please set a reminder prior to the expiry time.").setCustomTitle(titleView).setCancelable(false)
						.setPositiveButton("OK", new RemindCancelListener(this));
				builder.create().show();
			}
		} catch(Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_remind);
			//Cancel Notification
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // -1 is the fallback id when the extra is absent.
		    notificationManager.cancel(getIntent().getIntExtra("NOTIFICATIONID",-1));

			titleText = getIntent().getStringExtra("title");
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(titleText);

			message = getIntent().getStringExtra("message");
			messageParts = WalletUtils.splitString(message,'|');
			// An expiry limit applies only when the message splits into exactly two parts.
			// Otherwise maxDate stays null and any future time is accepted.
			if (messageParts.length==2)  maxDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(messageParts[1]);
			TextView messageView = (TextView) findViewById(R.id.message);
			messageView.setText(messageParts[0]);

			//Set Time Button Listener
			timeButton = (Button) findViewById(R.id.time);
			timeButton.setOnClickListener(new RemindTimeClickListener(this));

			//Set Date Button Listener
			dateButton = (Button) findViewById(R.id.date);
			dateButton.setOnClickListener(new RemindDateClickListener(this));

			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			// Presets the time five minutes ahead and carries into the next hour, so 10:58 becomes
			// 11:03. At 23:57 this gives hour 24 and "24:02". The lenient default SimpleDateFormat
			// in saveReminder reads that as 00:02 on the following day.
			minute += 5;
			if (minute > 59) {
				hour += 1;
				minute -= 60;
			}
			timeButton.setText(formatTime());

			day = c.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so one is added to match setDate's 1-based month.
			month = c.get(Calendar.MONTH) + 1;
			year = c.get(Calendar.YEAR);
			dateButton.setText(formatDate());

			//Save Reminder
			TextView save = (TextView) findViewById(R.id.save);
			save.setOnClickListener(new RemindSaveClickListener(this));

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
