/*
 * Runs the set-PIN script in the WebView reached through owner.parent.activity; WebView calls must
 * be made on the UI thread.
 */
package com.braletec.wallet.gui;

final class SetPinRunnable implements Runnable {

    private SetPinOkListener owner;

    SetPinRunnable(SetPinOkListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        //Calls the page's fromActivitySetPin script
        owner.parent.activity.webView.loadUrl("javascript:fromActivitySetPin()");
    }
}
