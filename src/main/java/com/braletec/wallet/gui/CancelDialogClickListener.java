/*
 * Dialog button handler that closes the dialog, then ends SMSVerifyActivity with RESULT_CANCELED
 * so its caller sees a cancellation; a failure in either step is only printed.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    private SMSVerifyActivity activity;

    CancelDialogClickListener(SMSVerifyActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        try {
            this.activity.setResult(Activity.RESULT_CANCELED);
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
