/*
 * Dialog button handler that closes the dialog. When a session is dirty or OTP-verified, it also
 * resets the shared WalletUtils session flags and sends the text "null" to the web page.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

import com.braletec.wallet.menu.WalletUtils;

final class ClearSessionClickListener implements DialogInterface.OnClickListener {
    private WebViewActivity activity;

    ClearSessionClickListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        // When neither flag is set, the click only closes the dialog and the page is not told
        // anything.
        if (WalletUtils.isDirty || WalletUtils.isOtpVerified) {
            WalletUtils.isDirty = false;
            WalletUtils.isRetrying = false;
            WalletUtils.isOtpVerified = false;
            activity.postToWebView("null");
        }
    }
}
