package com.braletec.wallet.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.wallet.menu.Message;

import java.util.ArrayList;

/**
 * Fills in the message data in the corresponding textboxes
 * 
 */
final class MessagesAdapter extends ArrayAdapter {

	/**
	 * Constructs the adapter to fill in messages into UI component
	 * 
	 * @param context The launching activity
	 * @param messages The array list containing messages
	 */
	public MessagesAdapter(Context context, ArrayList messages) {
		super(context, R.layout.message_item, messages);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
        // Get the data item for this position
		final Message item = (Message) getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final MessageViewHolder viewHolder;
        // Rows are recycled. A new view gets a holder stored in its tag, and a reused view gets
        // its holder back from the tag.
        if (convertView == null) {
           viewHolder = new MessageViewHolder();
           LayoutInflater inflater = LayoutInflater.from(getContext());
           convertView = inflater.inflate(R.layout.message_item, parent, false);
           viewHolder.messageText = (TextView) convertView.findViewById(R.id.messageTxtView);
           viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateTxtView);
           convertView.findViewById(R.id.message_list_item);
           convertView.setTag(viewHolder);
        } 
        else {
           viewHolder = (MessageViewHolder) convertView.getTag();
        }
        // Unread messages are shown in bold
        if(item.getRead().equals("0")){
        	// Reached only when the read flag is exactly "0"; every other value takes the normal
        	// branch. getRead() must not be null here.
        	viewHolder.messageText.setTypeface(viewHolder.messageText.getTypeface(),Typeface.BOLD);
        }
        else{
        	// Normal style must be set explicitly because a recycled row may still be bold from an
        	// earlier unread message.
        	viewHolder.messageText.setTypeface(null,Typeface.NORMAL);
        }
        viewHolder.messageText.setText(item.getMessage());
        viewHolder.dateText.setText(item.getDate());
        return convertView;
	}
}
