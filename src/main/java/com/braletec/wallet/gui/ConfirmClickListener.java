/*
 * Dialog button handler that passes the credentials and the two event names captured at
 * construction to the activity's sendCredentials when any button it is attached to is clicked.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

import org.json.JSONObject;

final class ConfirmClickListener implements DialogInterface.OnClickListener 
{
	private WebViewActivity activity;
	private JSONObject credentials;
	/**
	 * Both names are forwarded to sendCredentials exactly as given, in the order evtName then
	 * nxtEvent.
	 */
	private String evtName,nxtEvent;
	
	ConfirmClickListener(WebViewActivity ac,JSONObject credentials,String evtName,String nxtEvent)
	{
		activity = ac;
		this.credentials = credentials;
		this.evtName = evtName;
		this.nxtEvent = nxtEvent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		activity.sendCredentials(credentials, evtName, nxtEvent);
	}
}
