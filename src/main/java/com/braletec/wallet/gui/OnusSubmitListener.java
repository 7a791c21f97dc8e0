package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braletec.wallet.menu.WalletUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Validates the fields of the ONUS form, encrypts the entered values and returns them to the calling activity
 * 
 */
final class OnusSubmitListener implements View.OnClickListener {

	/** Reference to the launching activity object */
	private OnusActivity activity;
	
	/**
	 * Constructs the listener using reference to the launching activity object
	 * 
	 * @param activity The launching activity
	 */
	OnusSubmitListener(OnusActivity activity) {
		this.activity = activity;
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		String[] strArr = null;
		int j;
		try{
			// Only the first field is checked for empty here, and the second field below when it
			// exists. Later fields may be blank.
			if("".equals((activity.inputFields.get(0)).getText().toString())){
				activity.currentInput.setError("Field is Empty");
			}
			else{
				if(activity.inputFields.size() > 1){
					if("".equals((activity.inputFields.get(1)).getText().toString())){
						activity.currentInput.setError("Field is Empty");
						// Returning here leaves credAllowedObject and pendingList as they were.
						return;
					}
				}
				strArr = new String[activity.inputFields.size()];
				// A fresh object and key list for each submit, so values and keys from an earlier
				// attempt are not sent or paired again.
				activity.credAllowedObject =  new JSONObject();
				activity.pendingList.clear();
				for(int i=0;i < activity.inputFields.size();i++){
					strArr[i] = (activity.inputFields.get(i)).getText().toString();
				}
				JSONObject keyObject = new JSONObject(activity.keyJson);
				Iterator<?> keys = keyObject.keys();
				while( keys.hasNext() ){
					String key = (String)keys.next();
					// Keys are added in JSON iteration order, and the j-th key pairs with the j-th
					// input field. For example, keys mpin and otp with inputs 1234 and 567890 send
					// 1234 under mpin.
					activity.pendingList.add(key);
				}
				// Encrypt each entered value under the key name it belongs to
				for(j=0; j < activity.pendingList.size(); j++){
					// pendingList must not hold more keys than there are fields, or the index
					// fails and the catch drops the submit. Blank values and unlisted key names
					// are skipped.
					if(strArr[j] != null && !strArr[j].isEmpty()){
						if((activity.pendingList.get(j)).equals("mpin")){
							activity.credAllowedObject.put("mpin", WalletUtils.rsaEncrypt(strArr[j].getBytes(),WalletUtils.bankName));						
						}else if((activity.pendingList.get(j)).equals("nmpin")){
							activity.credAllowedObject.put("nmpin", WalletUtils.rsaEncrypt(strArr[j].getBytes(),WalletUtils.bankName));
						}else if((activity.pendingList.get(j)).equals("otp")){
							activity.credAllowedObject.put("otp", WalletUtils.rsaEncrypt(strArr[j].getBytes(),WalletUtils.bankName));				
						}else if((activity.pendingList.get(j)).equals("authinput")){
							activity.credAllowedObject.put("authinput", WalletUtils.rsaEncrypt(strArr[j].getBytes(),WalletUtils.bankName));							
						}else if((activity.pendingList.get(j)).equals("atmpin")){
							activity.credAllowedObject.put("atmpin", WalletUtils.rsaEncrypt(strArr[j].getBytes(),WalletUtils.bankName));						
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("jsonObjencryptval",activity.credAllowedObject.toString());
				intent.putExtra("eventName", activity.eventName);
				intent.putExtra("nextEventName", activity.nextEventName);
				intent.putExtra("popupList", activity.popupList);
				// The caller receives RESULT_OK with the encrypted JSON, the event names and the
				// popup list, and the form closes.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}
		catch(Exception e){
			// A failure is only logged; the form stays open and no result is set.
			e.printStackTrace();
		}
	}
}
