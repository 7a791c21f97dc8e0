/*
 * Tracks the UPI library's service connection in WalletUtils.clServices and, on connect, has the
 * activity continue with requestAppStart.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

import org.elnenor.upi.security.services.CLServices;
import org.elnenor.upi.security.services.ServiceConnectionStatusNotifier;

final class UpiServiceConnectionListener implements ServiceConnectionStatusNotifier {

  private UPIStartingActivity activity;

  UpiServiceConnectionListener(UPIStartingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void serviceConnected(CLServices clServices) {
    // The service is stored first so it is already set when requestAppStart runs; after a
    // disconnect the field is null.
    WalletUtils.clServices = clServices;
    activity.requestAppStart();
  }

  @Override
  public final void serviceDisconnected() {
    WalletUtils.clServices = null;
  }
}
