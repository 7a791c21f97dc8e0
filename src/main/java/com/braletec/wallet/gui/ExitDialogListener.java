package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    /**
     * The activity argument is not stored; this button only closes the dialog.
     */
    ExitDialogListener(LoginActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
