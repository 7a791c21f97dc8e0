package com.braletec.wallet.gui;

import java.util.Locale;

final class ScanProceedByTypeRunnable implements Runnable {

  private ScanPopupClickListener popup;

  ScanProceedByTypeRunnable(ScanPopupClickListener scanPopupClickListener) {
    popup = scanPopupClickListener;
  }

  @Override
  public final void run() {
    // All three known types send the same escaped value and store the script in startUrl. Any
    // other type does nothing, and a null type throws.
    if (popup.type.equals("vpa")) {
      popup.activity.startUrl =
          "javascript:scanBharatQRPopupProceed('" + jsEscape(popup.value) + "')";
      popup.activity.webView.loadUrl(popup.activity.startUrl);
    } else if (popup.type.equals("account")) {
      popup.activity.startUrl =
          "javascript:scanBharatQRPopupProceed('" + jsEscape(popup.value) + "')";
      popup.activity.webView.loadUrl(popup.activity.startUrl);
    } else if (popup.type.equals("aadhaar")) {
      popup.activity.startUrl =
          "javascript:scanBharatQRPopupProceed('" + jsEscape(popup.value) + "')";
      popup.activity.webView.loadUrl(popup.activity.startUrl);
    }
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
