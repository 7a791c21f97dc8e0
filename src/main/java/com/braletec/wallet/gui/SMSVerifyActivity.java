/*
 * Verifies the phone's SIM by sending a data SMS that carries a freshly generated auth code, then
 * asks the server whether the number is registered and returns the answer to the calling activity.
 * requestPermissionsAndSend checks the network and both permissions. sendVerificationSms then
 * picks a SIM, and sendSms sends through the matching SmsManager while SmsSentResultReceiver
 * listens for the sent broadcast. requestRegistrationStatus posts a device-validate request whose
 * reply arrives in onResult, which stores the number and ICC ID and then shows a dialog or calls
 * returnResult. State passes through static WalletUtils fields, so authCode and simIccId must be
 * set before the SMS goes out and before onResult saves them.
 */
package com.braletec.wallet.gui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;

import java.util.List;

/**
 * Activity that verifies the SIM by sending a data SMS and then checks registration status. It
 * implements ResponseCallback so ServerRequestTask can report back into onResult, and it
 * hands the outcome to its caller through setResult.
 */
public class SMSVerifyActivity extends BaseActivity implements ResponseCallback {

    /**
     * sendButton is disabled while an SMS is in flight and relabelled by showError. errorText
     * shows transient error codes.
     */
    TextView sendButton, errorText;

    /**
     * Created in onCreate and not cancelable by the user. sendSms shows it, and a failed send or
     * onDestroy cancels it.
     */
    Dialog progressDialog;
    /**
     * Taken from the background of the progress dialog's image in onCreate and handed on through
     * the activity to SmsVerifyShowListener.
     */
    AnimationDrawable animationDrawable;

    /**
     * Every call makes a new authCode, so each attempt sends a different code. On API 22+ the SIM
     * comes from the active subscriptions: with one it sends at once, with several it asks the
     * user. Older versions use the default SmsManager. Any exception ends in error 8009.
     */
    final void sendVerificationSms() {
        try {
            WalletUtils.authCode = WalletUtils.generateTxnId();

            TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
                List<SubscriptionInfo> activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();
                // With no active subscription nothing is sent and no error is shown.
                if (activeSubscriptions.size() == 0)
                    return;
                else if (activeSubscriptions.size() == 1) {
                    SubscriptionInfo subscriptionInfo = activeSubscriptions.get(0);
                    // The sending SIM's ICC ID is kept in WalletUtils.simIccId, and onResult
                    // stores it later under index 8.
                    WalletUtils.simIccId = subscriptionInfo.getIccId();
                    int subscriptionId = subscriptionInfo.getSubscriptionId();
                    sendSms(SmsManager.getSmsManagerForSubscriptionId(subscriptionId));
                } else {
                    // More than one SIM: let the user pick which one sends the SMS
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.sim_layout, null);
                    builder.setView(v).setTitle("Choose Sim").setCancelable(true);

                    // Only the first two subscriptions are offered, so a third SIM never appears
                    // in the chooser.
                    SubscriptionInfo firstSubscription = activeSubscriptions.get(0);
                    SubscriptionInfo secondSubscription = activeSubscriptions.get(1);

                    ImageView simOne = (ImageView) v.findViewById(R.id.sim1);
                    simOne.getDrawable().setTint(firstSubscription.getIconTint());

                    ImageView simTwo = (ImageView) v.findViewById(R.id.sim2);
                    simTwo.getDrawable().setTint(secondSubscription.getIconTint());

                    ((TextView) v.findViewById(R.id.sim1Text)).setText(firstSubscription.getCarrierName());
                    ((TextView) v.findViewById(R.id.sim2Text)).setText(secondSubscription.getCarrierName());

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Each listener carries the dialog and its own subscription, so a tap knows
                    // which SIM to send from.
                    simOne.setOnClickListener(new SimClickListener(this,dialog,firstSubscription));
                    simTwo.setOnClickListener(new SimClickListener(this,dialog,secondSubscription));
                }
            } else {
                // Below API 22 the SIM serial number is stored as simIccId and later saved the
                // same way as an ICC ID.
                WalletUtils.simIccId = manager.getSimSerialNumber();
                sendSms(SmsManager.getDefault());
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError("8009:Unable to process");
        }
    }

    /**
     * The receiver is registered before sendDataMessage, so the SMS_SENT broadcast fired by sentPI
     * is caught. On an exception the receiver is unregistered, the progress dialog closed, the
     * button enabled again and error 8009 shown.
     */
    private void sendSms(SmsManager smsManager) {
        SmsSentResultReceiver receiver = new SmsSentResultReceiver(this);
        try {
            registerReceiver(receiver, new IntentFilter("SMS_SENT"));
            // Request code 0 and flags 0. The intent action matches the receiver's filter, so the
            // sent status reaches it.
            PendingIntent sentPI = PendingIntent.getBroadcast(getBaseContext(), 0, new Intent("SMS_SENT"), 0);

            // Shows the dialog only if it is not already up, so a repeat send does not stack it.
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
            // Disabling the button stops a second tap from sending another code while this one is
            // pending.
            sendButton.setEnabled(false);
            Short port = 1234;
            // The payload is the fixed prefix plus the auth code, turned into bytes with the
            // platform default charset.
            String message = "cubupi " + (WalletUtils.authCode);
            // The delivery intent is null, so only the sent status is reported back, never
            // delivery.
            smsManager.sendDataMessage("09000000000", null, port, message.getBytes(), sentPI, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            unregisterReceiver(receiver);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();
            sendButton.setEnabled(true);
            showError("8009:Unable to process");
        }
    }

    /**
     * Static entry point taking the activity. Without a network it shows 80001 and goes no
     * further. When either permission is missing it requests both with code 1, and
     * onRequestPermissionsResult resumes the flow. Exceptions are swallowed.
     */
    static void requestPermissionsAndSend(SMSVerifyActivity activity) {
        try {
            if (WalletUtils.isNetworkConnected(activity)) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    activity.sendVerificationSms();
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS}, 1);
                }
            } else {
                activity.showError("80001: Unable to process");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Lets other classes in the package call the private sendSms with an SmsManager they chose.
     */
    static void sendSmsFrom(SMSVerifyActivity activity, SmsManager smsManager) {
        activity.sendSms(smsManager);
    }

    /**
     * Builds the result intent with the five server fields and the page url. action1 is passed
     * back as WORKLIST only when the launching intent had it. The activity finishes with
     * RESULT_OK, and overridePendingTransition(0, 0) turns off the exit animation.
     */
    final void returnResult(String phoneNo, String status, String bankVpa, String userName, String vaddr) {
        Intent intent = new Intent();
        if (getIntent().hasExtra("action1")) {
            intent.putExtra("action1", "WORKLIST");
        }
        intent.putExtra("user_name", userName);
        intent.putExtra("vaddr", vaddr);
        intent.putExtra("mobile_number", phoneNo);
        intent.putExtra("isRegistered", status);
        intent.putExtra("bank_vpa", bankVpa);
        intent.putExtra("url", "https://app.example/UPI/Html/index.html");
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Resets the button text and WalletUtils.isSandbox, then shows the message for 5000 ms before
     * HideSmsVerifyErrorRunnable runs.
     */
    final void showError(String text) {
        sendButton.setText("Register");
        WalletUtils.isSandbox = false;
        try {
            errorText.setText(text);
            errorText.setVisibility(View.VISIBLE);
            errorText.postDelayed(new HideSmsVerifyErrorRunnable(this), 5000);
        } catch (Exception ex) {
            showError("8007:Unable to process");
            ex.printStackTrace();
        }
    }

    /**
     * orderId must be set before RequestBuilder.buildDeviceValidateRequest, which receives it, and
     * the encoded id depends on WalletUtils.sessionId already being set. The task posts the request
     * the builder leaves in WalletUtils.errorMessage and reports its result to onResult.
     */
    static void requestRegistrationStatus(SMSVerifyActivity activity) {
        try {
            // isLocked stays true until onResult clears it.
            WalletUtils.isLocked = true;
            WalletUtils.otpPending = true;
            WalletUtils.orderId = "OTP";
            WalletUtils.encodedSessionId = WalletUtils.encodeRequestId("ISO" + WalletUtils.sessionId, WalletUtils.sessionId, true);
            RequestBuilder.buildDeviceValidateRequest(WalletUtils.orderId);
            new ServerRequestTask(activity).execute(new String[]{WalletUtils.errorMessage});
        } catch (Exception ex) {
            activity.showError("8003:Unable to process");
            ex.printStackTrace();
        }
    }

    /**
     * The first field of result only tells whether the call succeeded. The real answer is read
     * from WalletUtils.notificationText as status|phone|state|bankVpa|userName|vaddr. For example
     * "S|+15550100|YES|a|b|c" saves "15550100" under index 4 and then returns the result. Too few
     * fields throw and end in error 8006.
     */
    @Override
    public final void onResult(String result) {
        try {
            WalletUtils.isLocked = false;
            String[] parts = WalletUtils.splitString(result, '|');
            if (parts[0].equals("S")) {
                parts = WalletUtils.splitString(WalletUtils.notificationText, '|');
                if (parts[0].equals("S")) {
                    WalletUtils.orderId.equals("OTP");
                    String phoneNo = parts[1];
                    String isRegistered = parts[2];
                    String bankVpa = parts[3];
                    String userName = parts[4];
                    String vaddr = parts[5];
                    // Only YES, NO and DEVICE save the number and ICC ID. HIDE and any other value
                    // skip the save.
                    if (isRegistered.equals("YES") || isRegistered.equals("NO") || isRegistered.equals("DEVICE")) {
                        // Strips every '+' so the number is stored as digits only, for example
                        // "+15550100" becomes "15550100".
                        String mobileNumber = phoneNo.replaceAll("[+]", "");
                        // MessageDb is created lazily on the first successful reply and reused
                        // through the static field after that.
                        if (WalletUtils.paymentListener == null)
                            WalletUtils.paymentListener = new MessageDb(getApplicationContext());
                        WalletUtils.paymentListener.updateComment(mobileNumber.trim(), 4);
                        WalletUtils.paymentListener.updateComment(WalletUtils.simIccId, 8);
                    }
                    // HIDE returns no result: the button is reset and a non-cancelable dialog is
                    // shown instead.
                    if (isRegistered.equals("HIDE")) {
                        sendButton.setText("Register");
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SMSVerifyActivity.this);
                        builder.setMessage("Kindly Send SMS from your registered mobile number to do UPI transaction")
                                .setTitle("Registration Not successful")
                                .setCancelable(false)
                                .setPositiveButton("OK",new CancelDialogClickListener(this));
                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                    } else if (isRegistered.equals("DEVICE")) {
                        // DEVICE asks before continuing. The listener gets every field so it can
                        // act once the user confirms, and with no cancel option the only exit is
                        // YES.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SMSVerifyActivity.this);
                        builder.setMessage("Mobile No is already registered on another device. Do you want to login on this deivce ?")
                                .setCancelable(false)
                                .setPositiveButton("YES",new  DeviceLoginConfirmListener(this,phoneNo,isRegistered,bankVpa,userName,vaddr));
                        android.support.v7.app.AlertDialog alert = builder.create();
                        alert.show();
                    } else
                        returnResult(phoneNo, isRegistered, bankVpa, userName, vaddr);
                } else {
                    // A failure status carries its message in the second field, which is shown as
                    // it is.
                    showError(parts[1]);
                }
            } else {
                showError("Unable to process");
            }
        } catch (Exception ex) {
            showError("8006:Unable to process");
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        sendButton = (TextView) findViewById(R.id.sendsms);
        errorText = (TextView) findViewById(R.id.errorView);

        // The dialog is built once here and reused for every send attempt.
        progressDialog = new Dialog(this , R.style.CustomDialog1);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        ImageView imageView = (ImageView) progressDialog.findViewById(R.id.animation);
        imageView.setBackgroundResource(R.drawable.custom_animation);
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        progressDialog.setOnShowListener(new SmsVerifyShowListener(this));
        // Not cancelable, so back or outside taps cannot hide it while an SMS is pending.
        progressDialog.setCancelable(false);

        // SendSmsClickListener gets the activity so it can start the flow from the button.
        sendButton.setOnClickListener(new SendSmsClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a dialog that is still showing so its window does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Only the first result, READ_PHONE_STATE, is checked here. If it is denied the
                // caller gets RESULT_CANCELED.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Both permissions are checked again because only the first grant was
                    // examined. If SEND_SMS is still denied, the method returns and nothing
                    // happens.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
                        return;

                    sendVerificationSms();
                }
                break;
            }
        }
    }



}
