/*
 * Tests the contact picker. A fake contacts provider registered under the ContactsContract
 * authority always answers with three phone rows. Typing into numberField filters them into
 * suggestions shown in a popup, and picking one fills the number and the name. The proceed button
 * checks the number and returns "ContactName" and "ContactNum" in the result intent, or shows a
 * toast when the number fails its check.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.braletec.wallet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhSuggestionTest {

    /** Stands in for the device's contacts provider: three phone rows */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI});
            c.addRow(new Object[]{"Ravi", "98765 43210", null});
            // The spaces, the +91 prefix, the parentheses and the dashes test normalisation: the
            // tests expect this row to come back as 9845012345.
            c.addRow(new Object[]{"Rahul", "+91 (984) 501-2345", null});
            c.addRow(new Object[]{"Anita", "9123456789", null});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PhSuggestion activity;

    @Before
    public void setUp() throws Exception {
        Gate.open();
        // Registering under ContactsContract.AUTHORITY routes the activity's contact queries to
        // this provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(PhSuggestion.class, new Intent()).setup().get();
    }

    @Test
    public void pickedContactIsReturned() {
        // "ra" matches Ravi and Rahul; Anita contains no "ra".
        activity.numberField.setText("ra");
        assertEquals(2, activity.suggestions.size());
        assertTrue(activity.popupWindow.isShowing());
        ListView rows = (ListView) activity.popupWindow.getContentView().findViewById(R.id.listView);
        // populateItems lays out the rows so getChildAt returns real views.
        shadowOf(rows).populateItems();
        // Child 1 is Rahul, following the provider's row order.
        rows.getChildAt(1).performClick();
        assertEquals("9845012345", activity.numberField.getText().toString());
        assertEquals("Rahul", activity.selectedText.getText().toString());

        activity.findViewById(R.id.btnproc).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Rahul", result.getStringExtra("ContactName"));
        assertEquals("9845012345", result.getStringExtra("ContactNum"));
    }

    @Test
    public void numbersAreFilteredAndChecked() {
        // "987" occurs only in Ravi's "98765 43210".
        activity.numberField.setText("987");
        assertEquals(1, activity.suggestions.size());
        // Letters get the general message, five digits are too short, and a ten-digit number
        // starting with 6 is refused as well.
        activity.numberField.setText("abc");
        activity.findViewById(R.id.btnproc).performClick();
        assertEquals("Enter valid details", ShadowToast.getTextOfLatestToast());
        activity.numberField.setText("98765");
        activity.findViewById(R.id.btnproc).performClick();
        assertEquals("Enter the valid mobile number", ShadowToast.getTextOfLatestToast());
        activity.numberField.setText("6876543210");
        activity.findViewById(R.id.btnproc).performClick();
        assertEquals("Enter the valid mobile number", ShadowToast.getTextOfLatestToast());

        // A typed number is returned without a name.
        activity.numberField.setText("9000000001");
        activity.findViewById(R.id.btnproc).performClick();
        // Without a picked contact the name comes back empty.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("ContactName"));
        assertEquals("9000000001", shadowOf(activity).getResultIntent().getStringExtra("ContactNum"));
    }
}
