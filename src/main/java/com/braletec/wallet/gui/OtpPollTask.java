package com.braletec.wallet.gui;

import android.os.AsyncTask;

import com.braletec.wallet.menu.WalletUtils;

/**
 * Waits in the background for the OTP to arrive, fills it in on arrival and notifies the launching activity after a timeout
 * 
 */
final class OtpPollTask extends AsyncTask {

	/** Reference to the launching activity */
	final OnusNewActivity activity;
	
	/**
	 * Constructs the task
	 * 
	 * @param activity The launching activity
	 */
	OtpPollTask(OnusNewActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Polls for the OTP sent from the bank
	 * 
	 * @return Always null
	 */
	private Void pollOtp() {
        int waitedMs = 0;
		try {
        // The loop ends when WalletUtils.otpReceived turns true, when smsTask is cancelled, or on
        // interrupt.
        while (!WalletUtils.otpReceived && !activity.smsTask.isCancelled()) {
    		try {
    			Thread.sleep(100);
    		} catch (InterruptedException e) {
    			break;
    		}
            // waitedMs counts in 100 ms steps. 45000 takes 450 sleeps, about 45
            // seconds.
            if (!WalletUtils.otpReceived) {
                waitedMs += 100;
            }

            if (WalletUtils.otpReceived == true) {

                // After this the loop condition fails, so the fill runnable is posted once.
                activity.runOnUiThread(new OtpFillRunnable(this));
            }
            // Past 45 seconds waitedMs keeps growing, so the timeout runnable is posted on every later
            // iteration until the loop ends.
            if(waitedMs >= 45000) {
                activity.runOnUiThread(new OtpTimeoutRunnable(this));
            }
        }
		}catch (Exception e){
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Void doInBackground(Object[] params) {
		return pollOtp();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Unregistering a receiver that is not registered throws, hence the smsReceiving check and
		// the reset afterwards.
		if(activity.smsReceiving == true){
			activity.unregisterReceiver(activity.smsReceiver);
			activity.smsReceiver = null;
			activity.smsReceiving = false;
		}
	}
}
