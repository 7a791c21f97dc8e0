/*
 * Handles the Done button; the empty result Intent carries no extras, so the caller sees only
 * RESULT_OK, unlike the RESULT_FIRST_USER of the exit path.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

//finishes the GenerateQRCode activity with an OK result

final class QrDoneClickListener implements View.OnClickListener {

    private GenerateQRCode parent;

    QrDoneClickListener(GenerateQRCode parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        Intent result = new Intent();
        parent.setResult(Activity.RESULT_OK, result);
        parent.finish();
    }
}
