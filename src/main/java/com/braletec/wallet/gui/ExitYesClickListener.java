package com.braletec.wallet.gui;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitYesClickListener implements DialogInterface.OnClickListener {
    private ExitDialogClickListener exitDialogListener;

    ExitYesClickListener(ExitDialogClickListener exitDialogClickListener) {
        this.exitDialogListener = exitDialogClickListener;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        Intent intent = new Intent();
        // 1 is RESULT_FIRST_USER, which sets an exit apart from a cancel (0) and a decoded image
        // (-1).
        this.exitDialogListener.activity.setResult(1, intent);
        this.exitDialogListener.activity.finish();
    }
}
