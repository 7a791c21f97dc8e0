/*
 * Builds a javascript: URL that calls the page's bankSearchResult with one argument, the escaped
 * bank name and the escaped branch name joined by a hyphen, and loads it in the activity's
 * WebView.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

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
    String url =
        "javascript:bankSearchResult('" + WalletUtils.jsEscape(bankName) + "-" + WalletUtils.jsEscape(branchName) + "')";
    activity.webView.loadUrl(url);
  }
}
