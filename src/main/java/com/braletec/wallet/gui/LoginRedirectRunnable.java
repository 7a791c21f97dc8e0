/*
 * Runnable that ends the web session. It clears and destroys the web view, resets the PIN and
 * retry flags, marks the session inactive, opens LoginActivity on top of a cleared stack, and
 * finishes this activity.
 */
package com.braletec.wallet.gui;

import android.content.Intent;

import com.braletec.wallet.menu.WalletUtils;

final class LoginRedirectRunnable implements Runnable {
    private WebViewActivity activity;
    private String error;

    LoginRedirectRunnable(WebViewActivity webViewActivity, String error) {
        activity = webViewActivity;
        this.error = error;
    }

    @Override
    public final void run() {
        // History is cleared before destroyWebView, while the web view can still be used.
        activity.webView.clearHistory();
        activity.destroyWebView();
        WalletUtils.isPinVerified = false;
        WalletUtils.isRetrying = false;
        WebViewActivity.setSessionActive(activity, false);
        Intent intent = new Intent(activity, LoginActivity.class);
        // The text "null" means no error, so the login screen gets an Error extra only when there
        // is a real message. A Java null here would throw on equals.
        if (!error.equals("null")) {
            intent.putExtra("Error", error);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
