/*
 * Handles the resend button: it requests a new OTP through GetSMSActivity when online and shows a
 * toast otherwise. Any exception sends the user back to login with a message.
 */
package com.braletec.wallet.gui;

import android.view.View;
import android.widget.Toast;

import com.braletec.wallet.menu.WalletUtils;

final class ResendOtpClickListener implements View.OnClickListener {

    private GetSMSActivity parent;

    ResendOtpClickListener(GetSMSActivity parent) {
        this.parent = parent;
    }

    @Override

    //for the connect button
    public final void onClick(View v) {
        try {
            boolean isConnected = WalletUtils.isNetworkConnected(parent);
            // The connection is checked first, so no resend is attempted offline.
            if (isConnected)
                parent.requestOtp();
            else
                Toast.makeText(parent, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String message;
            // Here the full e.toString() is passed on, not cut at 21 characters.
            if (WalletUtils.errorReported) {
                message = e.toString();
            } else {
                message = "20179: Couldn't connect. Please try again";
            }
            WalletUtils.errorReported = false;
            // errorReported is cleared first, so the next failure is judged afresh.
            parent.returnToLogin(message);
        }
    }
}
