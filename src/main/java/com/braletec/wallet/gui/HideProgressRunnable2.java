package com.braletec.wallet.gui;

final class HideProgressRunnable2 implements Runnable
{
	private WebViewActivity activity;

	HideProgressRunnable2(WebViewActivity ac)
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
