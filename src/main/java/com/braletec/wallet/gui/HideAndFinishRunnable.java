/*
 * Hides the activity's errorView with GONE, so it takes no layout space, then finishes the
 * UPIStartingActivity.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class HideAndFinishRunnable implements Runnable {

  private UPIStartingActivity activity;

  HideAndFinishRunnable(UPIStartingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.errorView.setVisibility(View.GONE);
    activity.finish();
  }
}
