/*
 * Dialog button handler that cancels its dialog, running any cancel listener, and keeps no
 * reference to the activity it is given.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    DismissClickListener(WebViewActivity ac)
    {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
