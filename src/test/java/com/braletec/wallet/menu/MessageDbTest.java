package com.braletec.wallet.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageDbTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void slotsAreAddedThenReplacedAndSeenByEveryInstance() {
        MessageDb sms = new MessageDb(context);
        MessageDb web = new MessageDb(context);
        assertNull(web.getCommentById(4));
        sms.updateComment("9876543210", 4);
        sms.updateComment("http://update", 8);
        assertEquals("9876543210", web.getCommentById(4));
        web.updateComment("9123456789", 4);
        assertEquals("9123456789", sms.getCommentById(4));
        assertEquals("http://update", sms.getCommentById(8));

        // Logout: staged values reach the file only on commit.
        for (int i = 0; i <= 8; i++) {
            web.putValue("", i);
        }
        assertEquals("9123456789", sms.getCommentById(4));
        web.commit();
        assertEquals("", sms.getCommentById(4));
        assertEquals("", sms.getCommentById(8));
    }

    @Test
    public void messagesByTagSortUnreadAndDelete() {
        MessageDb db = new MessageDb(context);
        db.insertMessage(1, "BANK", "beta", 1000L, "0", "c");
        db.insertMessage(2, "BANK", "alpha", 3000L, "0", "c");
        db.insertMessage(3, "OFFER", "gamma", 2000L, "1", "c");
        MessageDb other = new MessageDb(context);
        assertTrue(other.hasReference(2));
        assertFalse(other.hasReference(9));
        assertTrue(other.hasTag("OFFER"));
        assertEquals(2, other.countUnread());

        ArrayList<Message> byDate = other.getMessagesByTag(0, "BANK", "date DESC");
        assertEquals("alpha", byDate.get(0).getMessage());
        assertEquals("beta", other.getMessagesByTag(0, "BANK", "message DESC").get(0).getMessage());

        ArrayList<LocalRecord> tags = other.getLocalRecords();
        assertEquals(2, tags.size());
        assertEquals("BANK", tags.get(0).getTag());
        assertEquals(2, tags.get(0).getUnread());

        assertTrue(other.markReadById(Integer.parseInt(other.findIdByReference(2))));
        assertEquals(1, other.countUnread());
        assertEquals(1, other.searchLocalRecords("GAM").size());

        assertEquals(1, other.delete("referenceno", "1"));
        assertEquals(0, other.delete("referenceno", "1"));
        assertEquals(1, db.getMessagesByTag(0, "BANK", null).size());
    }
}
