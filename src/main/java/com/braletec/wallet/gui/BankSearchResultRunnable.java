package com.braletec.wallet.gui;

import java.util.Locale;

final class BankSearchResultRunnable implements Runnable {
  private WebViewActivity activity;
  private String bankName;
  private String branchName;

  BankSearchResultRunnable(WebViewActivity activity, String bankName, String branchName) {
    this.activity = activity;
    this.bankName = bankName;
    this.branchName = branchName;
  }

  @Override
  public final void run() {
    // Each name is escaped separately, and the joining "-" is literal. After JS decoding, a hyphen
    // inside either name looks the same as the separator.
    String str =
        "javascript:bankSearchResult('" + jsEscape(bankName) + "-" + jsEscape(branchName) + "')";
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
