/*
 * Asks for confirmation before leaving the GenerateQRCode screen; ExitConfirmListener finishes it
 * with RESULT_FIRST_USER, and ExitCancelListener just closes the dialog.
 */
package com.braletec.wallet.gui;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class ExitPromptClickListener implements View.OnClickListener {

    final GenerateQRCode parent;

    ExitPromptClickListener(GenerateQRCode parent) {
        this.parent = parent;
    }

    @Override

    //if the user closes the generate qr page

    public final void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        // Not cancelable, so a back press or an outside tap cannot dismiss the prompt; the user
        // must pick Yes or No.
        builder.setMessage("Do you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ExitConfirmListener(this))
                .setNegativeButton("No", new ExitCancelListener(this));


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
