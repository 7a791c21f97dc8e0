/*
 * Dialog button handler that cancels the dialog, then queues ScanProceedByTypeRunnable, which
 * reads this listener's type and value fields.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ScanPopupClickListener implements DialogInterface.OnClickListener {
  final WebViewActivity activity;
  final String type;
  final String value;

  ScanPopupClickListener(WebViewActivity activity, String type, String value) {
    this.activity = activity;
    this.type = type;
    this.value = value;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    // post runs the load on the UI thread after this click handler returns.
    activity.webView.post(new ScanProceedByTypeRunnable(this));
  }
}
