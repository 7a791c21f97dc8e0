/*
 * Runnable that calls the page's fromActivityNormal function, putting the listener's two strings
 * in order inside single quotes.
 */
package com.braletec.wallet.gui;

final class FromActivityNormalRunnable implements Runnable {
    private FromActivityNormalClickListener parent;

    FromActivityNormalRunnable(FromActivityNormalClickListener listener) {
        parent = listener;
    }

    @Override
    public final void run() {
        // For first "P" and second "Q", the loaded URL is javascript:fromActivityNormal('P', 'Q').
        String url = "javascript:fromActivityNormal('" +
                parent.firstArg +
                "', '" +
                parent.secondArg +
                "')";
        parent.activity.webView.loadUrl(url);
    }
}
