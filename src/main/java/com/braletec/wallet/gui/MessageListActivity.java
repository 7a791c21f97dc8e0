/*
 * Lists locally stored records by tag, reading them from a MessageDb that onCreate installs in the
 * static WalletUtils.paymentListener. The list field messages is the same list the main adapter
 * wraps. loadMessages refills it on every onResume, so changes made on other screens show on
 * return. Tapping a record opens MessagesActivity for its tag, and a long press can lead to
 * confirmDelete. Searching swaps in a SearchResultAdapter built from searchLocalRecords, and
 * refresh puts the main adapter back.
 */
package com.braletec.wallet.gui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.wallet.menu.LocalRecord;
import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.WalletUtils;

import java.util.ArrayList;

public class MessageListActivity extends AppCompatActivity {
ListView messageList;
MessageListAdapter adapter;
RelativeLayout emptyView;
TextView errorText;
TextView clearSearchView;
Toolbar toolbar;
private MenuItem searchItem;
private ArrayList messages;
private SearchView searchView;

    /**
     * The search view is collapsed and the clear-search link hidden in every case. The main
     * adapter is restored only when messages is non-empty, so with no records the list and
     * emptyView stay as they were.
     */
    final void refresh() {

        MenuItemCompat.collapseActionView(searchItem);
        clearSearchView.setVisibility(View.GONE);
        if (this.messages.size() != 0) {
            emptyView.setVisibility(View.GONE);
            messageList.setAdapter(adapter);
            messageList.setClickable(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The item is read from the main adapter, so position must refer to the unfiltered list. Its
     * tag becomes the "tag" extra that MessagesActivity reads.
     */
    static void openMessages(MessageListActivity activity, int position) {
        Intent intent = new Intent(activity, MessagesActivity.class);
        intent.putExtra("tag", ((LocalRecord) activity.adapter.getItem(position)).getTag());
        activity.startActivity(intent);
    }

    final void showError(String error){
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        // Each call posts its own HideInboxErrorRunnable, which runs five seconds later.
        errorText.postDelayed(new HideInboxErrorRunnable(this), 5000L);
    }
    /**
     * The list is cleared and refilled rather than replaced, because the adapter holds this same
     * list and sees the new contents after notifyDataSetChanged.
     */
    final void loadMessages() {
        this.messages.clear();
        ArrayList<LocalRecord> result = WalletUtils.paymentListener.getLocalRecords();
        // An empty result shows emptyView, and the now-empty list is still passed to the adapter
        // below.
        if (result.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            for (LocalRecord m : result) {

                this.messages.add(m);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The tag is read before the dialog is built, and both the tag and the position go to
     * DeleteTagClickListener. The first dialog failure sets errorReported and throws a 20022
     * exception. Later failures rethrow the original error. rethrow lets that checked Exception
     * leave a method with no throws clause.
     */
    static void confirmDelete(MessageListActivity activity, int position) {
        try {
            String tag = ((LocalRecord) activity.adapter.getItem(position)).getTag();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Delete all " + tag + " messages?")
                        .setPositiveButton("Ok", new DeleteTagClickListener(activity, tag, position))
                        .setNegativeButton("Cancel", new CancelDeleteListener(activity));
                builder.create().show();
                return;
            } catch (Exception e) {
                if (WalletUtils.errorReported) {
                    throw e;
                }
                WalletUtils.errorReported = true;
                throw new Exception("20022:Unable to show confirmation.Please restart the application and try again.");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * An empty query falls back to refresh. A non-empty query installs a fresh result adapter,
     * makes the list non-clickable and shows the clear-search link. emptyView appears when nothing
     * matches. A null query or a database error lands in the catch and shows 50007.
     */
    static void filterRecords(MessageListActivity activity, String query) {
        try {
            if (query.length() != 0) {
                ArrayList result = WalletUtils.paymentListener.searchLocalRecords(query);
                SearchResultAdapter resultAdapter = new SearchResultAdapter(activity, activity, result);
                activity.messageList.setAdapter(resultAdapter);
                activity.messageList.setClickable(false);
                activity.clearSearchView.setVisibility(View.VISIBLE);
                if (result.size() != 0) {
                    activity.emptyView.setVisibility(View.GONE);
                } else {
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                activity.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showError("50007: Unable to get values.Please restart the application and try again.");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
                this.setContentView(R.layout.messagelistmain);
                this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
                this.setSupportActionBar(this.toolbar);
                if (this.getSupportActionBar() != null) {
                    this.getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
                this.errorText = (TextView) findViewById(R.id.errorView);

               // paymentListener is a static field, so this MessageDb replaces whatever instance
               // another screen set before.
               WalletUtils.paymentListener  = new MessageDb(this);

                try {
                    clearSearchView = (TextView) findViewById(R.id.clearSearch);

                    clearSearchView.setOnClickListener(new MessageRefreshClickListener(this));
                    emptyView = (RelativeLayout) findViewById(R.id.emptyview);

                    messageList = (ListView) findViewById(R.id.list);
                    // messages and adapter are created only here. If the inner try fails before
                    // this point, messages stays null, and the loadMessages call in onResume
                    // throws and shows 50008.
                    messages = new ArrayList();

                    adapter = new MessageListAdapter(this, this, messages);
                    // Assign adapter to ListView
                    messageList.setAdapter(adapter);
                    messageList.setOnItemClickListener(new MessageItemClickListener(this));
                    messageList.setOnItemLongClickListener(new MessageItemLongClickListener(this));
                    messageList.setTextFilterEnabled(true);
                } catch (Exception e) {
                    showError("50002: Please try again");
                }
            } catch (Exception e) {
                showError("50001: Something went wrong. Please try again");
            }
        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager)
        getSystemService(Context.SEARCH_SERVICE);
        // searchItem is kept so that refresh can collapse the search view later.
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // SearchExpandListener and SearchQueryListener receive this activity, so they can call
        // back into refresh and filterRecords.
        MenuItemCompat.setOnActionExpandListener(searchItem, new SearchExpandListener(this)) ;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        SearchQueryListener queryListener = new SearchQueryListener(this);
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Records are reloaded on every resume, including the first one after onCreate.
            loadMessages();
        } catch (Exception err) {
            showError("50008: Unable to get values." +
                    "Please restart the application and try again.");
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, so the compiler accepts the throw.
        // The cast does nothing at run time, so the original exception is thrown unchanged. The
        // RuntimeException return type exists only so callers can write "throw rethrow(...)".
        throw (T) thrown;
    }

}
