/*
 * Feeds the inbox search results to a list, one message_item row per Message, recycling row views
 * through a MessageViewHolder stored as the view's tag.
 */
package com.braletec.wallet.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.wallet.menu.Message;

import java.util.ArrayList;

/**
 * Shows the messages found by the inbox search, each with its tag and date
 */
final class SearchResultAdapter extends ArrayAdapter {

	SearchResultAdapter(Context context, MessageListActivity activity, ArrayList results) {
		super(context, R.layout.message_item, results);
	}

	/** Result rows are not clickable, as MessageListActivity.filterRecords says. */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message item = (Message) getItem(position);
		MessageViewHolder viewHolder;
		// A new row is inflated and its two text views looked up once; recycled rows get them back
		// from the tag, so findViewById is not repeated on every scroll.
		if (convertView == null) {
			viewHolder = new MessageViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_item, parent, false);
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.messageTxtView);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateTxtView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}
		viewHolder.messageText.setText(item.getMessage());
		// The second line joins the message's tag and date with two spaces between them.
		viewHolder.dateText.setText(item.getTag() + "  " + item.getDate());
		return convertView;
	}
}
