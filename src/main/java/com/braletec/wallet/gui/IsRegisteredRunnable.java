package com.braletec.wallet.gui;

import com.braletec.wallet.menu.MenuStrings;
import com.braletec.wallet.menu.WalletUtils;

import java.util.Locale;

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
                jsEscape(WebViewActivity.registeredFlag) +
                "','" +
                jsEscape(WebViewActivity.isoTimestamp)
                +
                "','" +
                jsEscape(WalletUtils.merchantCode)
                +
                "','" +
                jsEscape(WalletUtils.simSerial)
                +
                "','" +
                "Android"
                +
                "','" +
                jsEscape(WebViewActivity.bankVpa)
                +
                "','" +
                jsEscape(extra)
                +
                "','" +
                jsEscape(WebViewActivity.userName)
                +
                "','" +
                jsEscape(WebViewActivity.virtualAddress)
                +
                "','" +
                jsEscape(WalletUtils.cvvValue)
                +
                "','" +
                jsEscape(WalletUtils.customerName)
                +
                "','" +
                jsEscape(WalletUtils.cardNumber)
                +
                "','" +
                jsEscape(WalletUtils.getDeviceModel())
                +
                "','" +
                jsEscape(WalletUtils.payerMobile)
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

    private static String jsEscape(String value) {
        final String text = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
