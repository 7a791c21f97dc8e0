package com.braletec.wallet.gui;

import org.json.JSONObject;

import java.util.Locale;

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
        String sb = "javascript:fromActivity('" +
                jsEscape(String.valueOf(data)) + "', '" +
                jsEscape(secondArg) + "', '" +
                jsEscape(thirdArg) +
                "')";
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
