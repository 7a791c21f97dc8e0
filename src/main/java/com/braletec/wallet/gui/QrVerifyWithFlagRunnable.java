/*
 * Calls scanQRCodeVerify with the escaped payeeAddress and a second text flag.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class QrVerifyWithFlagRunnable implements Runnable {
  private WebViewActivity activity;

  QrVerifyWithFlagRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // True when exactly one flag is set: isTxnInProgress true with isOtpVerified false sends
    // 'true', and both true sends 'false'.
    boolean isLoggedIn = WalletUtils.isTxnInProgress != WalletUtils.isOtpVerified;
    String url =
        "javascript:scanQRCodeVerify('" + WalletUtils.jsEscape(activity.payeeAddress) + "','"
            + isLoggedIn + "')";
    activity.webView.loadUrl(url);
  }
}
