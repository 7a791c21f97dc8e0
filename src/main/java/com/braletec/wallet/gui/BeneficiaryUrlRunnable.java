package com.braletec.wallet.gui;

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

  @Override
  public final void run() {
    // HandleID comes from WalletUtils.hashSalt. Name and number are appended unencoded, so they
    // must not contain '&', '=' or '#'.
    String str =
        activity.getString(R.string.wap_send_url) + "?HandleID=" + WalletUtils.hashSalt + "&BenName="
            + beneficiaryName + "&BenNo=" + beneficiaryNo;
    activity.webView.loadUrl(str);
  }
}
