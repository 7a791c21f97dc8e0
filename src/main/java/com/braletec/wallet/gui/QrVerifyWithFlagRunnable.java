package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

import java.util.Locale;

final class QrVerifyWithFlagRunnable implements Runnable {
  private WebViewActivity activity;

  QrVerifyWithFlagRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // True when exactly one of the two flags is set. For example, true and false give "true", and
    // true and true give "false". The value is sent as text.
    boolean isLoggedIn = WalletUtils.isTxnInProgress != WalletUtils.isOtpVerified;
    String url =
        "javascript:scanQRCodeVerify('" + jsEscape(activity.payeeAddress) + "','"
            + isLoggedIn + "')";
    activity.webView.loadUrl(url);
  }

  private static String jsEscape(String value) {
    final String text = String.valueOf(value);
    final StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
        sb.append(c);
      } else {
        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }
}
