/*
 * Runnable that tells the page the set-PIN prompt was cancelled by calling its
 * fromActivityCancelSetPin function.
 */
package com.braletec.wallet.gui;

final class SetPinCancelRunnable implements Runnable {
    
    private SetPinCancelListener parent;
    
    SetPinCancelRunnable(SetPinCancelListener ac)
    {
        super();
        parent = ac;
    }
    
    @Override
    public final void run()
    {
        parent.parent.activity.webView.loadUrl("javascript:fromActivityCancelSetPin()");
    }
}
