package com.braletec.wallet.gui;

import com.braletec.wallet.menu.HistoryEntry;

import java.util.Locale;

final class StoreBackRunnable implements Runnable {
    private WebViewActivity activity;
    private HistoryEntry data;

    StoreBackRunnable(WebViewActivity webViewActivity, HistoryEntry historyEntry) {
        activity = webViewActivity;
        data = historyEntry;
    }

    @Override
    public final void run() {
        String sb = "javascript:storeBack('" +
                jsEscape(data.getFirst()) + "','" +
                jsEscape(data.getSecond()) + "','" +
                jsEscape(data.getThird()) +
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
