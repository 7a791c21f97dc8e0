/*
 * Dialog button handler that only dismisses the dialog it belongs to; the constructor argument is
 * ignored and nothing is stored.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class AgreeClickListener implements DialogInterface.OnClickListener
{
    AgreeClickListener(WebViewActivityClient ac)
    {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
