/*
 * Dialog button handler that finishes the UPIStartingActivity, whichever button was pressed.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
  private UPIStartingActivity activity;

  FinishOnClickListener(UPIStartingActivity activity) {
    this.activity = activity;

  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();

  }

}
