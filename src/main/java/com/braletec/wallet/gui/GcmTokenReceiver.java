package com.braletec.wallet.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braletec.wallet.menu.WalletUtils;

final class GcmTokenReceiver extends BroadcastReceiver {

    private GetSMSActivity parent;

    GcmTokenReceiver(GetSMSActivity parent) {
        this.parent = parent;
    }

    @Override

    //receives the google cloud messaging token
    public final void onReceive(Context context, Intent intent) {
        try {
            // The progress dialog is closed before the token is handled, whether or not a usable
            // token arrived.
            if (parent.progressDialog != null && parent.progressDialog.isShowing()) {
                parent.progressAnimation.stop();
                parent.progressDialog.dismiss();

            }
            String token;
            // Whenever the extra is present, gcmId is assigned the raw value, including "NO
            // GCM". Example: the token "abc" becomes "abc_02", while "NO GCM" is stored unchanged.
            if (intent.hasExtra("gcmtoken") && (token = WalletUtils.gcmId = intent.getStringExtra("gcmtoken")) != null && !token.equals("NO GCM")) {
                WalletUtils.gcmId = token + "_02";
            }

            // Skipped if anything above throws; the exception is only printed.
            parent.openWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
