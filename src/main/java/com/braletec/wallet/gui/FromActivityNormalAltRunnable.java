/*
 * Runnable that calls the page's fromActivityNormal function with the two strings held by its
 * listener.
 */
package com.braletec.wallet.gui;

final class FromActivityNormalAltRunnable implements Runnable {
    private FromActivityNormalAltClickListener parent;

    FromActivityNormalAltRunnable(FromActivityNormalAltClickListener listener) {
        parent = listener;
    }

    @Override
    public final void run() {
        // With the strings A and B, this loads javascript:fromActivityNormal('A', 'B').
        String url = "javascript:fromActivityNormal('" +
                parent.firstArg + "', '" +
                parent.secondArg +
                "')";
        parent.activity.webView.loadUrl(url);
    }
}
