/*
 * Navigates the activity's WebView to the wap_send_url page, passing the handle ID, beneficiary
 * name and beneficiary number as query parameters.
 */
package com.braletec.wallet.gui;

import android.net.Uri;

import com.braletec.wallet.menu.WalletUtils;

final class BeneficiaryUrlRunnable implements Runnable {
  private WebViewActivity activity;
  private String beneficiaryName;
  private String beneficiaryNo;

  BeneficiaryUrlRunnable(WebViewActivity activity, String beneficiaryName, String beneficiaryNo) {
    this.activity = activity;
    this.beneficiaryName = beneficiaryName;
    this.beneficiaryNo = beneficiaryNo;
  }

  /**
   * The URL is built on each run, so the value of WalletUtils.retHandleId at run time is used, not
   * the value when the runnable was created.
   */
  @Override
  public final void run() {
    // HandleID comes from WalletUtils.retHandleId. Each value is URL-encoded.
    String url =
        activity.getString(R.string.wap_send_url) + "?HandleID=" + Uri.encode(WalletUtils.retHandleId)
            + "&BenName=" + Uri.encode(beneficiaryName) + "&BenNo=" + Uri.encode(beneficiaryNo);
    activity.webView.loadUrl(url);
  }
}
