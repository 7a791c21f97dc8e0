/*
 * Lists bank entries in the platform's one-line list layout, showing each entry's name instead of
 * its default text.
 */
package com.braletec.wallet.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one bank name a row
 */
final class RowAdapter extends ArrayAdapter {

	RowAdapter(Context context, ArrayList banks) {
		super(context, android.R.layout.simple_list_item_1, banks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the row; its text is then overwritten with the name,
		// so every item must be a BankInfo or the cast fails.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(android.R.id.text1)).setText(((BankInfo) getItem(position)).getName());
		return row;
	}
}
