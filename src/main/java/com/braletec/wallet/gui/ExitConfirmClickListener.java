/*
 * View click handler that first clears the shared retry flag and then asks the activity to show an
 * exit confirmation dialog.
 */
package com.braletec.wallet.gui;

import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

final class ExitConfirmClickListener implements View.OnClickListener {
    private WebViewActivity activity;

    ExitConfirmClickListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WalletUtils.isRetrying = false;
        activity.showYesNoDialog("Do you want to exit?");
    }
}
