/*
 * Checks under Robolectric that starting the instance-ID listener service leads to
 * RegistrationIntentService, and that this service announces a real token over a local broadcast.
 * The receiver for "registrationComplete" is registered first, so the token it stores in a field
 * can be asserted once the service has handled its intent.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    /**
     * Written by the receiver when the broadcast arrives; stays null if no "registrationComplete"
     * broadcast is sent.
     */
    private String token;

    @Test
    public void refreshedTokenIsBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                token = intent.getStringExtra("gcmtoken");
            }
        }, new IntentFilter("registrationComplete"));

        // Robolectric does not run a started service by itself, so the intent the listener started
        // is taken from the shadow application and run by hand through buildIntentService.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();

        assertNotNull(token);
        // A token that is present but equal to "NO GCM" still fails the test.
        assertNotEquals("NO GCM", token);
    }
}
