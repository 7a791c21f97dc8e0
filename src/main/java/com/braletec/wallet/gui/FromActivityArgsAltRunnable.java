package com.braletec.wallet.gui;

final class FromActivityArgsAltRunnable implements Runnable {
    private WebViewActivity activity;
    private String firstArg;
    private String secondArg;
    private String thirdArg;

    FromActivityArgsAltRunnable(WebViewActivity webViewActivity,
                                String firstArg,
                                String secondArg,
                                String thirdArg) {
        activity = webViewActivity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        String sb = "javascript:fromActivity('" +
                firstArg + "', '" +
                secondArg + "', '" +
                thirdArg +
                "')";
        activity.webView.loadUrl(sb);
    }
}
