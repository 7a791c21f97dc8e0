/*
 * Handles confirmation of a logout dialog: it clears the stored payment values, commits them, and
 * then posts a click on the activity's home button to the web view's thread.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

import com.braletec.wallet.menu.WalletUtils;

final class LogoutClickListener implements DialogInterface.OnClickListener
{
    final WebViewActivity activity;
    
    LogoutClickListener(WebViewActivity ac)
    {
        super();
        activity = ac;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
    	dialog.cancel();
		try
		{
	        // Slots 0 through 8 each get an empty string, nine writes in all, before a single
	        // commit.
	        int i = 0;
	    	while(i <= 8)
	    	{
	    		WalletUtils.paymentListener.putValue("",i++);
	    	}
	    	WalletUtils.paymentListener.commit();
	    	activity.webView.post(new PerformClickRunnable(this));
		}
		catch(Exception ex)
		{
			// Any failure while clearing or committing is printed, and the home button click is
			// then not posted.
			ex.printStackTrace();
		}
    }
}
