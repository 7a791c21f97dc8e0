/*
 * Dialog cancel listener that stops the activity's progress animation, so a cancelled dialog does
 * not leave the animation running.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class StopProgressOnCancelListener implements DialogInterface.OnCancelListener {
    private WebViewActivity activity;

    StopProgressOnCancelListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.progressAnimation.stop();
    }
}
