package com.braletec.wallet.gui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements ResponseCallback {
    private int backPressCount = 0; //to handle press back twice to exit
    private TextView counterText;
    int scanRequestCode = 5; //to Scan Qr code
    private int payRequestCode = 6;
    RelativeLayout scanButton;
    private String qrCode = null;
    private RelativeLayout faqButton;
    private String payUri = null, payeeName = null, payeeAddress = null, amount = null, remarks = null;
    private BroadcastReceiver countReceiver;
    private ImageView homeIcon;
    private ImageView exitIcon;
    private EditText mobileInput;
    EditText mpinInput;
    TextView errorText;
    void updateCounter(int counter) {
        try {
            if (counter == 0) {
                counterText.setVisibility(View.GONE);
            } else {
                counterText.setText(String.valueOf(counter));
                counterText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View titlelayout = inflater.inflate(R.layout.errorpopup, null);
        TextView titleText = (TextView) titlelayout.findViewById(R.id.title);
        titleText.setText("Alert");
        AlertDialog alertDialog = new AlertDialog.Builder(this).setCustomTitle(titlelayout).setCancelable(false)
                .setMessage("Invalid QR Code").setPositiveButton("Ok", new ExitDialogListener(this)).create();
        alertDialog.show();
    }

    /**
     * Validates input fields and fires request for login
     */
    protected final void register() {
        try {
            WalletUtils.redirectUrl="29";
            errorText.setVisibility(View.GONE);
            WalletUtils.collectDeviceInfo();
            if (WalletUtils.validateFields(mobileInput, mpinInput)) {
                WalletUtils.loginMobile = mobileInput.getText().toString();
                WalletUtils.merchantId = mpinInput.getText().toString();
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                WalletUtils.authCode = WalletUtils.generateGprsId();
                WalletUtils.isInvalidVersion(pInfo.versionName);
                WalletUtils.appVersionCode = pInfo.versionCode;
                WalletUtils.screenMode = 1;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                WalletUtils.screenInches = (String.valueOf(Math.sqrt(Math.pow(((double) width) / ((double) dm.densityDpi), 2.0d) + Math.pow(((double) height) / ((double) dm.densityDpi), 2.0d))) + "00").substring(0, 4);
                RequestBuilder.buildQrLoginRequest(qrCode);
                mobileInput.setText("");
                mpinInput.setText("");
                WalletUtils.attemptCount = 0;
                new ServerRequestTask(this).execute(new String[]{WalletUtils.errorMessage});
            }
        } catch (Exception ae) {
            showError("10004: Unable to register.Please restart the application and try again.");
        }
    }

    /**
     * Handles the server response for login, scanned QR code and payment link requests.
     *
     * @param result pipe separated response whose first part is the status
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onResult(String result) {
        try {
            String aadhaar = null;
            WalletUtils.isRetrying = false;
            WalletUtils.isAborted = false;
            String[] myResultList = result.split("\\|");
            if (myResultList[0].trim().equals("S")) {
                if (WalletUtils.safeEquals(WalletUtils.userName, "S")) {
                    if (WalletUtils.safeEquals(WalletUtils.redirectUrl,"29")) {
                        if (WalletUtils.isDirty || WalletUtils.isOtpVerified) {
                            WalletUtils.isRetrying = true;
                            WalletUtils.payerMobile = WalletUtils.loginMobile;
                            startActivityForResult(new Intent(this, UPIStartingActivity.class), payRequestCode);
                        }
                        else if (WalletUtils.isPaused) {
                            WalletUtils.isPaused = false;
                            RequestBuilder.buildLoginRequest();
                            new ServerRequestTask(this).execute(new String[]{WalletUtils.errorMessage});
                        } else {
                            try {
                                Intent i = new Intent(this, GetSMSActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if (getIntent().hasExtra("action1")) {
                                    i.putExtra("action1", "WORKLIST");
                                }
                                i.putExtra("request", WalletUtils.errorMessage);
                                i.putExtra("auth_code", WalletUtils.authCode);
                                startActivity(i);
                                finish();
                                overridePendingTransition(0, 0);

                            } catch (Exception ape) {
                                ape.printStackTrace();
                                if (WalletUtils.errorReported) {
                                    throw ape;
                                }
                                WalletUtils.errorReported = true;
                                showError("10008: Couldn't register.Please try again.");
                            }
                        }

                    }
                    else if (WalletUtils.safeEquals(WalletUtils.redirectUrl,"78")){
                        try {
                            JSONObject dataobject = new JSONObject(WalletUtils.notificationText);
                            JSONObject readobject = dataobject.getJSONObject("output");
                            JSONObject dataObj = readobject.getJSONObject("response");

                            String type = readobject.getString("type");
                            if (readobject.getBoolean("status")) {
                                String address = null, name = null, remark = null, acctno = null, ifsc = null, amount = null;

                                if (type.equals("vpa")) {
                                    try {
                                        address = "Merchant Address: " + dataObj.getString("virtualAddress");
                                        name = "Merchant Name: " + dataObj.getString("payee_name");
                                        if (dataObj.has("remarks"))
                                            remark = "Remarks: " + dataObj.getString("remarks");
                                        if (dataObj.has("amount"))
                                            amount = "Amount: " + dataObj.getString("amount");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equals("account")) {
                                    try {
                                        name = "Merchant Name: " + dataObj.getString("payee_name");
                                        acctno = "Account Number: " + dataObj.getString("merchantAccount");
                                        ifsc = "IFSC: " + dataObj.getString("ifsc");
                                        if (dataObj.has("remarks"))
                                            remark = "Remarks: " + dataObj.getString("remarks");
                                        if (dataObj.has("amount"))
                                            amount = "Amount: " + dataObj.getString("amount");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (type.equals("aadhaar")) {
                                    try {
                                        name = "Merchant Name: " + dataObj.getString("payee_name");
                                        aadhaar = "Aadhaar: " + dataObj.getString("aadhaar");
                                        if (dataObj.has("remarks"))
                                            remark = "Remarks: " + dataObj.getString("remarks");
                                        if (dataObj.has("amount"))
                                            amount = "Amount: " + dataObj.getString("amount");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.scnd_dtils_bhrt, null);
                                View titlelayout = inflater.inflate(R.layout.normalpopup, null);

                                ((TextView) layout.findViewById(R.id.payename)).setText(name);
                                TextView titleText = (TextView) titlelayout.findViewById(R.id.title);
                                titleText.setText("Scanned Details");
                                if (remark != null && remark != "" && !remark.isEmpty()) {
                                    (layout.findViewById(R.id.remarks)).setVisibility(View.VISIBLE);
                                    ((TextView) layout.findViewById(R.id.remarks)).setText(remark);
                                }
                                if (amount != null && amount != "" && !amount.isEmpty()) {
                                    (layout.findViewById(R.id.amount)).setVisibility(View.VISIBLE);
                                    ((TextView) layout.findViewById(R.id.amount)).setText(amount);
                                }
                                if (address != null && address != "" && !address.isEmpty()) {
                                    (layout.findViewById(R.id.payeeAddress)).setVisibility(View.VISIBLE);
                                    ((TextView) layout.findViewById(R.id.payeeAddress)).setText(address);
                                }
                                if (acctno != null && acctno != "" && !acctno.isEmpty()) {
                                    (layout.findViewById(R.id.payeeAcct)).setVisibility(View.VISIBLE);
                                    ((TextView) layout.findViewById(R.id.payeeAcct)).setText(acctno);
                                }
                                if (ifsc != null && ifsc != "" && !ifsc.isEmpty()) {
                                    (layout.findViewById(R.id.payeeIfsc)).setVisibility(View.VISIBLE);
                                    ((TextView) layout.findViewById(R.id.payeeIfsc)).setText(ifsc);
                                }
                                if (aadhaar != null && aadhaar != "" && !aadhaar.isEmpty()) {
                                    (layout.findViewById(R.id.payeeAadhaar)).setVisibility(View.VISIBLE);
                                    ((TextView) layout.findViewById(R.id.payeeAadhaar)).setText(aadhaar);
                                }

                                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setView(layout).setCustomTitle(titlelayout).setCancelable(false)
                                        .setPositiveButton("Proceed to pay", new PaymentHintDialogListener(LoginActivity.this)).setNegativeButton("Cancel", new DismissAndShowListener(LoginActivity.this)).show();

                            } else {
                                WalletUtils.isDirty = false;
                                scanButton.setVisibility(View.VISIBLE);
                                showErrorPopup();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WalletUtils.isDirty = false;
                            scanButton.setVisibility(View.VISIBLE);
                            showErrorPopup();
                        }


                    }
                    else if (WalletUtils.safeEquals(WalletUtils.redirectUrl,"79") ){
                        if (WalletUtils.notificationText.equals("Yes")) {
                            String address1 = "Payee Address: " + payeeAddress;
                            String name1 = "Payee Name: " + payeeName;
                            String amount1 = "Amount: " + amount;
                            String remark1 = "Remarks: " + remarks;

                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.scanned_deatails, null);
                            View titlelayout = inflater.inflate(R.layout.normalpopup, null);
                            ((TextView) layout.findViewById(R.id.payeeAddress)).setText(address1);
                            ((TextView) layout.findViewById(R.id.payename)).setText(name1);

                            TextView titleText = (TextView) titlelayout.findViewById(R.id.title);
                            titleText.setText("Scanned Details");
                            if (remarks != null && remarks != "" && !remarks.isEmpty()) {
                                ((TextView) layout.findViewById(R.id.remarks)).setText(remark1);
                            }
                            if (amount != null && amount != "" && !amount.isEmpty()) {
                                ((TextView) layout.findViewById(R.id.amount)).setText(amount1);
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setView(layout).setCustomTitle(titlelayout).setCancelable(false)
                                    .setPositiveButton("Proceed to pay", new PaymentHintDialogListener(LoginActivity.this)).setNegativeButton("Cancel", new ResetPaymentFlagsListener(LoginActivity.this)).show();
                        } else {
                            WalletUtils.isOtpVerified = false;
                            scanButton.setVisibility(View.VISIBLE);
                            showErrorPopup();
                        }
                    }

                    else {
                        clearInputs();
                        showError("10010: Couldn't register. Please try again.");
                    }
                } else if (WalletUtils.safeEquals(WalletUtils.userName, "F")) {
                    if (WalletUtils.isTimeout) {
                        try {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setMessage("Please update to latest version").setCancelable(true).setPositiveButton("Click here", new UpdateClickListener(this));

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } catch (Exception ce) {
                            showError("10007:Something went wrong. Please restart the application.");
                        }
                    } else {
                        clearInputs();
                        showError(WalletUtils.notificationText);
                    }

                }
                else if (WalletUtils.safeEquals(WalletUtils.redirectUrl,"78")){
                    WalletUtils.isDirty=false;
                    scanButton.setVisibility(View.VISIBLE);
                    WalletUtils.isOtpVerified=false;
                    showErrorPopup();
                }

                else {
                    showError("Please try again later.");
                }
            } else if (myResultList[0].trim().equals("E")) {
                clearInputs();
                showError(myResultList[1].trim());
            } else if (myResultList[0].trim().equals("EX")) {
                clearInputs();
                showError(myResultList[1].trim());
            } else if (myResultList[0].trim().equals("RETRYEX")) {
                WalletUtils.attemptCount++;
                if (WalletUtils.attemptCount <= 3) {
                    if (WalletUtils.isNetworkConnected(this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ServerRequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{WalletUtils.errorMessage});
                        } else {
                            new ServerRequestTask(this).execute(new String[]{WalletUtils.errorMessage});
                        }
                    } else {
                        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showError("10050: Couldn't connect. Please try again.");
                }
            } else {
                showError("10051: Couldn't connect. Please try again.");
            }
        } catch (Exception e) {
            clearInputs();
            showError("10009: Couldn't register.Please try again.");
        }
    }

    final void showError(String msg) {
        if (!msg.equals("INVALID WALLET PIN")) {
            WalletUtils.isDirty = false;
            WalletUtils.isOtpVerified = false;
            scanButton .setVisibility(View.VISIBLE);
        }
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
        errorText.postDelayed(new HideLoginErrorRunnable(this), 5000);
    }


    private void clearInputs() {
        mobileInput.setText("");
        mpinInput.setText("");
    }

    // Moves focus to the PIN field and forces the soft keyboard open
    void showPinKeyboard() {
        mpinInput.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == scanRequestCode) {
                try {
                    if (WalletUtils.isNetworkConnected(LoginActivity.this)) {
                        qrCode = data.getStringExtra("QRCODE");
                        if (qrCode.startsWith("000201")) {
                            WalletUtils.isDirty=true;
                            scanButton.setVisibility(View.GONE);
                            WalletUtils.redirectUrl = "78";
                            WalletUtils.isRetrying = true;
                            WalletUtils.isAborted = true;
                            RequestBuilder.buildQrDecodeRequest(qrCode);
                            new ServerRequestTask(this).execute(new String[]{WalletUtils.errorMessage});
                        } else {
                            showErrorPopup();
                        }
                    } else {
                        Toast.makeText(this, "Please check your internet connection and Scan again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
            else if (requestCode == payRequestCode) {
                Intent intent1 = new Intent(LoginActivity.this, WebViewActivity.class);
                boolean fromSms = data.getBooleanExtra("FROMSMS", false);
                if (fromSms) {

                    intent1.putExtra("bank_vpa", data.getStringExtra("bank_vpa"));
                    intent1.putExtra("user_name", data.getStringExtra("user_name"));
                    intent1.putExtra("vaddr", data.getStringExtra("vaddr"));

                }
                intent1.putExtra("isRegistered", data.getStringExtra("isRegistered"));
                intent1.putExtra("url", data.getStringExtra("url"));
                if (WalletUtils.isDirty) {
                    intent1.putExtra("QRCODE",qrCode);
                }
                intent1.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent1);
                finish();
            }
        } else if (WalletUtils.signature != null && WalletUtils.signature.equals("N")) {
            WalletUtils.signature = null;
            showError("Kindly Register with UPI to use Scan &Pay services");
        }


    }


    /**
     * doubly tapping back button to exit app
     */
    @Override
    public void onBackPressed() {
        try {
            if (backPressCount == 0) {
                Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT)
                        .show();
                backPressCount++;
                return;
            } else {
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            WalletUtils.isDirty=false;
            errorText = (TextView) findViewById(R.id.errorView);
            counterText = (TextView) findViewById(R.id.counter);
            findViewById(R.id.view);
            WalletUtils.isRetrying = false;
            WalletUtils.isCanceled = false;
            WalletUtils.paymentListener = new MessageDb(this);
            scanButton = (RelativeLayout) findViewById(R.id.btnScan);
            faqButton = (RelativeLayout) findViewById(R.id.btnFAQ);
            if (WalletUtils.isOtpVerified && WalletUtils.isRegisteredDevice) {
                WalletUtils.isRegisteredDevice = false;
                Uri data = WalletUtils.callbackUri;
                try {
                    payUri = data.toString();
                    Uri uri = Uri.parse(payUri);
                    payeeAddress = uri.getQueryParameter("pa");
                    payeeName = uri.getQueryParameter("pn");
                    remarks = uri.getQueryParameter("tn");
                    amount = uri.getQueryParameter("am");
                    if (payeeAddress != null && payeeAddress != "" && payeeName != null && payeeName != "" && !payeeName.isEmpty() && !payeeAddress.isEmpty()) {
                        WalletUtils.redirectUrl = "79";
                        WalletUtils.isRetrying = true;
                        WalletUtils.isAborted = true;
                        RequestBuilder.buildDeepLinkRequest(payeeAddress);
                        scanButton.setVisibility(View.GONE);
                        new ServerRequestTask(this).execute(new String[]{WalletUtils.errorMessage});
                    } else {
                        WalletUtils.isOtpVerified = false;
                        scanButton.setVisibility(View.VISIBLE);
                        showErrorPopup();
                    }
                } catch(Exception d){}
            }


            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File root = new File(Environment.getExternalStorageDirectory() + "/logfile1.txt");
                if (root.exists()) {
                    root.delete();
                }
                File root2 = new File(Environment.getExternalStorageDirectory() + "/logfile.txt");
                if (root2.exists()) {
                    root2.delete();
                }
            } else {
                File dir = getFilesDir();
                File log = new File(dir, "/logfile.txt");
                log.delete();
            }


            if (getIntent().getStringExtra("Error") != null) {
                String error = getIntent().getStringExtra("Error");
                boolean isTimeout = getIntent().getBooleanExtra("success", false);
                if (isTimeout) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setMessage(error).setCancelable(true).setPositiveButton("Ok", new CancelDialogListener(this));
                    alertDialogBuilder.create().show();
                } else {
                    showError(error);
                }
            }
            countReceiver = new UnreadCountReceiver(this);
            try {
                findViewById(R.id.forgotPin).setOnClickListener(new OpenForgotMpinListener(this));
                findViewById(R.id.btnRegister).setOnClickListener(new OpenRegistrationListener(this));
                findViewById(R.id.btnNewuser).setOnClickListener(new OpenRegistrationListener(this));
                mobileInput = (EditText) findViewById(R.id.txtMobile);
                mobileInput.addTextChangedListener(new LoginTextWatcher(this));
                mpinInput = (EditText) findViewById(R.id.txtmpin);
                mpinInput.addTextChangedListener(new PinTextWatcher(this));
                mpinInput.setTypeface(mobileInput.getTypeface(), Typeface.NORMAL);
                homeIcon = (ImageView) findViewById(R.id.home);
                exitIcon = (ImageView) findViewById(R.id.exit);
                homeIcon.setVisibility(View.GONE);
                exitIcon.setVisibility(View.GONE);
                findViewById(R.id.btnLogin).setOnClickListener(new LoginClickListener(this));
                scanButton.setOnClickListener(new ScanQrClickListener(this));
                faqButton.setOnClickListener(new FaqClickListener(this));
                LinearLayout notification = (LinearLayout) findViewById(R.id.notifyLayout);
                int count = (WalletUtils.paymentListener = new MessageDb(LoginActivity.this)).countUnread();
                updateCounter(count);
                notification.setOnClickListener(new MessageListClickListener(this));

            } catch (Exception e) {
                showError("10002: Couldn't connect. Please try again.");
            }
        } catch (Exception ce) {
            showError("10001: Couldn't connect. Please try again.");
        }
    }


    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            int count = WalletUtils.paymentListener.countUnread();
            updateCounter(count);
            IntentFilter intentFilter = new IntentFilter("countupdated");
            LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver, intentFilter);
        } catch (Exception e) {
        }
    }
}
