/*
 * Runs scanBharatQRPopupProceed with the popup's value when its type is vpa, account or aadhaar,
 * recording the script in activity.startUrl as ScanPopupProceedRunnable does.
 */
package com.braletec.wallet.gui;

import com.braletec.wallet.menu.WalletUtils;

final class ScanProceedByTypeRunnable implements Runnable {

  private ScanPopupClickListener popup;

  ScanProceedByTypeRunnable(ScanPopupClickListener scanPopupClickListener) {
    popup = scanPopupClickListener;
  }

  @Override
  public final void run() {
    // Matching is exact and case-sensitive. All three types build the same script, any other type
    // does nothing, and a null type throws NullPointerException.
    if (popup.type.equals("vpa")) {
      popup.activity.startUrl =
          "javascript:scanBharatQRPopupProceed('" + WalletUtils.jsEscape(popup.value) + "')";
      popup.activity.webView.loadUrl(popup.activity.startUrl);
    } else if (popup.type.equals("account")) {
      popup.activity.startUrl =
          "javascript:scanBharatQRPopupProceed('" + WalletUtils.jsEscape(popup.value) + "')";
      popup.activity.webView.loadUrl(popup.activity.startUrl);
    } else if (popup.type.equals("aadhaar")) {
      popup.activity.startUrl =
          "javascript:scanBharatQRPopupProceed('" + WalletUtils.jsEscape(popup.value) + "')";
      popup.activity.webView.loadUrl(popup.activity.startUrl);
    }
  }
}
