/*
 * Yes button of the exit dialog: closes it, then ends ScanQRCode with a result code of its own,
 * reaching the activity through the ExitDialogClickListener that built the dialog.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ExitYesClickListener implements DialogInterface.OnClickListener {
    private ExitDialogClickListener exitDialogListener;

    ExitYesClickListener(ExitDialogClickListener exitDialogClickListener) {
        this.exitDialogListener = exitDialogClickListener;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        // The intent carries no extras.
        Intent intent = new Intent();
        // RESULT_FIRST_USER sets an exit apart from a cancel and a decoded image.
        this.exitDialogListener.activity.setResult(Activity.RESULT_FIRST_USER, intent);
        this.exitDialogListener.activity.finish();
    }
}
