/*
 * Starts UPIStartingActivity's animation once the progress dialog carrying this listener is shown.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class UpiProgressShowListener implements DialogInterface.OnShowListener {

  private UPIStartingActivity activity;

  UpiProgressShowListener(UPIStartingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    activity.animation.start();
  }
}
