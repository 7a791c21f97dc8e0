package com.braletec.wallet.gui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import org.elnenor.upi.security.services.CLServices;

/**
 * Gets the UPI part ready: location (terminalId, storeId), the CL library, APP_START and
 * LIST_KEYS, and SIM binding through SMSVerifyActivity when the server does not know this device
 * yet. Returns RESULT_OK with "url", "isRegistered" and "FROMSMS" (with FROMSMS also "bank_vpa",
 * "user_name" and "vaddr"); any failure finishes without a result.
 */
public class UPIStartingActivity extends BaseActivity implements ResponseCallback {

    TextView errorView;
    AnimationDrawable animation;
    String address;
    private Dialog progressDialog;
    private GoogleApiClient googleApiClient;
    private LocationResultReceiver locationReceiver;
    private String upiUserFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_starting);
        errorView = (TextView) findViewById(R.id.errorView);
        if (WalletUtils.isAuthorized) {
            progressDialog = new Dialog(this, R.style.CustomDialog1);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            ImageView imageView = (ImageView) progressDialog.findViewById(R.id.animation);
            imageView.setBackgroundResource(R.drawable.custom_animation);
            animation = (AnimationDrawable) imageView.getBackground();
            progressDialog.setOnShowListener(new UpiProgressShowListener(this));
            progressDialog.setCancelable(false);
            progressDialog.show();

            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
            googleApiClient.connect();
            LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationRequest.create()).build();
            // The callback goes on with onLocationSettingsSatisfied or straight to initCLService.
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, request)
                    .setResultCallback(new LocationSettingsCallback(this));
        }
    }

    /**
     * Reads the last location and has FetchAddressIntentService turn it into an address;
     * LocationResultReceiver then starts the CL service. Without the location permission it is
     * asked for first under request 1.
     */
    final void onLocationSettingsSatisfied() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            address = location.getLatitude() + "," + location.getLongitude();
        }
        locationReceiver = new LocationResultReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("location_intent"));
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("location", location);
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationSettingsSatisfied();
            } else {
                // Without a location the ids are sent as "null", as when location is switched off.
                WalletUtils.terminalId = "null";
                WalletUtils.storeId = "null";
                initCLService();
            }
        }
    }

    /**
     * UpiServiceConnectionListener calls requestAppStart once the library is connected.
     */
    final void initCLService() {
        try {
            CLServices.initService(getApplicationContext(), new UpiServiceConnectionListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            showError("Unable to start UPI services");
        }
    }

    /**
     * APP_START first; its reply (onResult) sends LIST_KEYS. The mobile goes out encoded as
     * encodedMobile, made here from payerMobile. Both go to upi_url and come back as JSON.
     */
    final void requestAppStart() {
        try {
            WalletUtils.isRetrying = true;
            WalletUtils.encodedMobile = WalletUtils.encodeRequestId("ISO" + WalletUtils.payerMobile, WalletUtils.payerMobile, true);
            WalletUtils.orderId = "APP_START";
            RequestBuilder.buildRegisterRequest(WalletUtils.orderId);
            new ServerRequestTask(this).execute(WalletUtils.errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
            showError("Unable to process");
        }
    }

    /**
     * APP_START gives "S|AppVersion|UPIUserFlag", LIST_KEYS "S|respXml|key". The key XML is kept in
     * slot 1 and the RSA key in slot 7, where the credential screens read them.
     */
    @Override
    public final void onResult(String result) {
        try {
            String[] parts = WalletUtils.splitString(result, '|');
            if (!parts[0].equals("S")) {
                showError(parts.length > 1 ? parts[1] : "Unable to process");
                return;
            }
            parts = WalletUtils.splitString(WalletUtils.notificationText, '|');
            if (!parts[0].equals("S")) {
                // The server's own refusal is shown until the user closes it.
                hideProgress();
                new AlertDialog.Builder(this).setMessage(parts.length > 1 ? parts[1] : "Unable to process")
                        .setCancelable(false)
                        .setPositiveButton("OK", new FinishOnClickListener(this)).show();
                return;
            }
            if (WalletUtils.orderId.equals("APP_START")) {
                upiUserFlag = parts[2];
                WalletUtils.orderId = "LIST_KEYS";
                RequestBuilder.buildHandleRequest(WalletUtils.orderId);
                new ServerRequestTask(this).execute(WalletUtils.errorMessage);
            } else if (WalletUtils.orderId.equals("LIST_KEYS")) {
                if (WalletUtils.paymentListener == null)
                    WalletUtils.paymentListener = new MessageDb(getApplicationContext());
                WalletUtils.paymentListener.updateComment(parts[1], 1);
                WalletUtils.paymentListener.updateComment(parts[2], 7);
                if (upiUserFlag.equals("Y")) {
                    // This mobile is already bound on this device.
                    returnResult(false, "YES", null);
                } else if (WalletUtils.isDirty || WalletUtils.isOtpVerified) {
                    // Scan & Pay needs a registered UPI user; the login screen tells the user.
                    WalletUtils.signature = "N";
                    finish();
                } else {
                    startActivityForResult(new Intent(this, SMSVerifyActivity.class), 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError("Unable to process");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                returnResult(true, data.getStringExtra("isRegistered"), data);
            } else {
                finish();
            }
        }
    }

    /**
     * The url has the scheme, host and port of wap_url, which is all WebViewActivity accepts.
     */
    private void returnResult(boolean fromSms, String isRegistered, Intent smsResult) {
        Intent intent = new Intent();
        intent.putExtra("url", Uri.parse(getString(R.string.wap_url)).buildUpon()
                .encodedPath("/UPI/Html/index.html").clearQuery().build().toString());
        intent.putExtra("isRegistered", isRegistered);
        intent.putExtra("FROMSMS", fromSms);
        if (fromSms) {
            intent.putExtra("bank_vpa", smsResult.getStringExtra("bank_vpa"));
            intent.putExtra("user_name", smsResult.getStringExtra("user_name"));
            intent.putExtra("vaddr", smsResult.getStringExtra("vaddr"));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the message for 5000 ms, then HideAndFinishRunnable closes the screen.
     */
    final void showError(String text) {
        hideProgress();
        errorView.setText(text);
        errorView.setVisibility(View.VISIBLE);
        errorView.postDelayed(new HideAndFinishRunnable(this), 5000);
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            animation.stop();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
    }
}
