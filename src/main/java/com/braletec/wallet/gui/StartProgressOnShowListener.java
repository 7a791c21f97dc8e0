/*
 * Dialog show listener that starts the activity's progress animation once the dialog appears. It
 * is the counterpart of StopProgressOnCancelListener.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class StartProgressOnShowListener implements DialogInterface.OnShowListener {
    private WebViewActivity activity;

    StartProgressOnShowListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        activity.progressAnimation.start();
    }
}
