/*
 * Passes the chosen contact, escaped, to the page's selectContact script by loading a javascript:
 * URL in the activity's WebView.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class SelectContactRunnable implements Runnable {
  private WebViewActivity activity;
  private String contact;

  SelectContactRunnable(WebViewActivity activity, String contact) {
    this.activity = activity;
    this.contact = contact;
  }

  @Override
  public final void run() {
    String url = "javascript:selectContact('" + WalletUtils.jsEscape(contact) + "')";
    activity.webView.loadUrl(url);
  }
}
