package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ProgressDialogShowListener implements DialogInterface.OnShowListener {
    private GetSMSActivity activity;

    ProgressDialogShowListener(GetSMSActivity getSMSActivity) {
        activity = getSMSActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        activity.progressAnimation.start();
    }
}
