package com.braletec.wallet.gui;

import android.content.DialogInterface;

import com.braletec.wallet.menu.WalletUtils;

final class DismissResetClickListener implements DialogInterface.OnClickListener {
  private WebViewActivity activity;

  DismissResetClickListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The OTP flag is cleared on every click. The page goes back to login only when isDirty is
    // set, and isDirty and isRetrying are cleared first.
    WalletUtils.isOtpVerified = false;
    dialog.cancel();
    if (WalletUtils.isDirty) {
      WalletUtils.isDirty = false;
      WalletUtils.isRetrying = false;
      activity.postToWebView("null");
    }
  }
}
