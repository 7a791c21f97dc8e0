package com.braletec.wallet.gui;

final class FromActivityRunnable implements Runnable {
    private FromActivityClickListener parent;

    FromActivityRunnable(FromActivityClickListener parentAlt) {
        parent = parentAlt;
    }

    @Override
    public final void run() {
        String sb = "javascript:fromActivity('{}', '" +
                parent.firstArg +
                "', '" +
                parent.secondArg +
                "')";
        parent.activity.webView.loadUrl(sb);
    }
}
