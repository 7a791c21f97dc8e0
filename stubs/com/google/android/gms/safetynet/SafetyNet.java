// Stand-in for Google Play services' com.google.android.gms.safetynet.SafetyNet.
package com.google.android.gms.safetynet;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public final class SafetyNet {
    public static final Api API = new Api();

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }
}
