/*
 * Live bank search for BankSearchActivity: every change of the query text calls the static
 * filterBanks with the new text and reports the event handled.
 */
package com.braletec.wallet.gui;

import android.support.v7.widget.SearchView;

final class BankSearchQueryListener implements SearchView.OnQueryTextListener {
    private BankSearchActivity activity;

    BankSearchQueryListener(BankSearchActivity bankSearchActivity) {
        this.activity = bankSearchActivity;
    }

    public final boolean onQueryTextChange(String newText) {
        BankSearchActivity.filterBanks(newText);
        return true;
    }

    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's own default handling.
        return false;
    }
}
