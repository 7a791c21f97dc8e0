package com.braletec.wallet.gui;

/**
 * Notifies the launching activity that waiting for the OTP has timed out
 * 
 */
final class OtpTimeoutRunnable implements Runnable {

	/** Reference to the background polling task */
	private OtpPollTask task;
	
	/**
	 * Construct the runnable using reference to the background task
	 * 
	 * @param task Reference to the background task
	 */
	OtpTimeoutRunnable(OtpPollTask task) {
		this.task = task;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Posted through runOnUiThread, so it may touch views directly.
		task.activity.showResendButton();
	}
}
