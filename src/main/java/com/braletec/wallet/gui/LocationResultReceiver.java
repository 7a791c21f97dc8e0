/*
 * Handles a location result broadcast by storing terminal and store IDs in WalletUtils, then calls
 * activity.initCLService in either case.
 */
package com.braletec.wallet.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braletec.wallet.menu.WalletUtils;

final class LocationResultReceiver extends BroadcastReceiver {
  private UPIStartingActivity activity;

  LocationResultReceiver(UPIStartingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // A missing extra defaults to 1, just like an explicit 1, and clears terminalId to an empty
    // string; any other code copies the message extra, which may be null.
    final int resultCode = intent.getIntExtra("location_result", 1);

    if (resultCode == 1) {
      WalletUtils.terminalId = "";
      WalletUtils.storeId = activity.address;
    } else {
      WalletUtils.terminalId = intent.getStringExtra("message");
      WalletUtils.storeId = activity.address;
    }
    activity.initCLService();
  }
}
