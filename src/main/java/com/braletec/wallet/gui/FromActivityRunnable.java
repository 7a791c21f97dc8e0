/*
 * Runnable that calls the page's fromActivity function with the literal {} first, followed by the
 * listener's two strings.
 */
package com.braletec.wallet.gui;

final class FromActivityRunnable implements Runnable {
    private FromActivityClickListener parent;

    FromActivityRunnable(FromActivityClickListener listener) {
        parent = listener;
    }

    @Override
    public final void run() {
        // With the strings A and B, this loads javascript:fromActivity('{}', 'A', 'B').
        String url = "javascript:fromActivity('{}', '" +
                parent.firstArg +
                "', '" +
                parent.secondArg +
                "')";
        parent.activity.webView.loadUrl(url);
    }
}
