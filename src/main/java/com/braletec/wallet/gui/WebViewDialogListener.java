/*
 * On click, closes the dialog. In screenMode 1 it sets useCredentialUrl and reloads with
 * credentials; in any other mode it posts a string to the web view.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

import com.braletec.wallet.menu.WalletUtils;

final class WebViewDialogListener implements DialogInterface.OnClickListener {

    private WebViewActivity parent;

    WebViewDialogListener(WebViewActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (WalletUtils.screenMode == 1) {
            parent.useCredentialUrl = true;
            parent.reloadWithCredentials();
        } else {
            // The four-letter string "null" is posted, not a null reference.
            parent.postToWebView("null");
        }
    }
}
