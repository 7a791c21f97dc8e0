/*
 * Runnable that marks the activity's web view as needing a redraw.
 */
package com.braletec.wallet.gui;

final class InvalidateViewRunnable implements Runnable {
    private WebViewActivity activity;

    InvalidateViewRunnable(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void run() {
        activity.webView.invalidate();
    }
}
