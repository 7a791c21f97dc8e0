/*
 * Handles a failed attestation task by clearing the activity's apiKey and asking the user to
 * restart.
 */
package com.braletec.wallet.gui;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

final class AttestationFailureListener implements OnFailureListener {

    private CUB_HGVActivity parent;

    AttestationFailureListener(CUB_HGVActivity parent) {
        this.parent = parent;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        // Cleared so that no earlier token is sent on.
        parent.apiKey = null;
        parent.showErrorDialog("Please restart the application and try again.");
    }
}
