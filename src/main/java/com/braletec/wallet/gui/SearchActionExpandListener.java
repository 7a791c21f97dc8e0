package com.braletec.wallet.gui;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.braletec.wallet.menu.WalletUtils;

final class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {

    private FAQListActivity parent;

    SearchActionExpandListener(FAQListActivity parent) {
        this.parent = parent;
    }

    @Override

    //collapses after the search has been completed
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        parent.toolbar.setBackgroundColor(parent.getResources().getColor(R.color.colorPrimary));
        // Leaving search stops auto-expansion and rebuilds the adapter with no search text, which
        // removes all highlights.
        WalletUtils.isSearching = false;
        parent.adapter = new FaqListAdapter(parent.questionList, parent.answersByQuestion, null, parent);
        parent.expandableListView.setAdapter(parent.adapter);
        return true;  // Return true to collapse action view
    }

    @Override

    //expands the view when searching for questions
    public final boolean onMenuItemActionExpand(MenuItem item) {
        parent.toolbar.setBackgroundColor(parent.getResources().getColor(R.color.colorPrimary));
        // Makes getGroupView expand every group until search is collapsed.
        WalletUtils.isSearching = true;
        return true;  // Return true to expand action view
    }
}
