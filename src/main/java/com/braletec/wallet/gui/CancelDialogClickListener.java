package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    private SMSVerifyActivity activity;

    CancelDialogClickListener(SMSVerifyActivity sMSVerifyActivity) {
        this.activity = sMSVerifyActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is closed before the activity finishes.
        dialogInterface.cancel();
        try {
            // 0 is RESULT_CANCELED, so the caller gets a cancelled result.
            this.activity.setResult(0);
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
