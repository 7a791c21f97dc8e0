/*
 * Tests the inbox screen, which shows one row per message tag. setUp writes three messages under
 * two tags through MessageDb, starts the activity, and drains the main looper so the list is
 * filled. Each test reads rows by inflating adapter views directly, then exercises opening a tag,
 * long-press deletion of a whole tag, and the search with its clear-search link.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.MessageDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private MessageListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Two BANK messages and one OFFER message get rising times of 1000, 2000 and 3000, and the
        // tests expect OFFER (the latest time) above BANK.
        MessageDb db = new MessageDb(RuntimeEnvironment.getApplication());
        db.insertMessage(1, "BANK", "Paid 5 to shop", 1000L, "0", "c");
        db.insertMessage(2, "BANK", "Paid 6 to cafe", 2000L, "1", "c");
        db.insertMessage(3, "OFFER", "Cashback 10", 3000L, "0", "c");
        activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // The list is filled by work posted to the main looper, so idle runs that work before the
        // ListView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.list);
    }

    private String rowText(int position) {
        // Passing a null convertView inflates a fresh row, so its text can be read without laying
        // out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.messageTxtView)).getText().toString();
    }

    @Test
    public void tagRowsOpenTheirMessages() {
        // The three messages fold into two rows, one per tag.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("OFFER", rowText(0));
        assertEquals("BANK", rowText(1));
        // Position 1 is the BANK row, and the started intent names that tag in its "tag" extra.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BANK", next.getStringExtra("tag"));
    }

    @Test
    public void longPressDeletesAllMessagesOfTheTag() {
        // The listener is called directly with a null view; position 0 is the OFFER row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes through posted work, so the looper is drained before the toast and
        // the list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Messages Deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("BANK", rowText(0));
        // hasTag proves the OFFER rows left the database, not only the list.
        assertTrue(!new MessageDb(activity).hasTag("OFFER"));
    }

    @Test
    public void searchListsMatchingMessagesUntilEnded() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        SearchView search = (SearchView) item.getActionView();
        TextView clear = (TextView) activity.findViewById(R.id.clearSearch);

        // Ended by deleting the text, then by closing the search: the results stay until cleared.
        item.expandActionView();
        // "paid" matches both BANK texts ("Paid ...") despite the case, and the 2000 message "Paid
        // 6 to cafe" comes first.
        search.setQuery("paid", false);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Paid 6 to cafe", rowText(0));
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Emptying the query leaves the results and the clear link in place; only the link
        // restores the tag list.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, clear.getVisibility());
        item.collapseActionView();
        assertFalse(item.isActionViewExpanded());
        clear.performClick();
        assertEquals("OFFER", rowText(0));

        // Ended by the clear-search link while the search is open.
        item.expandActionView();
        search.setQuery("nothing", false);
        // A query with no match shows the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview).getVisibility());
        // The link also collapses the open search and hides itself and the empty view, bringing
        // back the two tag rows.
        clear.performClick();
        assertFalse(item.isActionViewExpanded());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyview).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("OFFER", rowText(0));
    }
}
