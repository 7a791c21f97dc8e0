package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the picked bank's name and IFSC to the screen that opened the bank search
 */
final class BankItemClickListener implements AdapterView.OnItemClickListener {

	private BankSearchActivity activity;

	BankItemClickListener(BankSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BankInfo bank = (BankInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("bankname", bank.getName());
		intent.putExtra("bankifsc", bank.getIfsc());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
