/*
 * Refilters the FAQ questions on every keystroke through FAQListActivity.filterQuestions.
 * Returning false from both callbacks leaves the SearchView's default handling in place.
 */
package com.braletec.wallet.gui;

import android.support.v7.widget.SearchView;

final class FaqSearchQueryListener implements SearchView.OnQueryTextListener {

    private FAQListActivity parent;

    FaqSearchQueryListener(FAQListActivity parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        FAQListActivity.filterQuestions(parent, newText);
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
