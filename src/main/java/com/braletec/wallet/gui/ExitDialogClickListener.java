/*
 * Exit button handler for ScanQRCode that shows a Yes/No confirmation; the activity field is
 * package-visible so the Yes handler can finish it.
 */
package com.braletec.wallet.gui;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class ExitDialogClickListener implements View.OnClickListener {
    final ScanQRCode activity;

    ExitDialogClickListener(ScanQRCode activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // The dialog is not cancelable, so only Yes or No closes it.
        builder.setMessage("Do you want to exit?").setCancelable(false).setPositiveButton("Yes", new ExitYesClickListener(this)).setNegativeButton("No", new ExitNoClickListener(this));
        builder.create().show();
    }
}
