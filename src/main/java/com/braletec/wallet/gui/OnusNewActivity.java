/*
 * Shows a keypad-driven screen for entering PINs and OTPs described by intent extras, and returns
 * the entered values to the caller after passing them through WalletUtils.rsaEncrypt. onCreate
 * fills a details panel from getpayInfoArray and turns each CredAllowed entry into one or two rows
 * of single-digit boxes. Each row is tracked as an OnusField in sections, and currentSection marks
 * the row the keypad writes to. keyClick drives entry through appendDigit, backspace and Next; on
 * the last row it validates everything before submitResult encrypts the values named in the key
 * extra and finishes with RESULT_OK. OTP rows also start an SMS receiver and an OtpPollTask, which
 * stop when the OTP fills, restart on resend and stop again in onDestroy.
 */
package com.braletec.wallet.gui;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.WalletUtils;

public class OnusNewActivity extends BaseActivity  {
    /**
     * Static, so the parsed CredAllowed array and the credential being read (currentCred) are
     * shared by every instance of the activity and keep the values the last onCreate parsed.
     */
    private static JSONArray credAllowedArray;
    OnusOtpSmsReceiver smsReceiver;
    private static JSONObject currentCred;
    private String credAllowedString;
    private String getpayInfoArray;
    /**
     * Box container of the most recently added OTP row, set in addOtpSection.
     */
    LinearLayout currentEditLayout;
    private ResultReceiver resultReceiver;
    /**
     * Child position in componentsLayout of the OTP row. appendDigit, showResendButton and resend
     * use it to reach that row's tick, spinner and resend views, so with several OTP credentials
     * only the last one added is addressed.
     */
    int currentIndex;
    /**
     * Digit count handed to the SMS receiver when it is registered; addOtpSection sets it before
     * registering.
     */
    private int otpLength;
    private View [] keyViews = new View[12];
    /**
     * Raw JSON from the "key" extra. submitResult uses only its key names, never its values, to
     * decide which entered values go into the result.
     */
    private String keyJson;
    private boolean extraInfoVisible=false;
    private LinearLayout extraInfoLayout;
    OnusField currentSection;
    LinearLayout componentsLayout;
    /**
     * One entry per input row, in the order the rows are added to componentsLayout. A section's
     * order therefore serves as both its index here and its child position there, and keyClick
     * relies on this when it hides and shows rows.
     */
    List<OnusField> sections= new ArrayList<OnusField>();
    /**
     * Filled from keyJson by submitResult, which appends to it without resetting it.
     */
    private List keyNames=new ArrayList();
    private static JSONObject encryptedResult;
    private String eventName;
    private String nextEventName;
    private String popupList;
    OtpPollTask smsTask=null;
    /**
     * Records whether smsReceiver is currently registered, so unregisterSmsReceiver unregisters at
     * most once per registration.
     */
    boolean smsReceiving=false;

    /**
     * Converts with the system display density and truncates. For example, 20 dp at density 1.5
     * gives 30 px, and 5 dp at density 1.33 gives 6 px (6.65 truncated).
     */
    private static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int)(dp * displayMetrics.density);
    }

    /**
     * Marks the filled boxes plus the next empty one as selected and clears the rest of the
     * current section. Example: with maxLength 4 and visibleCount 2, boxes 0 to 2 are selected and
     * box 3 is deselected. When visibleCount reaches maxLength, index maxLength is skipped because
     * no such child exists.
     */
    final void updateSelection()
    {
        LinearLayout ct=currentSection.container;
        for(int x=0;x<=currentSection.visibleCount;x++)
        {
            if(x!=currentSection.maxLength)
                ct.getChildAt(x).setSelected(true);
        }
        for(int x=currentSection.visibleCount+1;x<currentSection.maxLength;x++)
        {
            if(x!=currentSection.maxLength)
                ct.getChildAt(x).setSelected(false);
        }
    }

    /**
     * Writes the digit into the box at visibleCount and advances the count; a full section ignores
     * further digits. Example: with maxLength 6 and visibleCount 5, box 5 is filled and the count
     * becomes 6.
     */
    private void appendDigit(String Value) {
        if(currentSection.visibleCount<=currentSection.maxLength-1)
        {
            TextView tv=(TextView)currentSection.container.getChildAt(currentSection.visibleCount);
            tv.setText(Value);
            currentSection.visibleCount++;
            updateSelection();
            // Once an OTP row is full, it shows the tick, hides the detecting, loading and resend
            // views, and stops SMS capture. The row's views are found through currentIndex, not
            // through the current section.
            if(currentSection.fieldType.equals("OTP"))
            {
                if(currentSection.visibleCount==currentSection.maxLength)
                {
                    ViewGroup vg=((ViewGroup) componentsLayout.getChildAt(currentIndex));
                    vg.findViewById(R.id.otptick).setVisibility(View.VISIBLE);
                    vg.findViewById(R.id.otpdetecting).setVisibility(View.GONE);
                    vg.findViewById(R.id.otploading).setVisibility(View.GONE);
                    vg.findViewById(R.id.resend).setVisibility(View.GONE);
                    unregisterSmsReceiver();
                }
            }
        }
    }

    /**
     * Builds one PIN row of dLength masked boxes and records it in sections before adding its
     * view, which keeps the section index and child index in step. A missing or non-numeric
     * dLength throws before anything is added, so it leaves neither a row nor a section.
     */
    private void addPinSection(JSONObject currentCred, String heading, int secIdx, final String strSubType) {
        try
        {
            int cLength=Integer.parseInt(currentCred.getString("dLength"));
            final ViewGroup vg=(ViewGroup) getLayoutInflater().inflate(R.layout.enter_pin, null);
            RelativeLayout layout=(RelativeLayout)vg.findViewById(R.id.setpinlayout);
            int padPx = dpToPx(20);
            layout.setPadding(padPx, padPx, padPx, padPx);
            LinearLayout layout2=(LinearLayout)vg.findViewById(R.id.pineditlayout);
            layout2.setPadding(0,dpToPx(5),0,0);
            TextView tv=(TextView)vg.findViewById(R.id.componentheading);
            tv.setText(heading);
            layout2.setClickable(true);
            // Taps on the box row and on the show/hide control go to listeners that receive this
            // activity and the section index.
            layout2.setOnClickListener(new OnusItemClickListener(this,secIdx));
            LinearLayout showLayout=(LinearLayout)vg.findViewById(R.id.showpinlayout);
            final ImageView showImg = (ImageView)vg.findViewById(R.id.eyeimage);
            final TextView showTxt= (TextView)vg.findViewById(R.id.showText);
            showLayout.setOnClickListener(new OnusEyeToggleListener(this,secIdx, showImg,showTxt) );
            for(int idx=0;idx<cLength;idx++)
            {
                TableRow.LayoutParams p = new TableRow.LayoutParams(dpToPx(20), ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(0,0,dpToPx(5),0);
                TextView tvChar= (TextView)getLayoutInflater().inflate(R.layout.pin_edit_text, null);
                tvChar.setGravity(Gravity.CENTER);
                tvChar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvChar.setTextColor(Color.BLACK);
                tvChar.setTypeface(null, Typeface.BOLD);
                tvChar.setClickable(false);
                tvChar.setFocusable(false);
                tvChar.setFocusableInTouchMode(false);
                tvChar.setBackgroundResource(R.drawable.pinbackground);
                // The transformation draws each entered digit as a mask character, while getText
                // still returns the digit that submitResult reads.
                tvChar.setTransformationMethod(PasswordTransformationMethod.getInstance());

                tvChar.setLayoutParams(p);
                layout2.addView(tvChar);

            }
            sections.add(new OnusField(this,layout2,0,cLength, false, secIdx, strSubType));
            // The confirm row starts hidden; keyClick reveals it only after the new-PIN row is
            // full.
            if (strSubType.equals("CMPIN")) {
                vg.setVisibility(View.GONE);
            }
            componentsLayout.addView(vg);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the OTP row at currentIndex to its resend state. keyClick calls this when a backspace
     * takes a full OTP back below full, because filling the OTP had stopped SMS capture.
     */
    final void showResendButton()
    {
        ViewGroup vg=((ViewGroup) componentsLayout.getChildAt(currentIndex));
        vg.findViewById(R.id.resend).setVisibility(View.VISIBLE);
        vg.findViewById(R.id.otpdetecting).setVisibility(View.GONE);
        vg.findViewById(R.id.otploading).setVisibility(View.GONE);
        vg.findViewById(R.id.otptick).setVisibility(View.GONE);
    }

    /**
     * Adds the OTP row and starts SMS capture. currentIndex and otpLength are set to this section,
     * so showResendButton, resend and the SMS receiver all act on this row.
     */
    private void addOtpSection(JSONObject currentCred, String heading, int idx, String strType) {
        try
        {
            // This local shadows the field of the same name; the field is copied from it further
            // down.
            int otpLength = Integer.parseInt(currentCred.getString("dLength"));
            final ViewGroup vg=(ViewGroup) getLayoutInflater().inflate(R.layout.enter_otp, null);
            RelativeLayout layout=(RelativeLayout)vg.findViewById(R.id.otplayout);
            int padPx = dpToPx(20);
            layout.setPadding(padPx,padPx,padPx,padPx);
            LinearLayout layout2=(LinearLayout)vg.findViewById(R.id.otpeditlayout);
            layout2.setPadding(0,dpToPx(5),0,0);
            TextView tv=(TextView)vg.findViewById(R.id.otpheading);
            tv.setText(heading);
            layout2.setClickable(true);
            layout2.setOnClickListener(new OnusItemSelectListener(this, idx));
            for(int i=0;i<otpLength;i++)
            {
                TableRow.LayoutParams p = new TableRow.LayoutParams(dpToPx(20), ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(0,0,dpToPx(5),0);
                TextView tvChar= (TextView)getLayoutInflater().inflate(R.layout.otp_edit_text, null);
                tvChar.setGravity(Gravity.CENTER);
                tvChar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvChar.setTextColor(Color.BLACK);
                tvChar.setTypeface(null, Typeface.BOLD);
                tvChar.setClickable(false);
                tvChar.setFocusable(false);
                tvChar.setFocusableInTouchMode(false);
                tvChar.setBackgroundResource(R.drawable.pinbackground);

                tvChar.setLayoutParams(p);
                layout2.addView(tvChar);
            }
            currentEditLayout=layout2;
            currentIndex=idx;
            // registerSmsReceiver reads otpLength, so it has to be set before the receiver is
            // created below.
            this.otpLength=otpLength;
            sections.add(new OnusField(this,layout2,0,otpLength,false,idx,strType));
            componentsLayout.addView(vg);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Returning here skips the permission request, the SMS receiver and the poll task when
            // the row could not be built.
            return;
        }
        try {

            // Without RECEIVE_SMS, the permission is requested with code 1 and the receiver is
            // registered later in onRequestPermissionsResult. The poll task starts either way.
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECEIVE_SMS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        1);
            } else {
                registerSmsReceiver();
            }
            // From Honeycomb on, the task runs on the thread pool executor, so it is not queued
            // behind other AsyncTasks on the default serial executor.
            smsTask=new OtpPollTask(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                smsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"strRequest"});
            else
                smsTask.execute(new String[]{"strRequest"});
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Deselects every box of all sections except the current one, so after Next moves on only the
     * current section shows highlighted boxes.
     */
    final void clearOtherSelections()
    {
        for(Object o: sections)
        {
            OnusField of=(OnusField)o;
            if(!currentSection.equals(of))
            {
                LinearLayout ct=of.container;
                for(int x=0;x<of.maxLength;x++)
                {

                    ct.getChildAt(x).setSelected(false);

                }
            }
        }
    }

    /**
     * Joins each section's boxes into one string tagged with its fieldType. Then, for each key
     * name in keyJson, it takes the value whose fieldType matches ignoring case; for example, key
     * "mpin" takes the "MPIN" section. Only mpin, nmpin, otp, authinput and atmpin are encrypted
     * into the result, so other or unmatched keys, and the confirm-PIN value, are left out. It
     * then returns RESULT_OK with the JSON and event names and finishes. Any exception is
     * swallowed, and the screen stays open without a result.
     */
    private void submitResult() {
        try {
            List valPairs=new ArrayList();
            encryptedResult = new JSONObject();
            OnusField f1;
            for(int v=0;v<sections.size();v++)
            {
                f1=sections.get(v);
                StringBuffer textVal=new StringBuffer();
                // Boxes are read by position up to maxLength; empty boxes add nothing, so a partly
                // filled row yields a shorter string.
                for(int c=0;c<f1.maxLength;c++)
                {
                    TextView tv=(TextView)(f1.container.getChildAt(c));
                    String strTxt=tv.getText().toString();
                    textVal.append(strTxt);
                }
                valPairs.add(new KeyValuePair(this, f1.fieldType, textVal.toString()));
            }
            String strKey;
            JSONObject jsonObj = new JSONObject(keyJson);
            Iterator<String> keys=jsonObj.keys();
            while(keys.hasNext())
            {
                strKey=keys.next();
                keyNames.add(strKey);
            }
            KeyValuePair pKvp;
            String strValue;
            for(int i=0;i<keyNames.size();i++)
            {
                strKey = (String)keyNames.get(i);
                // A lone "authinput" key takes the first entered value
                if (keyNames.size() == 1 && ((String) keyNames.get(0)).equals("authinput")) {
                    pKvp= (KeyValuePair)valPairs.get(0);
                    strValue = pKvp.value;
                    strKey = "authinput";
                } else {
                    strValue = null;
                    for (int vp = 0; vp < valPairs.size(); vp++) {
                        pKvp = (KeyValuePair) valPairs.get(vp);
                        if (pKvp.name.equalsIgnoreCase(strKey)) {
                            strValue = pKvp.value;
                            break;
                        }
                    }
                }
                // A key with no matching section leaves strValue null and adds no entry.
                if (strValue != null) {
                    if (strKey.equals("mpin")) {
                        encryptedResult.put("mpin", WalletUtils.rsaEncrypt(strValue.getBytes(), WalletUtils.bankName));
                    } else if (strKey.equals("nmpin")) {
                        encryptedResult.put("nmpin", WalletUtils.rsaEncrypt(strValue.getBytes(), WalletUtils.bankName));
                    } else if (strKey.equals("otp")) {
                        encryptedResult.put("otp", WalletUtils.rsaEncrypt(strValue.getBytes(), WalletUtils.bankName));
                    } else if (strKey.equals("authinput")) {
                        encryptedResult.put("authinput", WalletUtils.rsaEncrypt(strValue.getBytes(), WalletUtils.bankName));
                    } else if (strKey.equals("atmpin")) {
                        encryptedResult.put("atmpin", WalletUtils.rsaEncrypt(strValue.getBytes(), WalletUtils.bankName));
                    }
                }
            }

            // The caller gets the encrypted JSON string along with the event names and popup list
            // it passed in.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("jsonObjencryptval", encryptedResult.toString());
            returnIntent.putExtra("eventName", eventName);
            returnIntent.putExtra("nextEventName", nextEventName);
            returnIntent.putExtra("popupList", popupList);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        catch(Exception ex){}
    }
    /**
     * Creates a receiver for the current otpLength and registers it for SMS_RECEIVED broadcasts
     * with the highest priority value. smsReceiving is set only after registration succeeds.
     */
    private void registerSmsReceiver()
    {
        try
        {
            smsReceiver=new OnusOtpSmsReceiver(otpLength);
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(smsReceiver, filter);
            smsReceiving=true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the poll task with interruption, then unregisters the receiver if one is registered.
     * Calling it again does nothing further, because smsReceiving has been cleared.
     */
    private void unregisterSmsReceiver()
    {
        try
        {
            if (smsTask != null && !smsTask.isCancelled())
                smsTask.cancel(true);
            if(smsReceiving)
            {
                unregisterReceiver(smsReceiver);
                smsReceiver=null;
                smsReceiving=false;


            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the payment details panel built in onCreate; extraInfoVisible starts false, so the
     * first click shows the panel.
     */
    public void extraInfoClick(View v)
    {
        if(extraInfoVisible)
        {
            extraInfoLayout.setVisibility(View.GONE);
        }
        else
        {
            extraInfoLayout.setVisibility(View.VISIBLE);
        }
        extraInfoVisible=!extraInfoVisible;
    }

    /**
     * Keypad handler: k1 to k9 enter their digits, k11 enters 0, k10 deletes the last digit and
     * k12 is Next. Every key acts on currentSection.
     */
    public void keyClick(View v)
    {
        switch(v.getId())
        {
            case R.id.k1:
                appendDigit("1");
                break;
            case R.id.k2:
                appendDigit("2");
                break;
            case R.id.k3:
                appendDigit("3");
                break;
            case R.id.k4:
                appendDigit("4");
                break;
            case R.id.k5:
                appendDigit("5");
                break;
            case R.id.k6:
                appendDigit("6");
                break;
            case R.id.k7:
                appendDigit("7");
                break;
            case R.id.k8:
                appendDigit("8");
                break;
            case R.id.k9:
                appendDigit("9");
                break;
            case R.id.k10:
                // Backspace lowers the count first and then clears the box at the new count, which
                // is the last filled one. For example, a count of 6 of 6 becomes 5 and box 5 is
                // emptied.
                if(currentSection.visibleCount>0)
                {
                    currentSection.visibleCount--;
                    if (currentSection.fieldType.equals("OTP")) {

                        // The resend button comes back only when the OTP had been full, i.e. the
                        // count dropped from maxLength, since capture stopped when it filled.
                        if (currentSection.visibleCount == currentSection.maxLength - 1)
                        {
                            showResendButton();
                        }
                    }
                    updateSelection();
                    TextView tv=(TextView)(currentSection.container.getChildAt(currentSection.visibleCount));
                    tv.setText("");
                }
                break;
            case R.id.k11:
                appendDigit("0");
                break;
            case R.id.k12:            //Next



                // A full new-PIN row is hidden, and the confirm row directly after it is shown and
                // made current. This depends on CMPIN sitting at order + 1 in both sections and
                // componentsLayout.
                if(currentSection.fieldType.equals(("NMPIN"))&&currentSection.visibleCount==currentSection.maxLength) {

                        ((ViewGroup) componentsLayout.getChildAt(currentSection.order)).setVisibility(View.GONE);
                        ((ViewGroup) componentsLayout.getChildAt(currentSection.order + 1)).setVisibility(View.VISIBLE);
                        currentSection = sections.get(currentSection.order + 1);
                        updateSelection();


                }
                else {
                    // On the last section, Next validates before submitting. Every section, hidden
                    // ones included, must be full, and a new PIN must equal the confirm PIN right
                    // after it. The first failure shows a toast and stops the loop.
                    if (currentSection.order == sections.size() - 1) {
                        boolean blnAction = true;
                        for (Object o : sections) {
                            OnusField of1 = (OnusField) o;
                            if (of1.visibleCount != of1.maxLength) {
                                Toast.makeText(this, "Please enter the requested information", Toast.LENGTH_SHORT).show();
                                blnAction = false;
                                break;
                            } else if (of1.fieldType.equals("NMPIN")) {
                                OnusField o2 = sections.get(of1.order + 1);
                                if (o2.fieldType.equals("CMPIN")) {
                                    StringBuffer strNPin = new StringBuffer();
                                    for(int ps=0;ps<of1.maxLength;ps++)
                                    {
                                        TextView tv=(TextView)(of1.container.getChildAt(ps));
                                        String strTxt=tv.getText().toString();
                                        strNPin.append(strTxt);
                                    }
                                    StringBuffer strCPin = new StringBuffer();
                                    for(int ps=0;ps<of1.maxLength;ps++)
                                {
                                    TextView tv=(TextView)(o2.container.getChildAt(ps));
                                    String strTxt=tv.getText().toString();
                                    strCPin.append(strTxt);
                                }
                                    if (!strNPin.toString().equals(strCPin.toString())) {
                                        Toast.makeText(this, "New MPIN and Confirm MPIN should be same", Toast.LENGTH_SHORT).show();
                                        blnAction = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (blnAction)
                            submitResult();
                    } else {
                        // A new-PIN row reaches here only when not full, and it skips the hidden
                        // confirm row at order + 1. If that confirm row is the last section, the
                        // current section stays put. Example: with sections NMPIN, CMPIN, OTP,
                        // Next from NMPIN at 0 jumps to OTP at 2.
                        if (currentSection.fieldType.equals(("NMPIN"))) {
                            if (currentSection.order != sections.size() - 2)
                                currentSection = sections.get(currentSection.order+2);
                        } else
                        {
                            currentSection = sections.get(currentSection.order+1);
                        }
                        updateSelection();
                        clearOtherSelections();
                        currentSection.container.getParent().requestChildFocus(currentSection.container, currentSection.container);
                    }
                }
                break;

        }
    }
    /**
     * Reads the intent extras, builds one details line per payment info entry and one or two input
     * rows per allowed credential, then selects the first section. Any exception, from a missing
     * extra to malformed JSON, is printed and closes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_onus_new);
            // Clears the shared OTP flag before this screen starts any OTP capture.
            WalletUtils.otpReceived = false;
            Intent intent = getIntent();
            keyViews[0]=findViewById(R.id.k1);
            keyViews[1]=findViewById(R.id.k2);
            keyViews[2]=findViewById(R.id.k3);
            keyViews[3]=findViewById(R.id.k4);
            keyViews[4]=findViewById(R.id.k5);
            keyViews[5]=findViewById(R.id.k6);
            keyViews[6]=findViewById(R.id.k7);
            keyViews[7]=findViewById(R.id.k8);
            keyViews[8]=findViewById(R.id.k9);
            keyViews[9]=findViewById(R.id.k10);
            keyViews[10]=findViewById(R.id.k11);
            keyViews[11]=findViewById(R.id.k12);
            extraInfoLayout=(LinearLayout)findViewById(R.id.extraInfo);
            componentsLayout=(LinearLayout)findViewById(R.id.componentslayout);

            credAllowedString=intent.getStringExtra("credAllowedString");
            getpayInfoArray=intent.getStringExtra("getpayInfoArray");
            keyJson=intent.getStringExtra("key");
            eventName=intent.getStringExtra("eventName");
            nextEventName=intent.getStringExtra("nextEventName");
            resultReceiver=intent.getParcelableExtra("result");
            popupList=intent.getStringExtra("popupList");

            JSONArray jArray = new JSONArray(getpayInfoArray);
            for (int i= 0; i < jArray.length(); i++) {
                JSONObject jsonObj = jArray.getJSONObject(i);
                // The "account" entry appears both in the account number view and as an ordinary
                // line in the details panel.
                if(jsonObj.getString("name").equals("account"))
                {
                    TextView accountText=(TextView)findViewById(R.id.accountnumbertxt);
                    accountText.setText(jsonObj.getString("value"));
                }
                LinearLayout newLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.extra_info_layout, null);
                LinearLayout.LayoutParams layP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                newLayout.setLayoutParams(layP);
                int horizontalPx = dpToPx(20);
                int verticalPx = dpToPx(10);
                newLayout.setPadding(horizontalPx, verticalPx, horizontalPx, verticalPx);
                newLayout.setBackgroundColor(Color.WHITE);
                newLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView tvName=(TextView)newLayout.findViewById(R.id.info_name);
                TableRow.LayoutParams tp = new TableRow.LayoutParams(dpToPx(90), ViewGroup.LayoutParams.WRAP_CONTENT);
                tvName.setTextColor(getResources().getColor(R.color.md_grey_600));
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tvName.setGravity(Gravity.CENTER_VERTICAL);
                tvName.setLayoutParams(tp);

                // Capitalises the first letter of the name and appends a colon, so "payee" becomes
                // "Payee:". An empty name makes substring throw, which ends onCreate through the
                // catch.
                tvName.setText(jsonObj.get("name").toString().substring(0,1).toUpperCase() + jsonObj.get("name").toString().substring(1) + ":");

                TextView tvVal=(TextView)newLayout.findViewById(R.id.info_value);
                tvVal.setText(jsonObj.get("value").toString());
                tvVal.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tvVal.setTextColor(Color.BLACK);
                extraInfoLayout.addView(newLayout);

            }
            JSONObject credAllowedJson = new JSONObject(credAllowedString);
            int cLen = 0;
            // credAllowedString must be an object whose "CredAllowed" entry is an array; a missing
            // entry or another type throws and closes the screen.
            credAllowedArray = (JSONArray)credAllowedJson.get("CredAllowed");
            cLen = credAllowedArray.length();
            int secIdx=0;
            for(int i=0;i<cLen;i++)
            {
                currentCred=credAllowedArray.getJSONObject(i);
                // Type and subtype are compared ignoring case. A PIN with another subtype, or a
                // credential of another type, adds no row.
                if(currentCred.getString("type").equalsIgnoreCase("PIN"))
                {
                    if(currentCred.getString("subtype").equalsIgnoreCase("MPIN"))
                    {
                        addPinSection(currentCred,"Enter Your UPI PIN",secIdx,"MPIN");
                    }
                    else if(currentCred.getString("subtype").equalsIgnoreCase("NMPIN"))
                    {
                        // A new-PIN credential yields two sections from the same dLength: the new
                        // PIN at secIdx and the hidden confirm PIN at secIdx + 1.
                        addPinSection(currentCred,"Enter Your NEW UPI PIN",secIdx,"NMPIN");
                        secIdx++;
                        addPinSection(currentCred,"CONFIRM UPI PIN",secIdx,"CMPIN");
                    }
                    else if(currentCred.getString("subtype").equalsIgnoreCase("ATMPIN"))
                    {
                        addPinSection(currentCred,"Enter Your ATM PIN",secIdx,"ATMPIN");
                    }
                }
                else if(currentCred.getString("type").equalsIgnoreCase("OTP"))
                {
                    // The heading uses the type as received, so "otp" gives "Enter Your otp".
                    addOtpSection(currentCred,"Enter Your "+currentCred.getString("type"),secIdx,"OTP");
                }
                // secIdx moves on to the next free position, so a credential that added no section
                // leaves the later ones in step.
                secIdx=sections.size();
            }
            // Needs at least one recognised credential. With none, get(0) throws and the catch
            // closes the screen.
            currentSection=sections.get(0);
            updateSelection();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * Stops SMS capture and the poll task when the screen goes away, whether or not an OTP row
     * exists.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterSmsReceiver();
    }
    /**
     * Handles the RECEIVE_SMS request that addOtpSection makes with code 1. Only a grant registers
     * the receiver; a denial leaves the poll task running without one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerSmsReceiver();
                }
                return;
            }
        }
    }

    /**
     * Sends code 2 to the caller's ResultReceiver, puts the OTP row back into its detecting state
     * and restarts capture. The old receiver and task are stopped first so no second registration
     * is left behind. A new OtpPollTask is created because an AsyncTask instance can run only
     * once.
     */
    public void resend(View v)
    {
        resultReceiver.send(2,null);
        ViewGroup vg=(ViewGroup)componentsLayout.getChildAt(currentIndex);
        vg.findViewById(R.id.resend).setVisibility(View.GONE);
        vg.findViewById(R.id.otpdetecting).setVisibility(View.VISIBLE);
        vg.findViewById(R.id.otploading).setVisibility(View.VISIBLE);
        unregisterSmsReceiver();
        registerSmsReceiver();
        WalletUtils.otpReceived = false;
        smsTask = new OtpPollTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            smsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"strRequest"});
        else
            smsTask.execute(new String[]{"strRequest"});
    }
}
