/*
 * Shows a pay notification for a broadcast message, but only while WalletUtils.isPinVerified is
 * set.
 */
package com.braletec.wallet.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braletec.wallet.menu.WalletUtils;

final class WebViewMessageReceiver extends BroadcastReceiver {

  private WebViewActivity activity;

  WebViewMessageReceiver(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (WalletUtils.isPinVerified) {
      try {
        final String message = intent.getStringExtra("message");
        activity.showPayNotification(context, message);
        // Aborting keeps lower-priority receivers of an ordered broadcast from getting it; if
        // showPayNotification throws, the abort is skipped and the error is swallowed.
        abortBroadcast();
      } catch (Exception e) {
      }
    }
  }
}
