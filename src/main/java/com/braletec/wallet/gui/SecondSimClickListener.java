package com.braletec.wallet.gui;

import android.app.AlertDialog;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class SecondSimClickListener implements View.OnClickListener {
    private SMSVerifyActivity activity;
    private AlertDialog simSelectionDialog;
    private SubscriptionInfo subscriptionInfo;

    SecondSimClickListener(SMSVerifyActivity activity, AlertDialog alertDialog, SubscriptionInfo subscriptionInfo) {
        this.activity = activity;
        this.simSelectionDialog = alertDialog;
        this.subscriptionInfo = subscriptionInfo;
    }

    public final void onClick(View view) {
        try {
            this.simSelectionDialog.dismiss();
            // Below API 22 the tap only closes the dialog, since per-subscription sending is
            // unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Stores the chosen SIM's ICC ID before the send starts.
                WalletUtils.simIccId = this.subscriptionInfo.getIccId();
                // The SMS goes out through the selected SIM's own SmsManager.
                SmsManager smsManagerForSubscriptionId = SmsManager.getSmsManagerForSubscriptionId(this.subscriptionInfo.getSubscriptionId());
                SMSVerifyActivity.sendSmsFrom(this.activity, smsManagerForSubscriptionId);
            }
        } catch (Exception e) {
        }
    }
}
