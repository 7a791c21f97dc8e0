/*
 * Stores a scanBharatQRPopupProceed call carrying the escaped value in activity.startUrl, then
 * loads that same string in the WebView.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class ScanPopupProceedRunnable implements Runnable {
  private WebViewActivity activity;
  private String value;

  ScanPopupProceedRunnable(WebViewActivity activity, String value) {
    this.activity = activity;
    this.value = value;
  }

  @Override
  public final void run() {
    activity.startUrl =
        "javascript:scanBharatQRPopupProceed('" + WalletUtils.jsEscape(value) + "')";
    activity.webView.loadUrl(activity.startUrl);
  }
}
