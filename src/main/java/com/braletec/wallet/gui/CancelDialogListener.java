package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    /**
     * The activity argument is not stored; a click only cancels the dialog.
     */
    CancelDialogListener(LoginActivity parent) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
