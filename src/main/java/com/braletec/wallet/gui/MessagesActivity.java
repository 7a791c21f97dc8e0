/*
 * Shows the messages for one tag from MessageDb, with sorting, in-memory text search, deletion of
 * single messages, and a popup for a message named by a reference. readIntent takes the tag and an
 * optional ref and message from the intent, or from a rebuilt intent after recreation, and sets
 * hasRef when a ref is present. loadMessages refills the list that adapter wraps. When hasRef is
 * set, it also finds the referenced message, marks it read in the database and in the list, and
 * shows its text in a dialog. Going back marks the whole tag read. The current search query is
 * reapplied after each re-sort.
 */
package com.braletec.wallet.gui;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.wallet.menu.Message;
import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.WalletUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MessagesActivity extends AppCompatActivity {
    private String tag;
    TextView errorText;
    private TextView clearSearchView;
    private ListView messageList;
    Toolbar toolbar;
    private RelativeLayout emptyView;
    private MenuItem searchItem;
    private SearchView searchView;


    MessagesAdapter adapter;
    private ArrayList messages;
    private String ref;
    private String refMessage;
    /**
     * Holds the last search text so that sortMessages can reapply it after reloading the list.
     */
    String query = "";
    private boolean hasRef = false;
    private Intent intent;
    private int selectedIndex;

    /**
     * query is always cleared, but the main adapter comes back only when messages is non-empty.
     * With no messages the list, emptyView and clear link keep their state.
     */
    final void resetSearch() {
        MenuItemCompat.collapseActionView(searchItem);
        query ="";
        if (this.messages.size() != 0) {
            emptyView.setVisibility(View.GONE);
            messageList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            clearSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * Codes 1 to 4 pick a sort string that is passed through to getMessagesByTag. An unknown code
     * skips the reload. filterMessages(query) then runs in every case and, with an empty query,
     * resets the search view. Errors from either step show 60004.
     */
    private void sortMessages(int id) {
        try{
            switch(id){
                case 1://Date ascending
                    loadMessages("date");
                    break;
                case 2://Date descending
                    loadMessages("date DESC");
                    break;
                case 3://Message ascending
                    loadMessages("message");
                    break;
                case 4://Message descending
                    loadMessages("message DESC");
                    break;
            }
            filterMessages(query);
        }
        catch(Exception exc){
            exc.printStackTrace();
            showError("60004: Something went wrong. Please try again.");
        }
    }

    /**
     * tag and ref start as "" so onSaveInstanceState can test ref's length when there is no "ref"
     * extra. tag can still end up null if the extra is absent. The extras are removed after
     * reading, so the intent no longer carries them, and these fields hold the only copy.
     */
    private void readIntent(Intent i) {
        this.tag = "";
        this.ref = "";
        this.tag = i.getStringExtra("tag");
        if (i.getStringExtra("ref") != null) {//Is clicked from notification
            hasRef = true;
            this.ref = i.getStringExtra("ref");
            this.refMessage = i.getStringExtra("message");
        }
        i.removeExtra("tag");
        i.removeExtra("ref");
        i.removeExtra("message");
    }

    /**
     * The pattern matches the inbox screen. The first dialog failure sets errorReported and throws
     * a 25925 exception, and later failures rethrow the original error, unchecked through rethrow.
     */
    static void confirmDelete(MessagesActivity activity, int position) {
        try {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Delete?").setPositiveButton("Ok", new MessageDeleteListener(activity, position))
                        .setNegativeButton("Cancel", new DialogCancelListener(activity));
                builder.create().show();
                return;
            } catch (Exception e) {
                if (WalletUtils.errorReported) {
                    throw e;
                }
                WalletUtils.errorReported = true;
                throw new Exception("25925:Unable to show confirmation.Please restart the application and try again.");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    final void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        errorText.postDelayed(new HideMessagesErrorRunnable(this), 5000L);
    }

    /**
     * The search runs in memory over the already-loaded messages, not the database, and ignores
     * case. For example, "PAY" matches "payment received". A new adapter is built for the results,
     * which leaves the main adapter intact for resetSearch. A message with null text throws and
     * shows 60005.
     */
    final void filterMessages(String query) {
        try{
            if (query.length() != 0) {
		            ArrayList basket = new ArrayList();
                ArrayList<Message> msg = this.messages;
		            for(Message message:msg) {
		                if (message.getMessage().toLowerCase().contains(query.toLowerCase())) {
		                    basket.add(message);
		                }
		            }
                    MessagesAdapter resultAdapter = new MessagesAdapter(this, basket);
                    messageList.setAdapter(resultAdapter);
                    clearSearchView.setVisibility(View.VISIBLE);
                    if (basket.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
              } else {
                    resetSearch();
              }
        }catch(Exception exc){
            exc.printStackTrace();
            showError("60005: Something went wrong. Please try again.");
        }
    }

    /**
     * The list is cleared and refilled in place because adapter wraps this same list. A null sort,
     * as passed by onNewIntent, goes to getMessagesByTag unchanged.
     */
    final void loadMessages(String sort) {
        this.messages.clear();//clear existing messages

        ArrayList<Message> result = WalletUtils.paymentListener.getMessagesByTag(0, tag, sort);
        if (result.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);

        } else {
            this.emptyView.setVisibility(View.GONE);
            // i counts only while hasRef is set, so it equals the position in result and in
            // adapter. If several messages share the reference, the last one wins. If none does,
            // selectedIndex stays -1 and getItem throws to the caller's catch.
            int i = 0;
            selectedIndex = -1;
            // Every message is added whether or not it matches, so the list keeps the query's full
            // order.
            for (Message m : result) {
                if (hasRef) {
                    if (m.getReferenceNo().equals(ref)) {
                        selectedIndex = i;
                    }
                    i++;
                }
                this.messages.add(m);
            }
            if (hasRef) {
                // hasRef is cleared before the lookups, so the popup is attempted at most once per
                // readIntent even if a later step throws.
                hasRef = false;
                // ref must be numeric. A non-numeric ref, or an id that is not an int, throws
                // NumberFormatException to the caller's catch.
                String id = WalletUtils.paymentListener.findIdByReference(Long.parseLong(ref));//reference no
                int idInt = Integer.parseInt(id);
                if (WalletUtils.paymentListener.markReadById(idInt)) {
                    // adapter wraps messages, so selectedIndex, a position in result, is also a
                    // valid adapter position. The row is updated in place so it shows as read
                    // without a reload.
                    Message msg = (Message) adapter.getItem(selectedIndex);
                    msg.setRead("1");
                    adapter.notifyDataSetChanged();
                }
                // The popup text comes from the loaded list item, not from the "message" extra
                // stored in refMessage.
                String message = ((Message) adapter.getItem(selectedIndex)).getMessage();

                final Dialog dl = new Dialog(this, R.style.CustomDialog1);
                dl.setContentView(R.layout.popup);
                ((TextView) dl.findViewById(R.id.txtpopup)).setText(message);
                Button btnClose = (Button) dl.findViewById(R.id.btnpopup);
                // The listener receives the dialog so it can dismiss it.
                btnClose.setOnClickListener(new DialogDismissListener(this, dl));

                dl.show();
            }

        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // super.onBackPressed runs first, and the tag is then marked read. An exception from
            // either step shows 60008.
            WalletUtils.paymentListener.markReadByTag(tag);
            finish();
        } catch (Exception err) {
            showError("60008: Something went wrong. Please try again.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.messages);
            this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
            this.setSupportActionBar(this.toolbar);
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            this.errorText = (TextView) findViewById(R.id.errorView);
            // This replaces the static paymentListener, so later calls here and on other screens
            // use a MessageDb bound to this activity.
            WalletUtils.paymentListener = new MessageDb(this);


            // After recreation, the saved values are packed into a new Intent so that readIntent
            // can handle both cases the same way.
            if (savedInstanceState != null) {
                this.intent = new Intent();
                intent.putExtra("tag", savedInstanceState.getString("tag"));
                if (savedInstanceState.getString("ref") != null) {
                    intent.putExtra("ref", savedInstanceState.getString("ref"));
                    intent.putExtra("message", savedInstanceState.getString("message"));
                }
            } else {
                this.intent = getIntent();
            }
            readIntent(this.intent);
            try {

                Calendar c = Calendar.getInstance();
                String date = c.get(Calendar.DATE) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);
                // isFinished, set from hasTag, decides whether to query at all. If false, only
                // emptyView is shown and the list stays empty.
                WalletUtils.isFinished = WalletUtils.paymentListener.hasTag(this.tag);
                clearSearchView = (TextView) findViewById(R.id.clearSearch);
                emptyView = (RelativeLayout) findViewById(R.id.emptyview);
                messageList = (ListView) findViewById(R.id.list);
                clearSearchView.setOnClickListener(new MessagesRefreshClickListener(this));
                this.messages = new ArrayList();
                this.adapter = new MessagesAdapter(this, this.messages);
                // Assign this adapter to ListView
                messageList.setAdapter(this.adapter);

				            messageList.setOnItemLongClickListener(new MessagesItemLongClickListener(this));
				            if(WalletUtils.isFinished) {
                        // The first load sorts newest first. This call is also where a referenced
                        // message from the intent gets its popup.
                        loadMessages("date DESC");
				            }
				            else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

			      } catch (Exception e) {
                showError("60003: Something went wrong. Please try again.");
            }
        } catch (Exception e) {
            showError("60001: Something went wrong. Please try again.");

        }
    }

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		    // Inflate the options menu from XML
		    MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_searchsort, menu);

		    // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager)
        getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MessagesSearchExpandListener(this)) ;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new MessagesQueryListener(this));
        return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  protected void onDestroy() {
		    super.onDestroy();
	  }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // The new intent replaces the stored one, so its tag and ref are read. A ref causes
            // the popup during the reload below, which runs with no sort string.
            this.setIntent(intent);
            readIntent(intent);
            loadMessages(null);
        } catch (Exception exc) {
            showError("60009: Something went wrong. Please try again.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle [Sort] item selection
        boolean retVal = true;
        // Each menu item maps to one of the sortMessages codes. Other items go to the superclass,
        // whose return value is passed back.
        switch(item.getItemId()){
            case R.id.menuSortAZAsc://Alphabets
                sortMessages(3); break;
            case R.id.menuSortAZDesc://Alphabet Descending
                sortMessages(4); break;
            case R.id.menuSortDateAsc://Date ascending
                sortMessages(1); break;
            case R.id.menuSortDateDesc://Date Descending
                sortMessages(2); break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;

    }

    protected void onSaveInstanceState(Bundle savedState) {
        // Copies the extras readIntent took from this.intent into the saved state for onCreate to
        // read back.
        savedState.putString("tag", this.tag);
        // ref keeps its value after the popup has been shown. So after recreation readIntent sets
        // hasRef again, and the popup runs again if the tag still has messages.
        if (this.ref.length() != 0) {
            savedState.putString("ref", this.ref);
            savedState.putString("message", this.refMessage);
        }
        super.onSaveInstanceState(savedState);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so this compiles without a throws
        // clause. The cast does nothing at run time, and the original exception is thrown
        // unchanged.
        throw (T) thrown;
    }

}
