package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

import java.util.Locale;

final class BharatQrVerifyRunnable implements Runnable {
  private WebViewActivity activity;

  BharatQrVerifyRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // The second argument is "Y" only when versionLoaded and isDirty are both set, and "N"
    // otherwise. A null qrText is sent as "null".
    String str =
        "javascript:scanBharatQRCodeVerify('" + jsEscape(activity.qrText) + "', '"
            + ((activity.versionLoaded && WalletUtils.isDirty) ? "Y" : "N") + "')";
    activity.webView.loadUrl(str);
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
