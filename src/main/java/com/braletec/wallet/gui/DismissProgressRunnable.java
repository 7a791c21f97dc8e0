/*
 * Runnable that cancels the activity's progress dialog only if it exists and is showing, so a
 * repeated or early post is harmless.
 */
package com.braletec.wallet.gui;

final class DismissProgressRunnable implements Runnable
{

	private WebViewActivity activity;

	DismissProgressRunnable(WebViewActivity ac)
	{
		activity = ac;
	}

	@Override
	public final void run()
	{
		if((activity.progressDialog != null) && (activity.progressDialog.isShowing())) 
		{
			activity.progressDialog.cancel();
		}
	}
}
