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
        final String url1 = "javascript:fromActivityCancelSetPin()";
         parent.parent.activity.webView.loadUrl(url1);
    }
}
