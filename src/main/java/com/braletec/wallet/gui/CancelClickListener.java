/*
 * Dialog button handler that cancels its dialog, which also runs any cancel listener the dialog
 * has; it keeps no state.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    CancelClickListener(WebViewActivity ac)
    {
        super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
