/*
 * Collects an eight-character one-time password, typed or taken from incoming SMS, then either
 * opens a web view or sends the user back to a login screen with an error. onCreate wires the OTP
 * field and buttons, may register an SMS receiver once RECEIVE_SMS is granted, and starts a
 * background wait task keyed by the "request" extra. Verifying stores the OTP in WalletUtils and
 * registers a local "registrationComplete" receiver, then either starts a token registration
 * service behind a modal progress dialog or broadcasts a placeholder token itself. Server replies
 * reach onResult as pipe-delimited strings, and state is shared through static WalletUtils fields
 * such as attemptCount, redirectUrl, errorMessage and errorReported.
 */
package com.braletec.wallet.gui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GetSMSActivity extends BaseActivity implements ResponseCallback {

    LinearLayout resendLayout;
    AnimationDrawable progressAnimation;
    Dialog progressDialog;
    EditText otpField;
    TextView errorView;
    private TextView proceedButton, resendButton;
    OtpSmsWaitTask smsTask = null;
    /**
     * 300000 milliseconds is five minutes.
     */
    int timeoutMillis = 300000;
    private String requestType;
    OtpSmsReceiver smsReceiver;
    BroadcastReceiver registrationReceiver;
    /**
     * onDestroy reads this flag so it only unregisters smsReceiver after a registration has
     * happened, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    // Validates the entered OTP and waits for the push registration token before continuing
    void verifyOtp() {
        try {
            // The length must be exactly 8 characters, so "1234567" or "123456789" both get the
            // toast below.
            if (otpField.getText().toString().length() == 8) {
                if (WalletUtils.isNetworkConnected(this)) {
                    WalletUtils.otp = otpField.getText().toString();
                    registrationReceiver = new GcmTokenReceiver(this);
                    // The receiver is registered before either branch broadcasts, so the
                    // "registrationComplete" intent, real or placeholder, has somewhere to land.
                    LocalBroadcastManager.getInstance(this)
                            .registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                        progressDialog = new Dialog(this, R.style.CustomDialog1);
                        progressDialog.setContentView(R.layout.custom_progress_dialog);
                        ImageView animationView = (ImageView) progressDialog.findViewById(R.id.animation);
                        animationView.setBackgroundResource(R.drawable.custom_animation);
                        progressAnimation = (AnimationDrawable) animationView.getBackground();
                        // The animation is kept in a field so the show listener, built with this
                        // activity, can reach it; the dialog cannot be cancelled by the user and
                        // onDestroy dismisses it if still showing.
                        progressDialog.setOnShowListener(new ProgressDialogShowListener(this));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        startService(new Intent(this, RegistrationIntentService.class));
                    } else {
                        // Without Play services no token service is started, so a placeholder
                        // token is broadcast to drive the same receiver path.
                        Intent intent = new Intent("registrationComplete");
                        intent.putExtra("gcmtoken", "NO GCM");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "OTP should be of 8 digits", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // errorReported true means the exception already carries a user-facing message; the
            // flag is reset so the next failure starts from the generic text.
            String error = WalletUtils.errorReported ? ex.toString() : "20179: Couldn't connect. Please try again";
            WalletUtils.errorReported = false;
            returnToLogin(error);
        }
    }

    private void showError(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
        // The error text is hidden again by the runnable after 5000 ms, five seconds.
        errorView.postDelayed(new HideOtpErrorRunnable(this), 5000);
    }

    private void registerSmsReceiver() {
        smsReceiver = new OtpSmsReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 asks for this receiver to run early among the ordered SMS_RECEIVED
        // receivers.
        intentFilter.setPriority(1000);
        registerReceiver(smsReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * The error travels as the "Error" extra, and finish keeps this screen off the back stack.
     */
    final void returnToLogin(String error) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("Error", error);
        startActivity(intent);
        finish();
    }

    /**
     * attemptCount is reset so the RETRYEX limit in onResult counts afresh, and redirectUrl "29"
     * marks the request as a resend; the task receives WalletUtils.errorMessage as it stands after
     * the builder call, so the build comes first.
     */
    protected final void requestOtp() {
        try {
            WalletUtils.attemptCount = 0;
            WalletUtils.redirectUrl = "29";
            RequestBuilder.buildResendOtpRequest();
            errorView.setVisibility(View.GONE);
            // On API 11 and up the thread pool executor is used so this request does not queue
            // behind the long-running SMS wait task on AsyncTask's serial executor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                new ServerRequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WalletUtils.errorMessage);
            }
            else
            {
                new ServerRequestTask(this).execute(WalletUtils.errorMessage);
            }
        }
        catch(Exception ex)
        {
            returnToLogin("20179: Couldn't connect. Please try again");
        }
    }

    @Override
    public final void onResult(String result) {
        try {
            // The pipe is escaped because split takes a regex; "E|Invalid user" gives ["E",
            // "Invalid user"] and returns to login with "Invalid user", while a reply with no pipe
            // throws on index 1 and lands in the catch below.
            String[] resultTokens = result.split("\\|");
            if (resultTokens[0].trim().equals("S")) {
                // With status "S", WalletUtils.userName carries the outcome: "S" for success, "F"
                // for a failure whose reason is in notificationText.
                if (WalletUtils.safeEquals(WalletUtils.userName, "S")) {
                    if (!WalletUtils.safeEquals(WalletUtils.redirectUrl, "08")) {
                        if (WalletUtils.safeEquals(WalletUtils.redirectUrl, "29")) {
                        }
                    }
                } else if (WalletUtils.safeEquals(WalletUtils.userName, "F")) {
                    // Matching is by case-sensitive substring, and notificationText is cleared
                    // after each handled case so stale text cannot match the next reply.
                    if (WalletUtils.notificationText.contains("INCORRECT OTP")) {
                        Toast.makeText(getBaseContext(), "Incorrect OTP", Toast.LENGTH_LONG).show();
                        otpField.setText("");
                        WalletUtils.notificationText = "";
                    } else if (WalletUtils.notificationText.contains("OTP Expired")) {
                        Toast.makeText(getBaseContext(), "OTP Expired", Toast.LENGTH_LONG).show();
                        Intent login = new Intent(getBaseContext(), MainActivity.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(login);
                        finish();
                        overridePendingTransition(R.anim.animation2, R.anim.animation1);
                        WalletUtils.notificationText = "";
                    } else if (WalletUtils.notificationText.contains("MPIN EXPIRED")) {
                        // Only the flag is set and this screen closes; no other activity is
                        // started here.
                        WalletUtils.isMpinExpired = true;
                        finish();
                    } else {
                        returnToLogin("Error: " + WalletUtils.notificationText);
                    }
                }
            } else if (resultTokens[0].trim().equals("E")) {
                returnToLogin(resultTokens[1].trim());
            } else if (resultTokens[0].trim().equals("EX")) {
                returnToLogin(resultTokens[1].trim());
            } else if (resultTokens[0].trim().equals("RETRYEX")) {
                // Pre-increment with attemptCount starting at 0 means replies 1 to 3 retry and the
                // fourth gives 4 > 3, so at most three retries are sent.
                if (++WalletUtils.attemptCount > 3)
                {
                    showError("10050: " + "Couldn't connect. Please try again.");
                } else {
                    if(WalletUtils.isNetworkConnected(GetSMSActivity.this))
                    {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            new ServerRequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WalletUtils.errorMessage);
                        else
                            new ServerRequestTask(this).execute(WalletUtils.errorMessage);
                    }
                    else
                    {
                        Toast.makeText(GetSMSActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception ex) {
            returnToLogin("Couldn't connect. Please try again.");
        }
    }

    /**
     * redirectUrl "08" marks verification; the wait task is cancelled before leaving so it stops
     * waiting for an SMS.
     */
    protected final void openWebView() {
        try {
            WalletUtils.attemptCount = 0;
            WalletUtils.redirectUrl = "08";
            errorView.setVisibility(View.GONE);
            RequestBuilder.buildVerifyOtpRequest(WalletUtils.loginMobile);
            if (smsTask != null && !smsTask.isCancelled())
                smsTask.cancel(true);
            final Intent openWebView = new Intent(this, com.braletec.wallet.gui.WebViewActivity.class);
            openWebView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any "action1" extra is forwarded as "WORKLIST", whatever its original value.
            if (this.getIntent().hasExtra("action1"))
                openWebView.putExtra("action1", "WORKLIST");
            // The query string is whatever WalletUtils.errorMessage holds after the verify request
            // has been built.
            String url = this.getString(R.string.wap_url) + "?" + WalletUtils.errorMessage;
            openWebView.putExtra("url", url);
            startActivity(openWebView);
            finish();
        }
        catch(Exception ex1)
        {
            ex1.printStackTrace();
            // The first failure is replaced by a coded message and errorReported is set, so a
            // caller's catch that checks the flag shows that message instead of a generic one.
            if(WalletUtils.errorReported)
                throw sneakyThrow(ex1);
            else {
                WalletUtils.errorReported = true;
                throw sneakyThrow(new Exception("23906: Couldn't connect. Please try again."));
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        // screenMode 1 returns to LoginActivity and any other value to MainActivity; CLEAR_TOP
        // drops activities stacked above an existing instance.
        if (WalletUtils.screenMode == 1)
            intent = new Intent(this, LoginActivity.class);
        else
            intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.otp);
            // Reset on each creation so a received flag from an earlier screen does not carry
            // over.
            WalletUtils.otpReceived = false;
            Toolbar toolbarhome = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbarhome);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            errorView = (TextView) findViewById(R.id.errorView);
            findViewById(R.id.view);

            // An error passed in by returnToLogin or another caller is shown in place of the
            // waiting toast.
            if (this.getIntent().getStringExtra("Error") != null)
                showError(this.getIntent().getStringExtra("Error"));
            else {
                Toast.makeText(getApplicationContext(), "Waiting for OTP...", Toast.LENGTH_LONG).show();
            }

            requestType = this.getIntent().getStringExtra("request");
            otpField = (EditText) findViewById(R.id.txtotp);
            otpField.addTextChangedListener(new SmsCodeTextWatcher(this));
            proceedButton = (TextView) findViewById(R.id.proceed);
            resendLayout = (LinearLayout) findViewById(R.id.resend_ll);
            resendButton = (TextView) findViewById(R.id.resendsms);

            proceedButton.setOnClickListener(new OtpProceedClickListener(this));
            resendButton.setOnClickListener(new ResendOtpClickListener(this));
            Intent intent = getIntent();
            requestType = intent.getStringExtra("request");
            intent.getStringExtra("auth_code");
            if (WalletUtils.isNetworkConnected(GetSMSActivity.this))
            {
                try {

                    // The SMS receiver is only set up when isDeviceIdEnabled, but the wait task
                    // below starts either way.
                    if (WalletUtils.isDeviceIdEnabled) {

                        int receivePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
                        if (receivePermission != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 is matched in onRequestPermissionsResult, which
                            // registers the receiver once the user grants the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.RECEIVE_SMS},
                                    1);

                        } else {
                            registerSmsReceiver();
                        }
                    }

                    smsTask = new OtpSmsWaitTask(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        smsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestType);
                    else
                        smsTask.execute(requestType);
                }
                catch(Exception ex)
                {
                    // Either rethrow reaches the outer catch, which uses errorReported to choose
                    // the message.
                    if(WalletUtils.errorReported)
                        throw ex;
                    else {
                        WalletUtils.errorReported = true;
                        throw new Exception("20071: Couldn't connect.Please try again.");
                    }
                }
            }
            else {
                Toast.makeText(getBaseContext(), "Please enable the internet connection to proceed", Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(R.anim.animation2, R.anim.animation1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String error;
            // substring(21) strips the 21-character prefix "java.lang.Exception: ", so new
            // Exception("20071: Couldn't connect.Please try again.") yields "20071: Couldn't
            // connect.Please try again.".
            if(WalletUtils.errorReported)
                error = ex.toString().substring(21);
            else
                error = "20069: couldn't connect.Please try again.";
            WalletUtils.errorReported = false;
            returnToLogin(error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup cancels the wait task with interruption, unregisters both receivers and
        // dismisses the dialog; failures here are only logged so teardown continues.
        try {
            if (smsTask != null && !smsTask.isCancelled())
                smsTask.cancel(true);
            if (receiverRegistered) {
                unregisterReceiver(smsReceiver);
                receiverRegistered = false;
            }
            if (registrationReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
            }
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // grantResults can be empty when the permission request is interrupted, in which
                // case no receiver is registered.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerSmsReceiver();
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so the original throwable is rethrown as is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }
}
