/*
 * Receives the sent-status broadcast for the verification SMS and updates SMSVerifyActivity. It
 * closes the progress dialog if shown and shows the send button as Verifying...; on success it
 * sets smsSent and requests the registration status, and on the four known failures it resets the
 * button to Register, clears smsSent and shows a 20070 error. Each handled code unregisters this
 * receiver, so it acts only once.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class SmsSentResultReceiver extends BroadcastReceiver {
    private SMSVerifyActivity activity;

    SmsSentResultReceiver(SMSVerifyActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // The null check lets a result arrive before any progress dialog was made.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.cancel();
        }
        // The button is set before the switch, so success leaves it reading Verifying... while the
        // status request runs.
        this.activity.sendButton.setVisibility(View.VISIBLE);
        this.activity.sendButton.setText("Verifying...");
        this.activity.sendButton.setEnabled(true);
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                WalletUtils.smsSent = true;
                this.activity.unregisterReceiver(this);
                SMSVerifyActivity.requestRegistrationStatus(this.activity);
                return;
            // Each failure branch repeats the same reset; only the message differs.
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                this.activity.sendButton.setText("Register");
                WalletUtils.smsSent = false;
                this.activity.unregisterReceiver(this);
                this.activity.showError("20070:Generic Failure. This may be becuase of low account balance.");
                return;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                this.activity.sendButton.setText("Register");
                WalletUtils.smsSent = false;
                this.activity.unregisterReceiver(this);
                this.activity.showError("20070:Unable to send the message because the radio is off");
                return;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                this.activity.sendButton.setText("Register");
                WalletUtils.smsSent = false;
                this.activity.unregisterReceiver(this);
                this.activity.showError("20070:Unable to send the message because of null PDU");
                return;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                this.activity.sendButton.setText("Register");
                WalletUtils.smsSent = false;
                this.activity.unregisterReceiver(this);
                this.activity.showError("20070:Unable to send the message because there is no service");
                return;
            // Other codes leave the button at Verifying..., smsSent unchanged and the receiver
            // still registered.
            default:
                return;
        }
    }
}
