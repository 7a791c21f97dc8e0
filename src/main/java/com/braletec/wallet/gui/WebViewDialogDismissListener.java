/*
 * Dialog button handler that only cancels the dialog, whichever button was pressed.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class WebViewDialogDismissListener implements DialogInterface.OnClickListener {

  WebViewDialogDismissListener(WebViewActivity activity) {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
