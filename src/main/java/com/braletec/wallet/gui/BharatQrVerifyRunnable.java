package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class BharatQrVerifyRunnable implements Runnable {
  private WebViewActivity activity;

  BharatQrVerifyRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // The second argument is "Y" only when versionLoaded and isDirty are both set, and "N"
    // otherwise. A null qrText is sent as "null".
    String url =
        "javascript:scanBharatQRCodeVerify('" + WalletUtils.jsEscape(activity.qrText) + "', '"
            + ((activity.versionLoaded && WalletUtils.isDirty) ? "Y" : "N") + "')";
    activity.webView.loadUrl(url);
  }
}
