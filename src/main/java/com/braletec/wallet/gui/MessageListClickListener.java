/*
 * Login screen handler that opens MessageListActivity with an explicit intent; the login screen
 * stays underneath the inbox.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the inbox from the login screen's notification icon
 */
final class MessageListClickListener implements View.OnClickListener {

    private LoginActivity activity;

    MessageListClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MessageListActivity.class));
    }
}
