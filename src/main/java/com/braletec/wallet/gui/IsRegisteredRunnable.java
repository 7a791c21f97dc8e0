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
        String sb = "javascript:isRegistered('" +
                WebViewActivity.registeredFlag +
                "','" +
                WebViewActivity.isoTimestamp
                +
                "','" +
                WalletUtils.merchantCode
                +
                "','" +
                WalletUtils.simSerial
                +
                "','" +
                "Android"
                +
                "','" +
                WebViewActivity.bankVpa
                +
                "','" +
                extra
                +
                "','" +
                WebViewActivity.userName
                +
                "','" +
                WebViewActivity.virtualAddress
                +
                "','" +
                WalletUtils.cvvValue
                +
                "','" +
                WalletUtils.customerName
                +
                "','" +
                WalletUtils.cardNumber
                +
                "','" +
                WalletUtils.getDeviceModel()
                +
                "','" +
                WalletUtils.payerMobile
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
        if (MenuStrings.enabled) {
            // Drop the cached web content and reload the start page
            activity.webView.clearCache(true);
            activity.deleteDatabase("webview.db");
            activity.deleteDatabase("webviewCache.db");
            MenuStrings.enabled = false;
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.webView.loadUrl("https://app.example/UPI/Html/index.html");
            return;
        }
        activity.webView.loadUrl(sb);
    }
}
