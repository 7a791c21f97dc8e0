package com.braletec.wallet.gui;

import java.util.Locale;

final class SelectContactRunnable implements Runnable {
  private WebViewActivity activity;
  private String contact;

  SelectContactRunnable(WebViewActivity activity, String contact) {
    this.activity = activity;
    this.contact = contact;
  }

  @Override
  public final void run() {
    String s = "javascript:selectContact('" + jsEscape(contact) + "')";
    activity.webView.loadUrl(s);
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
