/*
 * Fills contact rows with a name, a number and a photo. Any tap on a row reports that row's
 * position to the adapter's Context, which must implement ItemActionListener.
 */
package com.braletec.wallet.menu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows contact suggestions and tells the context, an ItemActionListener, which row was picked
 */
public final class ItemAdapter extends ArrayAdapter implements View.OnClickListener {

    private int resource;

    public ItemAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        this.resource = resource;
    }

    /**
     * Rows are recycled. The click listener is set only when a view is first inflated, because a
     * reused view keeps it. The tag must be set on every call, because a reused view may now show
     * another position. Items must be ContactItem or the cast throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            convertView.setOnClickListener(this);
        }
        ContactItem item = (ContactItem) getItem(position);
        ((TextView) convertView.findViewById(R.id.contactName)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.contactNumber)).setText(item.getNumber());
        ImageView photo = (ImageView) convertView.findViewById(R.id.contactPhoto);
        if (item.getPhotoUri() != null) {
            // Picasso shows the placeholder until the thumbnail loads.
            Picasso.with(getContext()).load(Uri.parse(item.getPhotoUri())).placeholder(R.drawable.contactphoto).into(photo);
        } else {
            photo.setImageResource(R.drawable.contactphoto);
        }
        // The row's position travels in its tag to onClick
        convertView.setTag(position);
        return convertView;
    }

    /**
     * This throws ClassCastException if the Context does not implement ItemActionListener.
     */
    @Override
    public void onClick(View view) {
        ((ItemActionListener) getContext()).onItemSelected((Integer) view.getTag());
    }
}
