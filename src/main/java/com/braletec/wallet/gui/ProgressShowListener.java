/*
 * Starts the ServerRequestTask's progress animation only once its dialog is shown; onPreExecute
 * installs it, and the task stops the animation before dismissing the dialog.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class ProgressShowListener implements DialogInterface.OnShowListener {

  private ServerRequestTask task;

  ProgressShowListener(ServerRequestTask task) {
    this.task = task;
  }

  @Override
  public final void onShow(DialogInterface dialog) {
    task.animationDrawable.start();
  }
}
