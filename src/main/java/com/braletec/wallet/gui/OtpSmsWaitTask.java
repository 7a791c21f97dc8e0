package com.braletec.wallet.gui;

import android.os.AsyncTask;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

/**
 * Waits in the background for the OTP SMS (OtpSmsReceiver sets WalletUtils.otpReceived and
 * otp). On arrival the code is filled into the OTP field, whose watcher goes on from there;
 * after timeoutMillis the resend option is shown instead.
 */
final class OtpSmsWaitTask extends AsyncTask<String, Void, Boolean> {

    private final GetSMSActivity activity;

    OtpSmsWaitTask(GetSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        int waited = 0;
        while (!WalletUtils.otpReceived && !isCancelled() && waited < activity.timeoutMillis) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
            waited += 100;
        }
        return WalletUtils.otpReceived;
    }

    @Override
    protected final void onPostExecute(Boolean received) {
        if (received) {
            activity.otpField.setText(WalletUtils.otp);
        } else {
            activity.resendLayout.setVisibility(View.VISIBLE);
        }
    }
}
