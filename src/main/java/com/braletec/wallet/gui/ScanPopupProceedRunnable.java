package com.braletec.wallet.gui;

import java.util.Locale;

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
        "javascript:scanBharatQRPopupProceed('" + jsEscape(value) + "')";
    activity.webView.loadUrl(activity.startUrl);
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
