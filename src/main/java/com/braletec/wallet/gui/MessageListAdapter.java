/*
 * Adapter behind the inbox list: each item must be a LocalRecord, and each row is a message_item
 * view showing the record's tag and date.
 */
package com.braletec.wallet.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.wallet.menu.LocalRecord;

import java.util.ArrayList;

/**
 * Shows one row a tag: the tag and the date of its latest message
 */
final class MessageListAdapter extends ArrayAdapter {

	/**
	 * The activity argument is not stored; only the context and the records reach ArrayAdapter.
	 */
	MessageListAdapter(Context context, MessageListActivity activity, ArrayList records) {
		super(context, R.layout.message_item, records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalRecord record = (LocalRecord) getItem(position);
		MessageViewHolder viewHolder;
		// Rows are recycled: a new view gets a holder in its tag and a reused view hands its
		// holder back, so findViewById runs only once per view.
		if (convertView == null) {
			viewHolder = new MessageViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_item, parent, false);
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.messageTxtView);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateTxtView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}
		viewHolder.messageText.setText(record.getTag());
		viewHolder.dateText.setText(record.getDate());
		return convertView;
	}
}
