/*
 * Dialog button that closes the dialog and then loads, into the activity's WebView, the URL
 * captured when the listener was created.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class UrlDialogListener implements DialogInterface.OnClickListener {

    private WebViewActivity parent;
    private String url;

    UrlDialogListener(WebViewActivity parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override

    //Loads the url that was passed as parameter

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        parent.webView.loadUrl(url);
    }
}
