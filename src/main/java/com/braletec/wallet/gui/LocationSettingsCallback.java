/*
 * Acts on the outcome of a location settings check for UPIStartingActivity.
 */
package com.braletec.wallet.gui;

import android.support.annotation.NonNull;

import com.braletec.wallet.menu.WalletUtils;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

final class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {

  private UPIStartingActivity activity;

  LocationSettingsCallback(UPIStartingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

    final Status status = locationSettingsResult.getStatus();
    // SUCCESS continues with onLocationSettingsSatisfied. RESOLUTION_REQUIRED does not prompt the
    // user: it sets both IDs to the four-letter text "null", not a null reference, and continues
    // with initCLService. Any other status code finishes the activity.
    switch (status.getStatusCode()) {
      case LocationSettingsStatusCodes.SUCCESS:
        activity.onLocationSettingsSatisfied();
        break;
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
        try {
          WalletUtils.terminalId = "null";
          WalletUtils.storeId = "null";
        } catch (Exception e) {
        }
        activity.initCLService();
        break;
      default:
        activity.finish();
        break;
    }
  }
}
