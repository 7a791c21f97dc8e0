/*
 * Runnable that passes one history entry's page name, data and title, each escaped with
 * WalletUtils.jsEscape, to the page's storeBack function.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

import com.braletec.wallet.menu.HistoryEntry;

final class StoreBackRunnable implements Runnable {
    private WebViewActivity activity;
    private HistoryEntry data;

    StoreBackRunnable(WebViewActivity webViewActivity, HistoryEntry historyEntry) {
        activity = webViewActivity;
        data = historyEntry;
    }

    @Override
    public final void run() {
        // The three values keep this order and are joined by ',' with no space.
        String url = "javascript:storeBack('" +
                WalletUtils.jsEscape(data.getPageName()) + "','" +
                WalletUtils.jsEscape(data.getPageData()) + "','" +
                WalletUtils.jsEscape(data.getPageTitle()) +
                "')";
        activity.webView.loadUrl(url);
    }
}
