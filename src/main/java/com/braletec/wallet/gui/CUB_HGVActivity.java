/*
 * Splash screen that gates entry to login. It refuses rooted devices, devices without working
 * Google Play services, and offline devices, then runs a two-step server handshake before handing
 * over to LoginActivity. onCreate sends a version request tagged "SAFETY_START"; onResult checks
 * the returned token against a double hash and, on a match, starts a SafetyNet attestation over
 * that token. sendNonceRequest sends the "NONCE_VALUE" request, and a verified reply to it marks
 * the session authorized and moves on to login. State between the steps lives in static
 * WalletUtils fields, and orderId tells onResult which reply it is handling.
 */
package com.braletec.wallet.gui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.menu.Crypto;
import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class CUB_HGVActivity extends AppCompatActivity implements ResponseCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * SafetyNet client, built only when Play services are available; onStart and onStop connect
     * and disconnect it only if it is non-null.
     */
    private GoogleApiClient apiClient;
    private byte[] attestationPayload;
    String apiKey;
    private ImageView logoView;
    private ProgressBar progressBar;
    private Intent launchIntent;
    /**
     * Set once the no-internet dialog is shown; until then back presses are ignored.
     */
    private boolean errorShown=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sample);
            WalletUtils.appContext = getApplicationContext();
            progressBar = (ProgressBar) findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF000180, PorterDuff.Mode.MULTIPLY);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id came in as NOTIFICATIONID; a launch without that
            // extra cancels id -1.
            notificationManager.cancel(getIntent().getIntExtra("NOTIFICATIONID", -1));
            launchIntent = getIntent();
            // An OTP verification left over from a finished pass resets all the session flags, so
            // the flow starts again from cleared state.
            if (WalletUtils.isOtpVerified) {
                WalletUtils.isOtpVerified = false;
                WalletUtils.isRetrying = false;
                WalletUtils.isPinVerified = false;
                WalletUtils.isCanceled = false;
                WalletUtils.isAborted = false;
                WalletUtils.isLocked = false;
                WalletUtils.errorReported = false;
            }
            // A PIN already verified in this process skips the splash and resumes the web view,
            // unless the launch is an ACTION_VIEW link, which goes through the handshake and login
            // again.
            if (WalletUtils.isPinVerified && !Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                this.finish();
                return;
            } else {
                logoView = (ImageView) this.findViewById(R.id.imageView);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash);
                animation.setAnimationListener(new EmptyAnimationListener(this));
                logoView.startAnimation(animation);
                WalletUtils.merchantCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                boolean rootReport = false;


                String tags = Build.TAGS;
                // A build signed with test keys, a known su file path, or a hit from `which su`
                // each count as rooted, and the activity then closes with a toast.
                if (tags != null && tags.contains("test-keys")) {
                    rootReport = true;
                } else if (isRootedByFiles() || hasSuCommand()) {
                    rootReport = true;
                }
                if (rootReport) {
                    Toast.makeText(getApplicationContext(), "Rooted Phones Cannot Access this Application", Toast.LENGTH_LONG).show();
                    this.finish();
                } else {
                    if (WalletUtils.isNetworkConnected(CUB_HGVActivity.this)) {//network connected
                        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                            apiClient = new GoogleApiClient.Builder(this).addApi(SafetyNet.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                            try {
                                if (WalletUtils.isNetworkConnected(CUB_HGVActivity.this)) {
                                    // Marks a handshake as in progress; onResult clears it when
                                    // the nonce reply arrives.
                                    WalletUtils.isCanceled = true;
                                    WalletUtils.attemptCount = 0;
                                    WalletUtils.appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                    // orderId tags the pending request, and onResult branches on
                                    // it, so it must be set before execute. The request text is
                                    // also kept in WalletUtils.errorMessage.
                                    WalletUtils.orderId = "SAFETY_START";
                                    WalletUtils.errorMessage = RequestBuilder.buildVersionRequest(WalletUtils.orderId);
                                    new ServerRequestTask(CUB_HGVActivity.this).execute(WalletUtils.errorMessage);
                                } else
                                    showNoInternetDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(this, "This device is not supported. Kindly update Google Play Services.", Toast.LENGTH_SHORT).show();
                            this.finish();
                            return;
                        }
                    } else {
                        showNoInternetDialog();
                        return;
                    }
                }
            }

        }catch (Exception e){

        }
    }

    /**
     * Second handshake step, made static and given the activity explicitly so it can be triggered
     * from outside the instance, using that activity's apiKey. Resetting attemptCount and tagging
     * orderId "NONCE_VALUE" sends the reply into the nonce branch of onResult.
     */
    static void sendNonceRequest(CUB_HGVActivity activity) {
        try {
            if (WalletUtils.isNetworkConnected(activity)) {
                WalletUtils.attemptCount = 0;
                WalletUtils.orderId = "NONCE_VALUE";
                WalletUtils.errorMessage = RequestBuilder.buildNonceRequest("NONCE_VALUE", activity.apiKey);
                new ServerRequestTask(activity).execute(WalletUtils.errorMessage);
            } else
                activity.showNoInternetDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed except through OK, which goes to FinishActivityClickListener;
     * setting errorShown also re-enables the back button.
     */
    final void showNoInternetDialog(){
        errorShown=true;
        LayoutInflater inflater=getLayoutInflater();
        View view=inflater.inflate(R.layout.normalpopup,null);
        TextView error= (TextView) view.findViewById(R.id.title);
        error.setText("No Internet Connection");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sorry, we couldn't connect. Please check your internet connection and try again.")
                .setCustomTitle(view)
                .setCancelable(false)
                .setPositiveButton("OK", new FinishActivityClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Non-cancellable, with Update as its only button, so the user cannot continue past it in this
     * screen.
     */
    private void showUpdateDialog(){
        LayoutInflater inflater=getLayoutInflater();
        View view=inflater.inflate(R.layout.normalpopup,null);
        TextView error= (TextView) view.findViewById(R.id.title);
        error.setText("Update App");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("An Important update is available. Please update the application.")
                .setCustomTitle(view)
                .setCancelable(false)
                .setPositiveButton("Update", new UpdateClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Same non-cancellable pattern as the other dialogs, with OK handled by FinishClickListener
     * and the given message as the body.
     */
    final void showErrorDialog(String message){
        LayoutInflater inflater=getLayoutInflater();
        View view=inflater.inflate(R.layout.errorpopup,null);
        TextView error= (TextView) view.findViewById(R.id.title);
        error.setText("Error");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCustomTitle(view)
                .setCancelable(false)
                .setPositiveButton("OK", new FinishClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * A launch URI with scheme "upi" and host "pay" marks the OTP and the device as verified and
     * keeps the URI in WalletUtils.callbackUri. Login is told to open the worklist when the launch
     * came from the notification, which carries the action1 extra.
     */
    private void proceedToLogin() {
        if (launchIntent.getData() != null) {
            String scheme = launchIntent.getData().getScheme();
            String host = launchIntent.getData().getHost();
            if (host != null && scheme.equals("upi") && host.equals("pay")) {
                WalletUtils.isOtpVerified = true;
                WalletUtils.isRegisteredDevice = true;
                WalletUtils.callbackUri = launchIntent.getData();
            }
        }
        Intent intent = new Intent(this, LoginActivity.class);
        if (getIntent().hasExtra("action1")) {
            intent.putExtra("action1", "WORKLIST");
        }
        // The shared-element transition on the logo view named "logo" is used only on M and above;
        // older versions start login plainly.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, logoView, "logo");
        if (WalletUtils.isOtpVerified) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            startActivity(intent, options.toBundle());
        else
            startActivity(intent);
        this.finish();
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right after a suspension so attestation can still use the client.
        apiClient.connect();
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        new StringBuilder("Error connecting to Google Play Services.").append(connectionResult.getErrorMessage());
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null) {
            this.apiClient.connect();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null) {
            this.apiClient.disconnect();
        }
    }
    @Override
    public void onBackPressed(){
        // Back is ignored on the splash until the no-internet dialog has been shown, after which
        // it closes the activity.
        if(errorShown){
            super.onBackPressed();
            finish();
        }
    }
    /**
     * Checks a fixed list of common su and Superuser locations; the first path that exists ends
     * the loop with true.
     */
    private static boolean isRootedByFiles() {
        boolean result=false;
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" ,"/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()){
                result =true;
                break;
            }
        }
        return result;
    }

    /**
     * Runs `which su` from /system/xbin, and any output line means su was found. Any failure,
     * including a missing `which` binary, counts as not found, and the finally block destroys any
     * process that was started.
     */
    private static boolean hasSuCommand() {
        Process process = null;
        boolean result = false;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
        return result;
    }

    /**
     * The first '|' field of the result must be "S"; the payload fields are then split from
     * WalletUtils.notificationText. A payload status of "S" carries a token and a hash, "update"
     * forces the update dialog, "skip" carries a session token and goes straight to login, and
     * anything else shows an error.
     */
    @Override
    public final void onResult(String result) {
        try {
            final String[] parts=WalletUtils.splitString(result,'|');
            if(parts[0].equals("S")){
                final String[] content=WalletUtils.splitString(WalletUtils.notificationText,'|');
                if(content[0].equals("S")){
                    if (WalletUtils.orderId.equals("SAFETY_START")) {
                        WalletUtils.sessionToken = content[1];
                        final String hash=content[2];
                        // The reply proves itself with a hash equal to Crypto.hash applied twice
                        // to "000" plus the token, so token T must arrive with
                        // Crypto.hash(Crypto.hash("000T")). A mismatch is treated as an outdated
                        // app and shows the update dialog.
                        final String mine3="000"+WalletUtils.sessionToken;
                        final String mine=Crypto.hash(Crypto.hash(mine3));
                        if(mine.equals(hash)) {
                            // The session token's bytes become the attestation nonce, which binds
                            // the SafetyNet result to this session.
                            attestationPayload = WalletUtils.sessionToken.getBytes();
                            // Call the SafetyNet API. This returns a JWS result
                            try {
                                SafetyNet.getClient(this)
                                        .attest(attestationPayload, "YOUR_SAFETYNET_API_KEY")
                                        .addOnSuccessListener(this, new AttestationSuccessListener(this))
                                        .addOnFailureListener(this, new AttestationFailureListener(this));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else
                            showUpdateDialog();
                    }else if (WalletUtils.orderId.equals("NONCE_VALUE")) {
                        // Clears the in-progress marker set when the handshake began in onCreate.
                        WalletUtils.isCanceled = false;
                        final String token = content[1];
                        final String hash=content[2];
                        final String mine3="000"+token;
                        final String mine=Crypto.hash(Crypto.hash(mine3));
                        if (mine.equals(hash)) {
                            // isAuthorized is set only here, after the nonce hash matches, or on a
                            // "skip" reply.
                            WalletUtils.isAuthorized = true;
                            proceedToLogin();
                        }else
                            showUpdateDialog();
                    }
                }else if (content[0].equals("update")) {
                        showUpdateDialog();
                }else if (content[0].equals("skip")) {
                    WalletUtils.sessionToken=content[1];
                    WalletUtils.isAuthorized = true;
                    proceedToLogin();
                } else {
                    showErrorDialog("Failed to Connect Please Try again later");
                }
            } else {
                showErrorDialog("Please Try again later");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
