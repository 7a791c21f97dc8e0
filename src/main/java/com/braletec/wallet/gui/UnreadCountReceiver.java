package com.braletec.wallet.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the unread count sent with each "countupdated" broadcast on the login screen's badge
 */
final class UnreadCountReceiver extends BroadcastReceiver {

    private LoginActivity activity;

    UnreadCountReceiver(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateCounter(intent.getIntExtra("unread", 0));
    }
}
