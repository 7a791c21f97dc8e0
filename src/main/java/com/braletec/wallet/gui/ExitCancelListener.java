/*
 * Handles the No button of the exit prompt: closes the dialog and leaves the QR screen open.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {

    ExitCancelListener(ExitPromptClickListener parent) {
    }

    @Override

    //no
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
