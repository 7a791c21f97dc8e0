package com.braletec.wallet.gui;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

final class AttestationSuccessListener implements OnSuccessListener {

    private CUB_HGVActivity parent;

    AttestationSuccessListener(CUB_HGVActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess(Object objResponse) {
        // The cast is needed because the listener is raw. The JWS result becomes the apiKey that
        // sendNonceRequest sends on as NONCE_VALUE.
        SafetyNetApi.AttestationResponse response = (SafetyNetApi.AttestationResponse) objResponse;
        parent.apiKey = response.getJwsResult();
        CUB_HGVActivity.sendNonceRequest(parent);
    }
}
