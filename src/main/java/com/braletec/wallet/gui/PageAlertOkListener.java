/*
 * Dialog click listener created with a WebViewChromeClient; a click only cancels the dialog.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class PageAlertOkListener implements DialogInterface.OnClickListener {

    PageAlertOkListener(WebViewChromeClient parent) {
    }

    @Override

    //Cancels the alert dialog

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
