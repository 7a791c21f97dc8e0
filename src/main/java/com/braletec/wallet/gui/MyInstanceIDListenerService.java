package com.braletec.wallet.gui;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Listens for instance ID token refreshes and starts RegistrationIntentService.
 */

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Starts RegistrationIntentService when the token is refreshed.
     */
    @Override
    public void onTokenRefresh() {
        // Each token refresh starts RegistrationIntentService again so registration uses the new
        // token.
        startService(new Intent(MyInstanceIDListenerService.this, RegistrationIntentService.class));
    }
}
