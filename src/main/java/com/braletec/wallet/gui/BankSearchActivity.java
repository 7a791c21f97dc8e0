/*
 * Shows a searchable list of banks passed in as a JSON array under the "banknames" extra, each
 * entry carrying "ifsc" and "name". Two lists are kept: allBanks holds every parsed entry, and
 * shownBanks is the one bound to the adapter. Filtering rewrites shownBanks in place and then
 * notifies the adapter. The list view, adapter and no-result view are static so the static
 * filterBanks can reach them, which means it only works after onCreate has set them.
 */
package com.braletec.wallet.gui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankSearchActivity extends AppCompatActivity {

    /**
     * The full, unfiltered bank list, filled once in onCreate and only read afterwards by
     * filterBanks.
     */
    static ArrayList allBanks;
    Toolbar toolbar;
    static ListView listView;
    private static RowAdapter adapter;
    /**
     * The adapter's backing list; its contents change but the instance must stay the same, or the
     * adapter would stop seeing updates.
     */
    private static ArrayList shownBanks;
    private static TextView noResultView;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_search);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);      // to hide title from appbar
            }

            listView = (ListView) findViewById(R.id.listview);
            noResultView = (TextView) findViewById(R.id.no_result);

            allBanks = new ArrayList<>();
            shownBanks = new ArrayList<>();

            Intent intent = getIntent();
            String banksJson = intent.getStringExtra("banknames");
            // A missing or malformed extra throws here, and since the adapter is set only after
            // parsing, the list then stays without an adapter.
            JSONArray bankNames = new JSONArray(banksJson);

            for (int i = 0; i < bankNames.length(); i++) {
                JSONObject object = bankNames.getJSONObject(i);
                String ifsc = object.getString("ifsc");
                String name = object.getString("name");

                shownBanks.add(new BankInfo(ifsc, name));
            }

            // Copied after parsing so both lists start with the same entries.
            allBanks.addAll(shownBanks);
            adapter = new RowAdapter(this, shownBanks);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new BankItemClickListener(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                new BankSearchExpandListener(this));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);    // Do not iconify the widget; expand it by default

        searchView.setOnQueryTextListener(new BankSearchQueryListener(this));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Case-insensitive prefix match on bank name in the default locale: with banks "Axis" and
     * "Andhra", the query "an" keeps only "Andhra", and an empty query restores every bank. The
     * list is made visible first, and the no-result text replaces it only when a non-empty query
     * matches nothing.
     */
    public static void filterBanks(String search) {
        listView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        String lowerQuery = search.toLowerCase(Locale.getDefault());
        // Cleared and refilled rather than replaced, so the adapter keeps pointing at the same
        // list instance.
        shownBanks.clear();
        if (lowerQuery.length() == 0) {
            shownBanks.addAll(allBanks);
        } else {
            for (int i = 0; i < allBanks.size(); i++) {
                String name = ((BankInfo) allBanks.get(i)).getName();
                if (name.toLowerCase(Locale.getDefault()).startsWith(lowerQuery)) {
                    shownBanks.add(allBanks.get(i));
                }
            }
            if (shownBanks.isEmpty()) {
                listView.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
            }

        }
        adapter.notifyDataSetChanged();
    }
}
