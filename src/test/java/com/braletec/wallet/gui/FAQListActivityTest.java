/*
 * Opens the FAQ screen, which starts with six question groups, and types into its toolbar search.
 * It checks that matches in questions or answers narrow the groups, and that the matching word in
 * a question gets exactly one highlight span. A query with no match hides the list, and an empty
 * query restores all six groups.
 */
package com.braletec.wallet.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braletec.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQListActivityTest {

    @Test
    public void searchNarrowsAndHighlightsQuestions() {
        FAQListActivity activity = Robolectric.buildActivity(FAQListActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.explistview);
        // Six groups are expected before any search.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query is capitalised, but the highlighted text below is "eligible", so matching
        // ignores case.
        search.setQuery("Eligible", false);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        TextView question = (TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.exp_txt);
        Spanned text = (Spanned) question.getText();
        TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        // The span covers only the matched word, not the whole question.
        assertEquals("eligible", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // Answers are searched too.
        search.setQuery("password", false);
        // "password" matches two groups. At least one of them matches through its answer, because
        // answers are searched too.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        search.setQuery("zzz", false);
        // With no match, the list is hidden and the empty message shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result).getVisibility());

        // Clearing the query brings back all six groups and the list.
        search.setQuery("", false);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.getVisibility() == View.VISIBLE);
    }
}
