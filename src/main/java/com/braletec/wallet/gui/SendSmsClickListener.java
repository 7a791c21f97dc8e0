/*
 * Send button handler that calls sendVerificationSms on SMSVerifyActivity and drops any exception
 * it throws without a trace.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class SendSmsClickListener implements View.OnClickListener {
    private SMSVerifyActivity activity;

    SendSmsClickListener(SMSVerifyActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        try {
            this.activity.sendVerificationSms();
        } catch (Exception e) {
        }
    }
}
