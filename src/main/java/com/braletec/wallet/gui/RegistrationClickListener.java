/*
 * Handles the registration dialog button: it cancels the dialog and posts a RegistrationRunnable
 * that sends the value given at construction to the page.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class RegistrationClickListener implements DialogInterface.OnClickListener
{
    final WebViewActivity activity;
    final String registrationValue;
    
    RegistrationClickListener(WebViewActivity ac,String value)
    {
        super();
        activity = ac;
        registrationValue = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
        try
        {
        	// The page call is posted rather than made here so it runs on the web view's thread
        	// after the dialog has closed.
        	activity.webView.post(new RegistrationRunnable(this));
        }
        catch(Exception t)
        {
            t.printStackTrace();
        }
    }
}
