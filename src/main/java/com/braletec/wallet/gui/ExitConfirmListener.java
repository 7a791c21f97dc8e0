package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

    private ExitPromptClickListener parent;

    ExitConfirmListener(ExitPromptClickListener parent) {
        this.parent = parent;
    }

    @Override

    //yes
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent result = new Intent();
        // RESULT_FIRST_USER is distinct from RESULT_OK and RESULT_CANCELED, so the caller can
        // tell an exit apart.
        parent.parent.setResult(Activity.RESULT_FIRST_USER, result);
        parent.parent.finish();
    }
}
