/*
 * Runnable that shows the activity's progress dialog only when one exists and is not already
 * showing.
 */
package com.braletec.wallet.gui;

final class ShowProgressRunnable implements Runnable
{

	private WebViewActivity activity;

	ShowProgressRunnable(WebViewActivity ac)
	{
		activity = ac;
	}

	@Override
	public final void run() 
	{
	    if((activity.progressDialog != null) && (!(activity.progressDialog.isShowing())))
	    {
	    	activity.progressDialog.show();
	    }
	}
}
