package com.braletec.wallet.gui;

final class FromActivityAltRunnable implements Runnable {
    private FromActivityAltClickListener parent;

    FromActivityAltRunnable(FromActivityAltClickListener parentAlt) {
        parent = parentAlt;
    }

    @Override
    public final void run() {
        String sb = "javascript:fromActivity('{}', '" +
                parent.firstArg + "', '" +
                parent.secondArg +
                "')";
        parent.activity.webView.loadUrl(sb);
    }
}
