/*
 * Starts the bank picker with three banks in JSON. It then checks that a query with no match shows
 * the empty view, and that a name-prefix query narrows the list. Finally, picking a row finishes
 * the activity with that bank's name and IFSC.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.braletec.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankSearchActivityTest {

    @Test
    public void searchedBankIsReturnedWithItsIfsc() {
        // Three banks: two whose names start with S and one that does not, so a query of "s"
        // should keep exactly two.
        Intent intent = new Intent().putExtra("banknames", "[{\"ifsc\":\"SBIN0000001\",\"name\":\"State Bank\"},"
                + "{\"ifsc\":\"HDFC0000001\",\"name\":\"HDFC Bank\"},{\"ifsc\":\"SYNB0000001\",\"name\":\"Syndicate Bank\"}]");
        BankSearchActivity activity = Robolectric.buildActivity(BankSearchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "xyz" starts no name, so the empty message shows and the list is hidden.
        search.setQuery("xyz", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Names match from their start only.
        search.setQuery("s", false);
        // "s" matches "State Bank" and "Syndicate Bank" despite their capital S, which shows that
        // case is ignored. "HDFC Bank" is dropped.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is counted in the filtered list, so this picks Syndicate Bank, not the third
        // bank of the full list.
        shadowOf(list).performItemClick(1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Syndicate Bank", result.getStringExtra("bankname"));
        assertEquals("SYNB0000001", result.getStringExtra("bankifsc"));
    }
}
