/*
 * Saves the UPI QR image to the gallery when write-storage permission is already held; otherwise
 * it only requests the permission.
 */
package com.braletec.wallet.gui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

final class StoragePermissionClickListener implements View.OnClickListener {

    private GenerateUPIQRCode parent;

    StoragePermissionClickListener(GenerateUPIQRCode parent) {
        this.parent = parent;
    }

    @Override

    //this is to request and allow permission from the user to write to device storage
    public final void onClick(View v) {
        if (ContextCompat.checkSelfPermission(parent, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The user's answer arrives in the activity's onRequestPermissionsResult with request
            // code 1; this click does not save in that case.
            ActivityCompat.requestPermissions(parent, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        } else {
            parent.saveQrToGallery();
        }
    }
}
