/*
 * Waits five seconds on the thread that runs it, then returns RESULT_OK with the stored intent,
 * finishes the activity and clears two WalletUtils flags.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;

import com.braletec.wallet.menu.WalletUtils;

final class DelayedResultRunnable implements Runnable {

  private WebViewActivity activity;
  private Intent intent;

  DelayedResultRunnable(WebViewActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  @Override
  public final void run() {
    // An interrupted sleep lands in the empty catch, so no result is set and the activity stays
    // open.
    try {
      Thread.sleep(5000L);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
      WalletUtils.isOtpVerified = false;
      WalletUtils.isTxnInProgress = false;
    } catch (Exception e) {
    }
  }
}
