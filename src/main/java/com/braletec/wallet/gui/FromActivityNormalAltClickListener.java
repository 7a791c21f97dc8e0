/*
 * Dialog button handler that cancels its dialog and posts FromActivityNormalAltRunnable to the web
 * view. The runnable reads the activity and both strings from this listener's fields, which is why
 * they are package-visible and final.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class FromActivityNormalAltClickListener implements DialogInterface.OnClickListener {
    final WebViewActivity activity;
    final String firstArg;
    final String secondArg;

    FromActivityNormalAltClickListener(WebViewActivity activity, String firstArg, String secondArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        activity.webView.post(new FromActivityNormalAltRunnable(this));
    }
}
