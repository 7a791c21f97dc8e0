/*
 * Handles Ok on the set-PIN alert: it cancels the dialog, then posts a SetPinRunnable to the web
 * view's thread.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class SetPinOkListener implements DialogInterface.OnClickListener {

    final WebViewChromeClient parent;
    
    SetPinOkListener(WebViewChromeClient ac)
    {
        super();
        parent = ac;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
        parent.activity.webView.post(new SetPinRunnable(this));
    }
}
