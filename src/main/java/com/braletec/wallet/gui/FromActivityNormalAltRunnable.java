package com.braletec.wallet.gui;

final class FromActivityNormalAltRunnable implements Runnable {
    private FromActivityNormalAltClickListener parent;

    FromActivityNormalAltRunnable(FromActivityNormalAltClickListener parentAlt) {
        parent = parentAlt;
    }

    @Override
    public final void run() {
        String sb = "javascript:fromActivityNormal('" +
                parent.firstArg + "', '" +
                parent.secondArg +
                "')";
        parent.activity.webView.loadUrl(sb);
    }
}
