/*
 * Requests a messaging token for this app instance on the IntentService worker thread. It then
 * sends a local "registrationComplete" broadcast whose "gcmtoken" extra holds the token.
 */
package com.braletec.wallet.gui;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {
	public RegistrationIntentService() {
		super("RegIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String token = null;
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		} catch(Exception e) {
		}

		//Sending Broadcast Message
		Intent registrationComplete = new Intent("registrationComplete");
		// Receivers get "NO GCM" when getToken threw or returned null.
		if (null != token) registrationComplete.putExtra("gcmtoken", token);
		else registrationComplete.putExtra("gcmtoken","NO GCM");
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
