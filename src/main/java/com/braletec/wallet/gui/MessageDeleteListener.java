package com.braletec.wallet.gui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.braletec.wallet.menu.Message;
import com.braletec.wallet.menu.WalletUtils;

/**
 * Deletes the user selected message item
 * 
 */
final class MessageDeleteListener implements DialogInterface.OnClickListener {

	/** Reference to the launching messaging activity object */
	private MessagesActivity activity;
	/** The index of the message to be deleted */
	private int position;
	/**
	 * Constructor used to construct the listener using reference to launching activity object and index of selected message
	 * 
	 * @param activity The launching messaging activity
	 * @param index The position of the item to be deleted
	 */
	MessageDeleteListener(MessagesActivity activity, int index) {
		this.activity = activity;
		this.position = index;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// The item is read at click time, so the adapter contents must not have shifted since
			// the dialog opened.
			Message msg = (Message) activity.adapter.getItem(position);
			int result = 0;
			result = WalletUtils.paymentListener.delete("referenceno",msg.getReferenceNo());
			// Only a result of exactly 1 counts as success; any other count leaves the list as it
			// is and shows no toast.
			if(result == 1) {
				// delete Success
				activity.loadMessages("date DESC");
				Toast.makeText(activity.getApplicationContext(), "Message Deleted.", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e) {
			// Any failure here shows this coded error, including a bad position or an item that is
			// not a Message.
			activity.showError("60007: Something went wrong. Please try again.");
		}
		// The dialog closes after success, failure and a zero-row result alike.
		dialog.cancel();
	}
}
