/*
 * Handles the Disagree button of the terms dialog: it dismisses the dialog and then posts the text
 * null to the web view through the client's activity.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class DisagreeClickListener implements DialogInterface.OnClickListener
{
    private WebViewActivityClient client;
    
    DisagreeClickListener(WebViewActivityClient ac)
    {
        super();
        client = ac;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
    	dialog.dismiss();
        client.activity.postToWebView("null");
    }
}
