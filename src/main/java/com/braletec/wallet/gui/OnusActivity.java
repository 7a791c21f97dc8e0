/*
 * Shows payment details and collects the credentials a payment step asks for, both built from JSON
 * strings passed as intent extras. onCreate first renders one "Name: value" row per payInfo entry,
 * then adds one masked, length-limited EditText per CredAllowed entry, choosing keyboard type and
 * hint from its dType, type and subtype. The inputs are kept in inputFields in array order, and
 * each gets an OnusPasswordWatcher bound to this activity, while submission is handed to
 * OnusSubmitListener. Pressing back ends the screen with RESULT_CANCELED.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnusActivity extends BaseActivity {

    /**
     * Static and rewritten on each loop pass, so after onCreate it holds the last CredAllowed
     * entry.
     */
    private static JSONObject currentCredObject;
    /**
     * Static, so a later instance of this screen overwrites it.
     */
    private static JSONArray credAllowedArray;
    public static JSONObject credAllowedObject;
    /**
     * Values copied from the launching intent. The fields are package-visible, so other classes in
     * this package can read them.
     */
    String eventName, nextEventName, popupList;
    private TextView txtView;
    private TextView txtValue;
    private String jsonObjeCredallowed, payInfoArray;
    /**
     * One entry per CredAllowed element, in the same order as their view ids.
     */
    List<EditText> inputFields = new ArrayList<EditText>();
    List pendingList = new ArrayList();
    EditText currentInput;
    String keyJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onus);
        TextView btnsubmit = (TextView) findViewById(R.id.btnSubmit);
        Intent intent = getIntent();
        try {

            LinearLayout payInfoLayout = (LinearLayout) findViewById(R.id.payinfo);
            jsonObjeCredallowed = intent.getStringExtra("credAllowedString");
            payInfoArray = intent.getStringExtra("getpayInfoArray");
            keyJson = intent.getStringExtra("key");
            eventName = intent.getStringExtra("eventName");
            nextEventName = intent.getStringExtra("nextEventName");
            popupList = intent.getStringExtra("popupList");

            try {
                // Only checks that the key extra parses, and the result is discarded. A parse
                // error is logged and setup continues.
                new JSONObject(keyJson);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            // Each element needs "name" and "value". A missing key throws a JSONException, which
            // skips the rest of the layout, including the credential inputs.
            final JSONArray getpayInfoArray = new JSONArray(payInfoArray);

            for (int i = 0; i < getpayInfoArray.length(); i++) {
                JSONObject info = getpayInfoArray.getJSONObject(i);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setGravity(Gravity.LEFT);

                txtView = new TextView(this);
                // Both views in a row get the entry index as id, so ids repeat across rows and
                // inputs.
                txtView.setId(i);
                // Capitalises the first letter and appends a colon, e.g. "amount" becomes
                // "Amount:".
                txtView.setText(info.get("name").toString().substring(0, 1).toUpperCase() + info.get("name").toString().substring(1) + ":");
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                txtView.setTextColor(Color.BLACK);
                linearLayout.addView(txtView);
                txtValue = new TextView(this);
                txtValue.setId(i);
                txtValue.setText(info.get("value").toString());
                txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                txtValue.setPadding(14, 0, 0, 0);
                txtValue.setTextColor(Color.BLACK);
                linearLayout.addView(txtValue);

                linearLayout.setPadding(0, 3, 0, 0);
                payInfoLayout.addView(linearLayout);

            }

            // The extra must be a JSON object whose "CredAllowed" member is an array.
            credAllowedArray = (JSONArray) new JSONObject(jsonObjeCredallowed).get("CredAllowed");

            LinearLayout inputLayout = (LinearLayout) findViewById(R.id.edittext);
            // One params object is shared by all inputs, each stretching to the full width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < credAllowedArray.length(); i++) {

                currentCredObject = credAllowedArray.getJSONObject(i);
                currentInput = new EditText(this);

                inputFields.add(currentInput);

                // "NUM" gives a numeric password keyboard, and only the exact text "ALPH | NUM",
                // ignoring case, gives a text password keyboard. Other dTypes keep the default
                // input type but are still masked by the transformation below.
                if (currentCredObject.getString("dType").equalsIgnoreCase("NUM")) {

                    currentInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                } else if (currentCredObject.getString("dType").equalsIgnoreCase("ALPH | NUM")) {
                    currentInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                currentInput.addTextChangedListener(new OnusPasswordWatcher(OnusActivity.this));
                currentInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                currentInput.setLayoutParams(lp);
                // The id equals the entry's index in CredAllowed and inputFields.
                currentInput.setId(i);

                // Hints: MPIN becomes "Enter Your " plus the subtype as written in the JSON, NMPIN
                // "Enter Your NEW MPIN", ATMPIN "Enter Your ATM PIN", and OTP "Enter Your " plus
                // the type. Any other type gets no hint.
                if (currentCredObject.getString("type").equalsIgnoreCase("PIN")) {

                    if (currentCredObject.getString("subtype").equalsIgnoreCase("MPIN")) {
                        currentInput.setHint("Enter Your " + currentCredObject.getString("subtype"));
                    }

                    if (currentCredObject.getString("subtype").equalsIgnoreCase("NMPIN")) {
                        currentInput.setHint("Enter Your NEW MPIN");
                    }
                    if (currentCredObject.getString("subtype").equalsIgnoreCase("ATMPIN")) {
                        currentInput.setHint("Enter Your ATM PIN");
                    }
                } else if (currentCredObject.getString("type").equalsIgnoreCase("OTP")) {

                    currentInput.setHint("Enter Your " + currentCredObject.getString("type"));
                }

                currentInput.setSingleLine(true);
                InputFilter[] filters = new InputFilter[1];
                // dLength arrives as a string and caps the input length, e.g. "4" allows four
                // characters.
                filters[0] = new InputFilter.LengthFilter(Integer.parseInt(currentCredObject.getString("dLength")));
                currentInput.setFilters(filters);

                inputLayout.addView(currentInput);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Attached even when JSON parsing failed above, so submit is always wired.
        btnsubmit.setOnClickListener(new OnusSubmitListener(this));
    }

    @Override
    public void onBackPressed() {
        // An empty result intent tells the caller the credential entry was abandoned.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

}
