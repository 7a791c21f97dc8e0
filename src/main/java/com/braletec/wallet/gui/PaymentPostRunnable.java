/*
 * Runnable that calls the page's postPaymentRequest function through a javascript: URL with eleven
 * single-quoted string arguments, each escaped by WalletUtils.jsEscape.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

/**
 * Posts the device details to the page, in the order postPaymentRequest hands them over.
 */
final class PaymentPostRunnable implements Runnable {
  private WebViewActivity activity;
  private String[] values;

  PaymentPostRunnable(WebViewActivity activity, String appVersion, String timestamp,
      String terminalId, String mii, String ip, String accountNumber, String appId,
      String deviceId, String mobileOS, String osVersion, String message) {
    this.activity = activity;
    this.values = new String[] {appVersion, timestamp, terminalId, mii, ip, accountNumber, appId,
        deviceId, mobileOS, osVersion, message};
  }

  @Override
  public final void run() {
    StringBuilder sb = new StringBuilder("javascript:postPaymentRequest(");
    for (int i = 0; i < values.length; i++) {
      // A comma goes before each argument but the first, so the values "1.0" and "x" give
      // postPaymentRequest('1.0','x').
      if (i > 0) {
        sb.append(",");
      }
      sb.append("'").append(WalletUtils.jsEscape(values[i])).append("'");
    }
    sb.append(")");
    // WebView calls belong on the UI thread, so this runnable is to be run there.
    activity.webView.loadUrl(sb.toString());
  }
}
