package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class CancelAndResetListener implements DialogInterface.OnClickListener {

  private WebViewActivity activity;

  CancelAndResetListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The dialog closes first, then the page goes back to login with no error.
    dialog.cancel();
    activity.postToWebView("null");
  }
}
