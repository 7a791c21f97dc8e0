/*
 * Runnable that calls the page's fromActivity function with an empty JSON object as the first
 * argument and the listener's two strings after it.
 */
package com.braletec.wallet.gui;

final class FromActivityAltRunnable implements Runnable {
    private FromActivityAltClickListener parent;

    FromActivityAltRunnable(FromActivityAltClickListener listener) {
        parent = listener;
    }

    @Override
    public final void run() {
        // With the strings A and B, this loads javascript:fromActivity('{}', 'A', 'B').
        String url = "javascript:fromActivity('{}', '" +
                parent.firstArg + "', '" +
                parent.secondArg +
                "')";
        parent.activity.webView.loadUrl(url);
    }
}
