/*
 * Calls the page's scanQRCodeVerify script with the activity's payeeAddress, escaped, read at the
 * moment the runnable runs.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class QrVerifyRunnable implements Runnable {
  private WebViewActivity activity;

  QrVerifyRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    String url =
        "javascript:scanQRCodeVerify('" + WalletUtils.jsEscape(activity.payeeAddress) + "')";
    activity.webView.loadUrl(url);
  }
}
