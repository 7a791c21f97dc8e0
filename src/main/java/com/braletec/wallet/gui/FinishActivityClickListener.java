/*
 * Dialog button handler that cancels its dialog and then finishes the CUB_HGVActivity it was built
 * with, closing that screen.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    private CUB_HGVActivity activity;

    FinishActivityClickListener(CUB_HGVActivity hgvActivity) {
        activity = hgvActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        activity.finish();
    }
}
