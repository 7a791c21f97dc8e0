package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class RegistrationRunnable implements Runnable
{
    private RegistrationClickListener parent;
    
    RegistrationRunnable(RegistrationClickListener parent1)
    {
        super();
        parent = parent1;
    }

    @Override
    public final void run()
    {
        final String url1 = "javascript:checkRegistration('" + "Android" + "'" 
        		+ ",'" + WalletUtils.simSerial + "'" + ",'" + WalletUtils.deviceId + "'" + ",'" + 
           parent.registrationValue + "')";
        parent.activity.webView.loadUrl(url1);
    }
}
