/*
 * Starts the GetSMSActivity progress animation only once its dialog is on screen, reading the
 * activity's shared progressAnimation field.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ProgressDialogShowListener implements DialogInterface.OnShowListener {
    private GetSMSActivity activity;

    ProgressDialogShowListener(GetSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        activity.progressAnimation.start();
    }
}
