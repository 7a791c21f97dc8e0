package com.braletec.wallet.gui;

import android.os.AsyncTask;

import com.braletec.wallet.menu.WalletUtils;

/**
 * Waits in the background for WalletUtils.otpReceived, then hands the page load to the UI thread.
 */
final class ConnectionWaitTask extends AsyncTask

{

    final WebViewActivity parent;

    ConnectionWaitTask(WebViewActivity parent) {
        this.parent = parent;
    }

    //Polls until the flag is set or the SMS task is cancelled, then loads the page on the UI thread

    private Void waitForConnection() {
        try {
            // Checks every 100 ms. After the runnable is posted, the loop ends at the next
            // condition check because otpReceived is already true.
            while (!WalletUtils.otpReceived && !parent.smsTask.isCancelled()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    // An interrupt ends the wait quietly, without loading a page or reporting an
                    // error.
                    return null;
                }
                if (WalletUtils.otpReceived) {
                    parent.runOnUiThread(new LoadPageRunnable(this));
                }
            }
        } catch (Exception e) {
            String message;
            if (WalletUtils.errorReported) {
                // Drops the first 21 characters of toString(), which for a plain
                // java.lang.Exception is the "java.lang.Exception: " prefix.
                message = e.toString().substring(21);
            } else {
                message = "20162: Couldn't connect. Please try again.";
            }
            // Cleared so the next failure falls back to the generic message unless it is flagged
            // again.
            WalletUtils.errorReported = false;
            parent.postToWebView(message);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return waitForConnection();
    }

    /**
     * Runs on the UI thread. The flag guard matters because unregisterReceiver throws for a
     * receiver that is not registered.
     */
    @Override

    //after this the broadcast receiver will be unregistered
    protected final void onPostExecute(Object result) {
        if (parent.smsReceiverRegistered) {
            parent.unregisterReceiver(parent.smsReceiver);
            parent.smsReceiverRegistered = false;
        }
    }
}
