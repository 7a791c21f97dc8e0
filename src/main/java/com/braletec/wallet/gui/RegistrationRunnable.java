/*
 * Runnable that calls the page's checkRegistration with the platform name, the stored gcmId and
 * deviceId, and the listener's registration value.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class RegistrationRunnable implements Runnable
{
    private RegistrationClickListener parent;
    
    RegistrationRunnable(RegistrationClickListener listener)
    {
        super();
        parent = listener;
    }

    @Override
    public final void run()
    {
        // The four arguments are quoted in a fixed order, and each value is inserted as it stands.
        final String url = "javascript:checkRegistration('" + "Android" + "'" 
        		+ ",'" + WalletUtils.gcmId + "'" + ",'" + WalletUtils.deviceId + "'" + ",'" + 
           parent.registrationValue + "')";
        parent.activity.webView.loadUrl(url);
    }
}
