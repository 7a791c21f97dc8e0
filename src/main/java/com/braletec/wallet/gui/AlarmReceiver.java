/*
 * Turns a broadcast carrying a "message" extra into one system notification that offers to pay or
 * to be reminded. The message may hold a display text before a '|' separator, and only that first
 * part is shown. The whole message is passed on to whichever screen the user opens from the
 * notification. Any exception while building or posting is swallowed, so a malformed broadcast
 * posts nothing.
 */
package com.braletec.wallet.gui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.braletec.wallet.menu.WalletUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message,notice;
        try {
            message = intent.getStringExtra("message");
            // Only a split into exactly two parts picks the first part as the shown text: "Bill
            // due|123" shows "Bill due", while "a|b|c" or a message with no '|' is shown whole.
            String[] parts = WalletUtils.splitString(message, '|');
            if (parts.length == 2) {
                notice= parts[0];
            }else {
                notice= message;
            }
            Intent myIntent = new Intent(context, CUB_HGVActivity.class);
            myIntent.putExtra("message", message);
            myIntent.putExtra("action1", "PAY");
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            Intent myIntent1 = new Intent(context, CUB_HGVActivity.class);
            myIntent1.putExtra("message", message);
            myIntent1.putExtra("action1", "PAY");
            // NOTIFICATIONID matches the id passed to notify below, so the opened screen can
            // cancel this notification by reading it back.
            myIntent1.putExtra("NOTIFICATIONID", 0);
            PendingIntent pendingIntent1 = PendingIntent.getActivity(context,0, myIntent1,PendingIntent.FLAG_UPDATE_CURRENT);

            Intent myIntent2 = new Intent(context, RemindActivity.class);
            myIntent2.putExtra("message", message);
            myIntent2.putExtra("NOTIFICATIONID",0);
            PendingIntent pendingIntent2 = PendingIntent.getActivity(context,0, myIntent2,PendingIntent.FLAG_UPDATE_CURRENT);

            Uri ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle("Notification")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notice))
                    .setContentText(notice)
                    .setAutoCancel(true)
                    .setSound(ringtoneUri)
                    .addAction(R.drawable.pay,"PAY",pendingIntent1)
                    .addAction(R.drawable.remind,"REMIND",pendingIntent2);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.wallet_logo_big);
            // Up to KitKat only the small logo is set; later versions get a separate small icon
            // plus the large bitmap decoded above.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                mBuilder.setSmallIcon(R.drawable.wallet_logo_small);
            }else{
                mBuilder.setSmallIcon(R.drawable.n1);
                mBuilder.setLargeIcon(icon);

            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is fixed at 0, so a new alarm replaces a notification still showing from an
            // earlier one instead of stacking beside it.
            mNotificationManager.notify(0, mBuilder.build());
        }catch (Exception e){
        }
    }
}
