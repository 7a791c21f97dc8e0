/*
 * Calls the page's fromActivity script with an empty JSON object, the escaped eventName and the
 * fixed action 'resend_otp_offus'.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class ResendOtpScriptRunnable implements Runnable {

  private WebViewActivity activity;

  ResendOtpScriptRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    String url = "javascript:fromActivity('{}', '" + WalletUtils.jsEscape(activity.eventName) + "', 'resend_otp_offus')";
    activity.webView.loadUrl(url);
  }
}
