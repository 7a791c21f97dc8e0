package com.braletec.wallet.gui;

final class HideViewRunnable3 implements Runnable {
    private WebViewActivity activity;

    HideViewRunnable3(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void run() {
        // View.GONE
        WebViewActivity.getSpinnerView(activity).setVisibility(8);
    }
}
