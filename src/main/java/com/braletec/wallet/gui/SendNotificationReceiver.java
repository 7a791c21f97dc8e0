package com.braletec.wallet.gui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.WalletUtils;

public class SendNotificationReceiver extends BroadcastReceiver {


    private static final String TAG = SendNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = "";
        String amount = "";
        try {
            message = intent.getStringExtra("message");
            WalletUtils.paymentListener = new MessageDb(context);
        } catch (Exception e) {
            return;
        }
        try {
            String[] parts = WalletUtils.splitString(message, '|');
            amount = message;
            if (parts.length == 2) {
                amount = parts[0];
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
            int notificationId = sharedPreferences.getInt("notification_id_key", 0);

            Intent appIntent = new Intent(context, CUB_HGVActivity.class);
            appIntent.putExtra("message", message);
            appIntent.putExtra("action1", "PAY");

            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            appIntent = new Intent(context, CUB_HGVActivity.class);
            appIntent.putExtra("message", message);
            appIntent.putExtra("action1", "PAY");
            appIntent.putExtra("NOTIFICATIONID", notificationId);
            PendingIntent payIntent = PendingIntent.getActivity(context, notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            appIntent = new Intent(context, RemindActivity.class);
            appIntent.putExtra("message", message);
            appIntent.putExtra("NOTIFICATIONID", notificationId);
            PendingIntent remindIntent = PendingIntent.getActivity(context, notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSound = Settings.System.DEFAULT_NOTIFICATION_URI;

            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context)
                    .setContentIntent(contentIntent)
                    .setContentTitle("Notification")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(amount))
                    .setContentText(amount)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .addAction(R.drawable.pay, "PAY",
                            payIntent)
                    .addAction(R.drawable.remind, "REMIND",
                            remindIntent);


            Resources res = context.getResources();
            Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.wallet_logo_big);


            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                notBuilder.setSmallIcon(R.drawable.wallet_logo_small);

            } else {
                notBuilder.setSmallIcon(R.drawable.n1);
                notBuilder.setLargeIcon(bm);

            }


            NotificationManager notManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notManager.notify(notificationId, notBuilder.build());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("notification_id_key", notificationId + 1);
            editor.apply();
            return;
        } catch (Exception e) {

        }
    }
}
