/*
 * Login screen handler that starts FAQListActivity with an explicit intent, leaving the login
 * screen on the back stack.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the FAQ from the login screen
 */
final class FaqClickListener implements View.OnClickListener {

    private LoginActivity activity;

    FaqClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, FAQListActivity.class));
    }
}
