/*
 * View click handler that clears the retry flag and asks the activity to load the wap_url string
 * resource with the WALLET_SHOW_MENU handle appended as a query parameter.
 */
package com.braletec.wallet.gui;

import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class ShowMenuClickListener implements View.OnClickListener {
    private WebViewActivity activity;

    ShowMenuClickListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WalletUtils.isRetrying = false;
        String url = activity.getString(R.string.wap_url) +
                "?HandleID=WALLET_SHOW_MENU";
        activity.loadUrlOrError(url);
    }
}
