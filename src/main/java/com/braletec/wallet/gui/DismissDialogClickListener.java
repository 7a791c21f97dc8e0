/*
 * Dialog button handler whose only effect is to cancel the dialog it is attached to.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    DismissDialogClickListener(WebViewActivity webViewActivity) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
