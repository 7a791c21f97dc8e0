/*
 * Handles a tap on one SIM in the selection dialog: it closes the dialog and sends the
 * verification SMS through that SIM's subscription.
 */
package com.braletec.wallet.gui;

import android.app.AlertDialog;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class SimClickListener implements View.OnClickListener {
    private SMSVerifyActivity activity;
    private AlertDialog simSelectionDialog;
    private SubscriptionInfo subscriptionInfo;

    SimClickListener(SMSVerifyActivity activity, AlertDialog alertDialog, SubscriptionInfo subscriptionInfo) {
        this.activity = activity;
        this.simSelectionDialog = alertDialog;
        this.subscriptionInfo = subscriptionInfo;
    }

    public final void onClick(View view) {
        try {
            this.simSelectionDialog.dismiss();
            // A per-subscription SmsManager needs API 22; on older devices the dialog just closes
            // and no SMS is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The chosen SIM's ICC ID is kept in the static WalletUtils.simIccId before
                // sending.
                WalletUtils.simIccId = this.subscriptionInfo.getIccId();
                SmsManager smsManagerForSubscriptionId = SmsManager.getSmsManagerForSubscriptionId(this.subscriptionInfo.getSubscriptionId());
                SMSVerifyActivity.sendSmsFrom(this.activity, smsManagerForSubscriptionId);
            }
        } catch (Exception e) {
        }
    }
}
