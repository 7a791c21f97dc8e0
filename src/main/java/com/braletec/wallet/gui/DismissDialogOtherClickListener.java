package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class DismissDialogOtherClickListener implements DialogInterface.OnClickListener {
    DismissDialogOtherClickListener(WebViewActivity webViewActivity) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
