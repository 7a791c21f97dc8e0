/*
 * Runnable that hides the web view screen's error text, reached through WebViewActivity's static
 * accessor rather than a field.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class HideWebViewErrorRunnable implements Runnable {
    private WebViewActivity activity;

    HideWebViewErrorRunnable(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void run() {
        WebViewActivity.getErrorText(activity).setVisibility(View.GONE);
    }
}
