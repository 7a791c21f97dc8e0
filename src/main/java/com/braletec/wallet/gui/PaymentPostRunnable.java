package com.braletec.wallet.gui;

import java.util.Locale;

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
      if (i > 0) {
        sb.append(",");
      }
      sb.append("'").append(jsEscape(values[i])).append("'");
    }
    sb.append(")");
    activity.webView.loadUrl(sb.toString());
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
