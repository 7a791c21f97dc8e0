/*
 * Runnable that calls the page's fromActivity function with three strings, passed as given and
 * placed in order inside single quotes.
 */
package com.braletec.wallet.gui;

final class FromActivityArgsRunnable implements Runnable {
    private WebViewActivity activity;
    private String firstArg;
    private String secondArg;
    private String thirdArg;

    FromActivityArgsRunnable(WebViewActivity webViewActivity,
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
        // With x, y and z, the loaded URL is javascript:fromActivity('x', 'y', 'z'). A null
        // argument appears in the call as the text null.
        String url = "javascript:fromActivity('" +
                firstArg + "', '" +
                secondArg + "', '" +
                thirdArg +
                "')";
        activity.webView.loadUrl(url);
    }
}
