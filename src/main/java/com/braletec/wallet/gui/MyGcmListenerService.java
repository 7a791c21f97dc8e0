/*
 * Handles push message payloads that carry an "m" entry by splitting it into reference, tag, field
 * and text, then dropping references already stored in MessageDb. Plain texts are stored, the
 * unread count is broadcast inside the app, and a notification is posted that opens either the
 * single message or the message list. A text with a fourth "|" piece is not stored and is instead
 * sent as an ordered broadcast limited to this app's package. The shared static
 * WalletUtils.paymentListener is replaced with a fresh MessageDb on each handled message, and
 * every failure is caught and logged or dropped.
 */
package com.braletec.wallet.gui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.WalletUtils;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Listens to process GCM messages. Overrides GcmListenerService class to
 * provide access to gcm messages.
 */

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Fetched again on every notifying message before it is used.
     */
    private NotificationManager mNM;

    /**
     * Called when a GCM message is pushed to this device. Stores the message
     * and shows a notification, or forwards it as an ordered broadcast when it
     * carries extra info.
     *
     * @param from The sender ID of the device.
     * @param data The data payload of the message.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            // Payloads without an "m" entry fall through and are ignored.
            if (data.getString("m") != null) {
                String str = data.getString("m");
                // Static field, so other code reading WalletUtils.paymentListener sees this
                // instance from now on.
                WalletUtils.paymentListener = new MessageDb(MyGcmListenerService.this);

                // the message is "ref:tag:field:text"
                int index;
                String[] dividedArray = new String[4];
                // Cuts at the first three colons only, e.g. "42:PAY:amt:Paid 5:00" gives "42",
                // "PAY", "amt" and text "Paid 5:00". With fewer than three colons indexOf returns
                // -1, substring throws, and the outer catch drops the message.
                for (int i = 0; i < 3; i++) {
                    index = str.indexOf(":");
                    dividedArray[i] = str.substring(0, index).trim();
                    str = str.substring(index + 1);
                }

                // The remainder is kept untrimmed here and only trimmed when stored.
                dividedArray[3] = str;

                // check if message id already exists
                if (WalletUtils.paymentListener.hasReference(Long.parseLong(dividedArray[0]))) {
                    // A reference already in the database ends handling with no storage,
                    // notification or broadcast. A non-numeric reference throws in parseLong and
                    // is caught below.
                    return;
                }
                // Stays null unless the text has a fourth piece, which selects the
                // store-and-notify path.
                String moreinfo = null;

                // The text must then have at least three "|" pieces or indexing throws. For
                // example, "a|b|Hello|x" makes the text "Hello" and moreinfo "x". Trailing empty
                // pieces are removed by split, so "a|b|Hello|" has no moreinfo.
                if (dividedArray[3].contains("|")) {

                    String[] split = dividedArray[3].split("\\|");

                    dividedArray[3] = split[2];
                    if (split.length > 3) {
                        moreinfo = split[3];
                    }
                }

                if (moreinfo == null) {
                    // Arguments are reference, tag, trimmed text, receipt time in milliseconds,
                    // the constant "0" and the field part.
                    WalletUtils.paymentListener.insertMessage(Long.parseLong(dividedArray[0]), dividedArray[1], dividedArray[3].trim(), System.currentTimeMillis(), "0", dividedArray[2]);
                    String messageIntent = dividedArray[3];
                    String tagIntent = dividedArray[1];
                    String refIntent = dividedArray[0].trim();

                    try {
                        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // Counted after the insert, so it includes this message.
                        int count = WalletUtils.paymentListener.countUnread();
                        Intent intent = new Intent("countupdated");
                        intent.putExtra("unread", count);
                        // Local broadcast, delivered only within this process, so open screens can
                        // refresh their unread badge.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.wallet_logo_big);

                        NotificationCompat.Builder builder;
                        PendingIntent contentIntent;
                        // Exactly one unread message opens it directly with its text, tag and
                        // reference. Otherwise the list screen opens and the text reads, e.g.,
                        // "You have 3 new messages."
                        if (count == 1) {

                            Intent notificationIntent = new Intent(MyGcmListenerService.this, MessagesActivity.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            notificationIntent.putExtra("message", messageIntent);
                            notificationIntent.putExtra("tag", tagIntent);
                            notificationIntent.putExtra("ref", refIntent);

                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent
                            // and replaces its extras, so it always carries the latest message.
                            contentIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            builder =
                                    new NotificationCompat.Builder(MyGcmListenerService.this)
                                            .setContentTitle("CUB Wallet")
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageIntent))
                                            .setContentText(messageIntent)
                                            .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
                        } else {
                            Intent notificationIntent = new Intent(MyGcmListenerService.this, MessageListActivity.class);

                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            contentIntent = PendingIntent.getActivity(MyGcmListenerService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            builder =
                                    new NotificationCompat.Builder(MyGcmListenerService.this)
                                            .setContentTitle("CUB Wallet")
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText("You have " + count + " new messages."))
                                            .setContentText("You have " + count + " new messages.")
                                            .setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
                        }
                        // API levels up to KitKat get only the small logo, while later levels get
                        // the n1 icon plus the decoded large bitmap.
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                            builder.setSmallIcon(R.drawable.wallet_logo_small);
                        } else {
                            builder.setSmallIcon(R.drawable.n1);

                            builder.setLargeIcon(icon);
                        }
                        builder.setContentIntent(contentIntent);
                        builder.setAutoCancel(true);
                        // The fixed id 1 makes each new notification replace the previous one
                        // instead of stacking.
                        mNM.notify(1, builder.build());

                    } catch (Exception e) {
                        // The message is already stored by this point, so a failure here only
                        // skips the notification.
                        return;
                    }

                } else {
                    // Fourth-piece messages are neither stored nor notified, and receivers of this
                    // action decide what to do.
                    Intent sendIntent = new Intent("com.braletec.wallet.gui.orderedbroadcast");
                    // Restricting to the own package keeps other apps from receiving the ordered
                    // broadcast.
                    sendIntent.setPackage(getPackageName());
                    // Receivers read "text|expiry".
                    sendIntent.putExtra("message", dividedArray[3] + "|" + moreinfo);
                    sendOrderedBroadcast(sendIntent, null);
                }
            }

        } catch (Exception e) {
            // Parse and database failures are only logged, and the push is otherwise lost.
            e.printStackTrace();
        }

    }

}
