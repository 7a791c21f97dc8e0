/*
 * Builds the OTP request on the UI thread once the code has arrived, then loads otpUrl with the
 * query string taken from WalletUtils.errorMessage. Any failure is posted to the web view as an
 * error message.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;

final class LoadPageRunnable implements Runnable {

    private ConnectionWaitTask parent;

    LoadPageRunnable(ConnectionWaitTask parent) {
        this.parent = parent;
    }

    @Override

    //builds the request and loads the page url with the resulting query
    public final void run() {
        try {
            // A set retHandleId selects the mobile-and-transaction-type request; otherwise the MFA
            // request is built from fcmToken.
            if (WalletUtils.retHandleId != null) {
                RequestBuilder.buildOtpRequest(parent.parent.otpMobile, parent.parent.otpTranType);
                // errorMessage is read after the builder call, so it must hold the query that call
                // produced.
                String url = parent.parent.otpUrl + "?" + WalletUtils.errorMessage;
                parent.parent.webView.loadUrl(url);
            } else {
                RequestBuilder.buildMfaOtpRequest(WalletUtils.fcmToken);
                String url = parent.parent.otpUrl + "?" + WalletUtils.errorMessage;
                parent.parent.webView.loadUrl(url);
            }
        } catch (Exception e) {
            String message;
            // When an error was already reported, the first 21 characters of the exception's
            // string are dropped. The flag is then cleared for the next failure.
            if (WalletUtils.errorReported) {
                message = e.toString().substring(21);
            } else {
                message = "20169: Something went wrong. Please try again";
            }
            WalletUtils.errorReported = false;
            parent.parent.postToWebView(message);
        }

    }
}
