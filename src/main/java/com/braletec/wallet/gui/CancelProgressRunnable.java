/*
 * Runnable that cancels the activity's progress dialog when one exists and is showing, so posting
 * it with no dialog up does nothing.
 */
package com.braletec.wallet.gui;

final class CancelProgressRunnable implements Runnable {

	private WebViewActivity activity;

	CancelProgressRunnable(WebViewActivity ac)
	{
		activity = ac;
	}

	@Override
	public final void run() 
	{
	    if((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
	    	activity.progressDialog.cancel();
	    }
	}
}
