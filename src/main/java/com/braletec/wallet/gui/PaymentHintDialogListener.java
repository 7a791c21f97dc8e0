package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class PaymentHintDialogListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    PaymentHintDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Paying needs a login first: the scanned code is kept (isDirty stays set) and the PIN field
     * takes the focus.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.showPinKeyboard();
    }
}
