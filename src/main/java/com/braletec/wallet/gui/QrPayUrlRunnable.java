/*
 * Loads the wap_send_url page with HandleID=WALLET_PAY_QR, followed by the caller's query string.
 */
package com.braletec.wallet.gui;

final class QrPayUrlRunnable implements Runnable {
  private WebViewActivity activity;
  private String query;

  QrPayUrlRunnable(WebViewActivity activity, String query) {
    this.activity = activity;
    this.query = query;
  }

  @Override
  public final void run() {
    // query is appended without encoding, so it must already be an encoded list such as "a=1&b=2".
    String url =
        activity.getString(R.string.wap_send_url) + "?HandleID=WALLET_PAY_QR&"
            + query;
    activity.webView.loadUrl(url);
  }
}
