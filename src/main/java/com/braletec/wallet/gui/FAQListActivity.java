/*
 * Shows a searchable, expandable list of question and answer pairs parsed from a JSON array
 * embedded in onCreate. onCreate fills allQuestions with the full ordered set and questionList
 * with the set on screen, and maps each question in answersByQuestion to a one-element list
 * holding its answer, then binds a FaqListAdapter. filterQuestions rebuilds questionList from
 * allQuestions for a query, swaps in a new adapter, and switches between the list and the
 * no-result view. onCreateOptionsMenu sets up a SearchView and hands this activity to its query
 * and expand listeners.
 */
package com.braletec.wallet.gui;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQListActivity extends AppCompatActivity {
    FaqListAdapter adapter;
    Toolbar toolbar;
    ExpandableListView expandableListView;
    /**
     * Keys are the exact question strings; each value is a List whose element 0 is the answer
     * text, so a repeated question would replace the earlier entry.
     */
    HashMap answersByQuestion;
    private List answers;
    /**
     * allQuestions is never changed after onCreate and keeps the JSON order; questionList is
     * cleared and refilled in place by filterQuestions and is the list the adapter is given.
     */
    ArrayList allQuestions,questionList;
    /**
     * Static, so filterQuestions reads it directly rather than through the activity argument; it
     * holds the view found by the latest onCreate.
     */
    static TextView noResultView;
    private TextView titleView;
    private SearchView searchView;
    private MenuItem searchItem;

    // Filters the shown questions by the query, matching both question and answer text
    static void filterQuestions(FAQListActivity activity, String query) {
        // Visibility is reset first so that a previous query with no match does not leave the list
        // hidden for the next query.
        activity.expandableListView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        // Both query and candidates are lower-cased with the same default locale, so matching
        // ignores case: "BANK" becomes "bank" and matches a question containing "banking".
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        activity.questionList.clear();
        // An empty query restores every question in its original order, and the no-result view
        // stays hidden.
        if (lowerQuery.length() == 0) {
            activity.questionList.addAll(activity.allQuestions);
        } else {
            for (int i = 0; i < activity.allQuestions.size(); i++) {
                String question = ((String) activity.allQuestions.get(i)).toLowerCase(Locale.getDefault());
                // The answer is element 0 of the list stored for the question; the lookup depends
                // on every entry in allQuestions having a map entry, which onCreate sets up.
                String answer = ((String) ((List) activity.answersByQuestion.get(activity.allQuestions.get(i))).get(0))
                        .toLowerCase(Locale.getDefault());
                if (question.contains(lowerQuery) || answer.contains(lowerQuery)) {
                    activity.questionList.add(activity.allQuestions.get(i));
                }
            }
            // Only reachable for a non-empty query, so the empty-result view appears only when a
            // real search matches nothing.
            if (activity.questionList.isEmpty()) {
                activity.expandableListView.setVisibility(View.GONE);
                noResultView.setVisibility(View.VISIBLE);
            }
        }
        // A new adapter is built on each call and given the lower-cased query; onCreate passes
        // null here instead.
        activity.adapter = new FaqListAdapter(activity.questionList, activity.answersByQuestion, lowerQuery, activity);
        activity.expandableListView.setAdapter(activity.adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the embedded JSON fails to parse, the exception is only printed; the lists stay empty
        // and no adapter is set.
        try{
            setContentView(R.layout.activity_explist_view);
            questionList = new ArrayList();
            allQuestions = new ArrayList();
            answersByQuestion = new HashMap();
            expandableListView = (ExpandableListView)findViewById(R.id.explistview);
            answers = new ArrayList();
            titleView = (TextView)findViewById(R.id.title);
            titleView.setText("FAQ");
            noResultView = (TextView)findViewById(R.id.no_result);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            JSONArray arr = new JSONArray("[{ \"question\" : \"What is net banking ?\",\"answer\" : \"Net banking is the Internet Banking Service provided by Larkspur Trust to all its customers . It is the most comfortable channel for you to experience round the clock banking from any part of the world.\"},{ \"question\" : \"Who are eligible for NetBanking?\",\"answer\" : \" All Larkspur Trust Savings Bank , Current account and ODCC Account holders are eligible for net banking facility. \"},{ \"question\" : \"Will I be charged for the net banking facility ?\",\"answer\" : \" No. Currently, the Net Banking is offered free of charge. However, all minimum balance/deposit amount requirements of the relevant accounts, if any, need to be honoured. \"},{ \"question\" : \"How to get the internet banking facility ?\",\"answer\" : \" The branch in which the customer is having his main account (Parent Branch) can be approached to get the necessary forms .The application form need to be submitted to the parent branch after filling  up . The internet banking facility will be activated by us and informed to the customer by sending the login password and the transaction password (based on the constitution) pin mailers to the address of the customers. The customers can login into the internet banking account using the above passwords called Internet PINs. \"},{ \"question\" : \"How safe are my requests/transactions in Net Banking? Or What security Larkspur Trust provides in Net-Banking?\",\"answer\" : \"Encryption: Your Data and Messages travel in a 256 Bit SSL mode encryption technique which involves scrambling of the information between the user and the Bank to ensure the security of the transactions .\\nPassword: A unique user id and a corresponding Password is received from the user and is validated against the records held at our end. For each financial transaction an additional transaction password is also obtained from the user for validation and verification. These password are not known to anybody except the user himself not even the bank\ufffds employees. If any unauthorised user try to access the account by keying in various combinations of the password, the account automatically get locked. Moreover, when the user log-in to Net Banking, the last date and time of log-in is displayed so that the user can make sure that nobody has accessed the account Change Password Option: You are provided with an option to change your passwords any number of times through the application. You can change the passwords whenever you feel that your passwords have been compromised.\\n\\nData Confidentiality: Your Data and other Information is kept highly confidential. This will not be disclosed to anybody unless legally warranted.\\n\\nPassword Confidentiality: Your Passwords are known only to you. The Passwords are randomly generated by the system and will not be known to any person in the Bank.Number of Attempts to Login: Since your security is of foremost importance to us, we only allow three attempts for you to login.. After the 3rd  attempt your User id will be automatically get locked. You will have to request your branch to unlock the same, by way of a letter.Validity of Passwords: Your passwords are valid for 360 days. System will prompt you to change your passwords from 10 days before expiry of 360 days from the date of previous change.\\n\\nExpiry of Passwords: Your passwords will expire after 30 days of generation if you have not logged in. You will try Instant Password menu or you have to request to for fresh set of passwords thereafter. \"},{ \"question\" : \"I Have not received any information about my Internet Banking Application Form whom do I Contact?\",\"answer\" : \"The branch officials of the branch in which your account is opened (parent branch) can be contacted to know the status of the Application form\"}]");
            for (int i = 0; i < arr.length(); i++) {
                // A new list is made for each entry so every question owns its own answer list;
                // reusing one list would give every question all the answers.
                answers = new ArrayList();
                JSONObject obj = arr.getJSONObject(i);
                String question = obj.getString("question");
                String answer = obj.getString("answer");
                answers.add(answer);
                questionList.add(question);
                answersByQuestion.put(question, answers);
            }
            // questionList is filled first and then copied, so both lists start with the same
            // questions in the same order.
            allQuestions.addAll(questionList);
            // A null query is passed on first display, unlike the lower-cased query
            // filterQuestions passes.
            adapter = new FaqListAdapter(questionList, answersByQuestion, null, FAQListActivity.this);
            expandableListView.setAdapter(adapter);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Associate searchable configuration with the SearchView
        searchItem = menu.findItem(R.id.action_search);
        searchView  = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The expand listener and the query listener both receive this activity.
        MenuItemCompat.setOnActionExpandListener(searchItem,new SearchActionExpandListener(this));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Not iconified by default, so the search field shows as an open text box inside the
        // action view rather than a bare icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new FaqSearchQueryListener(this));
        return super.onCreateOptionsMenu(menu);



    }
}
