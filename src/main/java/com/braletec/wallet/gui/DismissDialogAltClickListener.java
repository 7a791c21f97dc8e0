package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class DismissDialogAltClickListener implements DialogInterface.OnClickListener {
    DismissDialogAltClickListener(WebViewActivity activityAlt) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
