package com.braletec.wallet.gui;

import android.view.View;

final class HideWebViewErrorRunnable implements Runnable {
    private WebViewActivity activity;

    HideWebViewErrorRunnable(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void run() {
        WebViewActivity.getSpinnerView(activity).setVisibility(View.GONE);
    }
}
