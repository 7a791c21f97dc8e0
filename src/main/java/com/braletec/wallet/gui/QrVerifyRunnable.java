package com.braletec.wallet.gui;

import java.util.Locale;

final class QrVerifyRunnable implements Runnable {
  private WebViewActivity activity;

  QrVerifyRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    String url =
        "javascript:scanQRCodeVerify('" + jsEscape(activity.payeeAddress) + "')";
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
