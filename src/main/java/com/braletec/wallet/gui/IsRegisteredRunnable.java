/*
 * Runnable that reports registration, user, device and screen details to the page's isRegistered
 * function. When MenuStrings.clearWebCache is set, it instead wipes the web view cache and reloads
 * the start page. The details are read from static fields on WebViewActivity and WalletUtils and
 * from the activity's screen measurements, so those must be filled before it runs. Each text value
 * is escaped with WalletUtils.jsEscape.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.MenuStrings;
import com.braletec.wallet.menu.WalletUtils;

final class IsRegisteredRunnable implements Runnable {
    private WebViewActivity activity;
    private String extra;

    IsRegisteredRunnable(WebViewActivity webViewActivity, String extra) {
        this.activity = webViewActivity;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // The argument order is fixed and must match the page's isRegistered parameters. The
        // platform is the literal Android. The height is the screen height minus the status bar
        // and content heights in dp; for example, 640 − 24 − 56 = 560. The last two arguments are
        // Y/N flags for the dirty and OTP-verified state.
        String url = "javascript:isRegistered('" +
                WalletUtils.jsEscape(WebViewActivity.registeredFlag) +
                "','" +
                WalletUtils.jsEscape(WebViewActivity.isoTimestamp)
                +
                "','" +
                WalletUtils.jsEscape(WalletUtils.merchantCode)
                +
                "','" +
                WalletUtils.jsEscape(WalletUtils.gcmId)
                +
                "','" +
                "Android"
                +
                "','" +
                WalletUtils.jsEscape(WebViewActivity.bankVpa)
                +
                "','" +
                WalletUtils.jsEscape(extra)
                +
                "','" +
                WalletUtils.jsEscape(WebViewActivity.userName)
                +
                "','" +
                WalletUtils.jsEscape(WebViewActivity.virtualAddress)
                +
                "','" +
                WalletUtils.jsEscape(WalletUtils.cvvValue)
                +
                "','" +
                WalletUtils.jsEscape(WalletUtils.customerName)
                +
                "','" +
                WalletUtils.jsEscape(WalletUtils.emailId)
                +
                "','" +
                WalletUtils.jsEscape(WalletUtils.getDeviceModel())
                +
                "','" +
                WalletUtils.jsEscape(WalletUtils.payerMobile)
                +
                "', '" +
                String.valueOf(activity.screenWidthDp)
                +
                "', '" +
                String.valueOf(activity.screenHeightDp - activity.statusBarHeightDp - activity.contentHeightDp)
                +
                "', '" +
                (WalletUtils.isDirty ? "Y" : "N")
                +
                "', '" +
                (WalletUtils.isOtpVerified ? "Y" : "N")
                +
                "')";
        // The flag is reset inside this branch, so the cache is wiped once per request. On this
        // branch the isRegistered call is skipped.
        if (MenuStrings.clearWebCache) {
            // Drop the cached web content and reload the start page
            activity.webView.clearCache(true);
            activity.deleteDatabase("webview.db");
            activity.deleteDatabase("webviewCache.db");
            MenuStrings.clearWebCache = false;
            // The progress dialog is dismissed only if it exists and is showing, so a missing
            // dialog causes no error.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.webView.loadUrl("https://app.example/UPI/Html/index.html");
            return;
        }
        activity.webView.loadUrl(url);
    }
}
