/*
 * Runnable that calls the page's fromActivity function with a JSON object turned into text plus
 * two strings. Each value goes through WalletUtils.jsEscape before it is placed inside single
 * quotes.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

import org.json.JSONObject;

final class FromActivityJsonRunnable implements Runnable {
    private WebViewActivity activity;
    private JSONObject data;
    private String secondArg;
    private String thirdArg;

    FromActivityJsonRunnable(WebViewActivity webViewActivity,
                             JSONObject data,
                             String secondArg,
                             String thirdArg) {
        activity = webViewActivity;
        this.data = data;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        // String.valueOf turns a null JSON object into the text null, so the first argument given
        // to jsEscape is never a null reference.
        String url = "javascript:fromActivity('" +
                WalletUtils.jsEscape(String.valueOf(data)) + "', '" +
                WalletUtils.jsEscape(secondArg) + "', '" +
                WalletUtils.jsEscape(thirdArg) +
                "')";
        activity.webView.loadUrl(url);
    }
}
