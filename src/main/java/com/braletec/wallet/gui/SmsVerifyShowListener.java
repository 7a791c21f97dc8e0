/*
 * Starts the activity's animationDrawable only once the dialog it listens to is on screen, not
 * when the dialog is built.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class SmsVerifyShowListener implements DialogInterface.OnShowListener {
    private SMSVerifyActivity activity;

    SmsVerifyShowListener(SMSVerifyActivity activity) {
        this.activity = activity;
    }

    public final void onShow(DialogInterface dialogInterface) {
        this.activity.animationDrawable.start();
    }
}
