/*
 * Tests the screen that lists the messages of one tag. setUp writes three BANK messages and one
 * OFFER message through MessageDb, and each test opens the screen with an intent that names the
 * tag and, when it comes from a notification, that message's ref and text. order() joins the row
 * texts, so one assertion checks both the filtering and the order. The tests cover the
 * notification popup, read marking, recreation, sorting, search and deleting one message.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /**
     * Kept so the tests can check unread counts and stored references after the screen acts on
     * them.
     */
    private MessageDb db;
    private MessagesActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        db = new MessageDb(RuntimeEnvironment.getApplication());
        // The times rise beta, alpha, gamma, so date order differs from A-Z order.
        db.insertMessage(11, "BANK", "beta", 1000L, "0", "c");
        db.insertMessage(12, "BANK", "alpha", 2000L, "0", "c");
        db.insertMessage(13, "BANK", "gamma", 3000L, "0", "c");
        db.insertMessage(14, "OFFER", "other", 4000L, "0", "c");
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        // The list loads through posted work; idle fills it before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.list);
    }

    private TextView row(int position) {
        // Inflates a fresh row from the adapter instead of reading a laid-out child.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.messageTxtView);
    }

    private String order() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(row(i).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void openedFromNotificationShowsAndMarksTheMessage() {
        // The ref and message extras match the intent MyGcmListenerServiceTest reads from a
        // single-message notification.
        open(new Intent().putExtra("tag", "BANK").putExtra("ref", "12").putExtra("message", "alpha"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("alpha", ((TextView) popup.findViewById(R.id.txtpopup)).getText().toString());
        popup.findViewById(R.id.btnpopup).performClick();
        assertFalse(popup.isShowing());

        // The default order is newest first: gamma (3000), alpha (2000), beta (1000).
        assertEquals("gamma alpha beta", order());
        assertEquals(Typeface.BOLD, row(0).getTypeface().getStyle() & Typeface.BOLD);
        // A row that was never styled may have a null typeface, which is counted here as not bold.
        assertEquals(0, row(1).getTypeface() == null ? 0 : row(1).getTypeface().getStyle() & Typeface.BOLD);
        // Four messages were stored and opening alpha marked it read, leaving 3 unread.
        assertEquals(3, db.countUnread());

        // Leaving with Back marks the whole tag read.
        activity.onBackPressed();
        // Back marks the other two BANK messages read, so only OFFER's message stays unread.
        assertEquals(1, db.countUnread());
    }

    @Test
    public void recreatedScreenKeepsItsTagAndNotification() {
        ActivityController<MessagesActivity> screen = Robolectric.buildActivity(MessagesActivity.class,
                new Intent().putExtra("tag", "BANK").putExtra("ref", "12").putExtra("message", "alpha")).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        // recreate rebuilds the screen from the same intent, so the list and a new popup for alpha
        // come back.
        activity = screen.recreate().get();
        list = (ListView) activity.findViewById(R.id.list);
        assertEquals("gamma alpha beta", order());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotSame(first, popup);
        assertEquals("alpha", ((TextView) popup.findViewById(R.id.txtpopup)).getText().toString());
    }

    @Test
    public void sortSearchAndDelete() {
        open(new Intent().putExtra("tag", "BANK"));
        // clickMenuItem goes through the activity's options-menu handler.
        shadowOf(activity).clickMenuItem(R.id.menuSortAZAsc);
        assertEquals("alpha beta gamma", order());
        shadowOf(activity).clickMenuItem(R.id.menuSortDateAsc);
        // Date ascending: beta 1000, alpha 2000, gamma 3000.
        assertEquals("beta alpha gamma", order());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "et" appears only in "beta".
        search.setQuery("et", false);
        assertEquals("beta", order());
        // The search survives a re-sort.
        shadowOf(activity).clickMenuItem(R.id.menuSortAZDesc);
        assertEquals("beta", order());

        // The long-pressed search result is the message deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Message Deleted.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.clearSearch).performClick();
        // Once the search is cleared, gamma and alpha remain, gamma first.
        assertEquals("gamma alpha", order());
        assertFalse(db.hasReference(11));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyview).getVisibility());
    }
}
