package com.braletec.wallet.gui;

import android.content.DialogInterface;

import org.json.JSONObject;

final class ConfirmClickListener implements DialogInterface.OnClickListener 
{
	private WebViewActivity activity;
	private JSONObject json;
	private String firstValue,secondValue;
	
	ConfirmClickListener(WebViewActivity ac,JSONObject object,String value1,String value2)
	{
		activity = ac;
		json = object;
		firstValue = value1;
		secondValue = value2;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		activity.sendCredentials(json, firstValue, secondValue);
	}
}
