/*
 * No button of the exit dialog: it only closes the dialog and leaves the scanner screen open.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ExitNoClickListener implements DialogInterface.OnClickListener {
    ExitNoClickListener(ExitDialogClickListener exitDialogClickListener) {
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
