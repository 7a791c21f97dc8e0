/*
 * Binds FAQ questions as groups and their answers as children of an ExpandableListView, looking up
 * each answer list in childMap by its question string. Both view methods reuse convertView or
 * inflate a row. They then either set plain text or, when searchText is non-empty, wrap the text
 * in a SpannableString with every case-insensitive occurrence of the query styled bold in the
 * highlight colour. While WalletUtils.isSearching is true, binding a group also expands it, so
 * matching answers show without a tap. A new adapter is built to change the query; searchText is
 * not reassigned here.
 */
package com.braletec.wallet.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braletec.wallet.menu.WalletUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

//Adapter for the expandable FAQ list

public final class FaqListAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by the question strings held in groups; each value must be a List of answer Strings,
     * because every child lookup casts it that way.
     */
    private HashMap childMap;
    private String childText;
    private String groupText;
    /**
     * Question strings in display order; group positions index straight into this list.
     */
    private ArrayList groups;
    private Context context;
    /**
     * Query to highlight; null or empty shows every text unstyled, which is how a collapsed search
     * resets the list.
     */
    private String searchText;


    //constructor

    public FaqListAdapter(ArrayList groups, HashMap childMap, String searchText, Context context) {
        this.groups = groups;
        this.childMap = childMap;
        this.context = context;
        this.searchText = searchText;

    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // A question with no entry in childMap makes get return null, so this method and
        // getChildrenCount throw NullPointerException.
        return ((List) this.childMap.get(groups.get(groupPosition))).get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // All children of one group report the same id, the group position.
        return groupPosition;
    }

    @Override

    //this returns the entire child layout , ie. this is a child view
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,

                                   View convertView, ViewGroup parent) {

        // Reuses the recycled row when the list offers one; the inflated row is returned
        // unattached and the list adds it itself.
        View rowView = convertView;
        if (rowView == null) {

            //initializing the view from layout
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = layoutInflater.inflate(R.layout.layout_listchild_item, null);

        }

        //text view
        TextView textView = (TextView) rowView.findViewById(R.id.expchild_txt);

        //using the child map to retrieve the answers
        final String childText = (String) ((List) this.childMap.get(groups.get(groupPosition))).get(childPosition);

        this.childText = childText;

        //the following thing is setting the color and form for the search key inside the string
        if (searchText != null && !searchText.isEmpty()) {
            // Matching runs on lower-cased copies in the default locale, while spans go on the
            // original text, so its case is kept on screen.
            String temp_string = childText.toLowerCase(Locale.getDefault());
            Spannable spanRange2 = new SpannableString(childText);

            // An empty state set matches every view state, so this one colour applies in any
            // state.
            ColorStateList myList2 = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#FFC4016E")});


            TextAppearanceSpan findText2 = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList2, null);
            if (childText.toLowerCase(Locale.getDefault())
                    .contains(searchText.toLowerCase(Locale.getDefault()))) {
                int findLen = searchText.length();
                int startPos = temp_string.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
                int endPos = startPos + findLen;

                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at
                // either edge.
                spanRange2.setSpan(findText2, startPos, endPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Pattern.quote makes the query a literal, so characters such as '.' or '(' are
                // not read as regex syntax by replaceFirst.
                String afterString = temp_string.replaceFirst(Pattern.quote(searchText.toLowerCase(Locale.getDefault())), "");
                int count = 0;
                while (afterString.contains(searchText.toLowerCase(Locale.getDefault()))) {
                    // Each removed match shifts the rest left by one query length, so count plus
                    // one length maps the index back to the original. Example: for text "a ab ab"
                    // and query "ab", the first match is at 2; afterString "a  ab" has the next
                    // match at 3, so startPos = 0 + 3 + 2 = 5, the second "ab".
                    startPos = count + afterString.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault())) + searchText.length();
                    endPos = startPos + searchText.length();
                    afterString = afterString.replaceFirst(Pattern.quote(searchText.toLowerCase(Locale.getDefault())), "");
                    count = count + searchText.length();

                    if (startPos != -1) {
                        // Each match needs its own span object, because setting a span already on
                        // the Spannable only moves it to the new range.
                        ColorStateList myList3 = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#FFC4016E")});
                        TextAppearanceSpan findText3 = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList3, null);
                        spanRange2.setSpan(findText3, startPos, endPos,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }


                textView.setText(spanRange2);

            } else {
                // A query was given but this answer does not contain it, so plain text is shown.
                textView.setText(childText);
            }

        } else {
            textView.setText(childText);
        }


        return rowView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return ((List) this.childMap.get(this.groups.get(groupPosition))).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override

    //this is group view , i.e.; the question
    public final View getGroupView(int groupPosition, boolean isExpanded,

                                   View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {

            //initialize the view from layout
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = layoutInflater.inflate(R.layout.layout_list_item, null);
        }

        //text view containing the question
        TextView textView = (TextView) rowView.findViewById(R.id.exp_txt);

        //getting the string from the group
        groupText = (String) groups.get(groupPosition);

        //activating the expansion
        ExpandableListView mExpandableListView = (ExpandableListView) parent;

        // The cast above needs the adapter to sit on an ExpandableListView. isSearching is true
        // while the search action is expanded, so every group bound then is opened.
        if (WalletUtils.isSearching) {
            //expand every group while searching
            mExpandableListView.expandGroup(groupPosition);
        }


        //the following thing is setting the color and form for the search key inside the string
        if (searchText != null && !searchText.isEmpty()) {

            //finds questions containing the string and if found move forward
            String temp_string = groupText.toLowerCase(Locale.getDefault());
            Spannable spanRange = new SpannableString(groupText);

            //setting color
            ColorStateList myList = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#FFC4016E")});

            //setting format
            TextAppearanceSpan findText = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList, null);
            if (groupText.toLowerCase(Locale.getDefault())
                    .contains(searchText.toLowerCase(Locale.getDefault()))) {
                int findLen = searchText.length();
                // The same highlighting as in getChildView, applied to the question text.
                int startPos = temp_string.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
                int endPos = startPos + findLen;

                spanRange.setSpan(findText, startPos, endPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                String afterString = temp_string.replaceFirst(Pattern.quote(searchText.toLowerCase(Locale.getDefault())), "");
                int count = 0;
                //if the string search key is present more than once in the string then we have to search all of them
                while (afterString.contains(searchText.toLowerCase(Locale.getDefault()))) {
                    startPos = count + afterString.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault())) + searchText.length();
                    endPos = startPos + searchText.length();
                    afterString = afterString.replaceFirst(Pattern.quote(searchText.toLowerCase(Locale.getDefault())), "");
                    count = count + searchText.length();

                    if (startPos != -1) {
                        ColorStateList myList2 = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#FFC4016E")});
                        TextAppearanceSpan findText2 = new TextAppearanceSpan(null, Typeface.BOLD, -1, myList2, null);
                        spanRange.setSpan(findText2, startPos, endPos,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }


                textView.setText(spanRange);

            } else {
                textView.setText(groupText);
            }

        } else {
            textView.setText(groupText);
        }

        return rowView;
    }

    @Override
    public final boolean hasStableIds() {
        // False tells the list that ids may change when the data changes.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows are not selectable; only the question rows toggle expansion.
        return false;
    }
}
