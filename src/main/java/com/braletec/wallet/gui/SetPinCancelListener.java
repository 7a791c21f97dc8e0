/*
 * Handles Cancel on the set-PIN alert by cancelling the dialog and posting SetPinCancelRunnable so
 * the page learns of the choice.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class SetPinCancelListener implements DialogInterface.OnClickListener {

    final WebViewChromeClient parent;
    
    SetPinCancelListener(WebViewChromeClient ac)
    {
        super();
        parent = ac;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
        parent.activity.webView.post(new SetPinCancelRunnable(this));
    }
}
