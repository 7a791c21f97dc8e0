package com.braletec.wallet.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletec.wallet.menu.WalletUtils;

/**
 * Fills the received OTP into the input boxes of the launching activity and marks the OTP field as complete
 * 
 */
final class OtpFillRunnable implements Runnable {
	
	/** Reference to the background task which calls this runnable to fill in the data & perform other operations */
	private OtpPollTask task;
	
	/**
	 * Constructs the runnable using reference to the background task object
	 * 
	 * @param task Background task which requested for filling in the textbox
	 */
	OtpFillRunnable(OtpPollTask task) {
		this.task = task;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try{			
			// There is one child per digit, and otp must be at least as long as the child
			// count. With six boxes and 123456, box 0 gets 1 and box 5 gets 6.
			int count = task.activity.currentEditLayout.getChildCount();
            for (int i = 0; i < count; i++) {
            	TextView tv = (TextView) task.activity.currentEditLayout.getChildAt(i);
                String str = WalletUtils.otp.substring(i,i+1);
                tv.setText(str);
            }
            
            /** Perform UI updates to notify the user */
            ViewGroup cvg = (ViewGroup) task.activity.componentsLayout.getChildAt(task.activity.currentIndex);
            // The child at currentIndex must contain the tick, detecting and loading views, or
            // findViewById returns null and the catch logs it.
            cvg.findViewById(R.id.otptick).setVisibility(View.VISIBLE);
            cvg.findViewById(R.id.otpdetecting).setVisibility(View.GONE);
            cvg.findViewById(R.id.otploading).setVisibility(View.GONE);

            /**
             * Prevent further input
             */
            for(int i=0; i<task.activity.sections.size(); i++){
            	if(task.activity.sections.get(i).fieldType.equals("OTP")){
					// Every section typed "OTP" is marked full, not only the current one.
					task.activity.sections.get(i).visibleCount = task.activity.sections.get(i).maxLength;
				}
            }
            // Runs after the counts change so the refreshed selection sees the full OTP sections.
            task.activity.updateSelection();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
