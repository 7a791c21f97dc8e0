/*
 * Runs a JavaScript-enabled WebView for the wallet's pages and acts as their native side. Page
 * code calls the ScreenView and ResponseCallback methods, and the activity answers with dialogs,
 * with native screens started for a result, or with runnables posted to the WebView that hand
 * results back to the page. Scans, credential capture, contact and bank picks each leave through
 * startActivityForResult or a permission request and come back through onActivityResult or
 * onRequestPermissionsResult under a fixed request code. Captured credentials are gathered into
 * one JSON object with req_txn_id, then either sent to the page or shown first for beneficiary
 * confirmation. Much of the session state sits in static WalletUtils fields and in numbered
 * MessageDb slots shared with other screens, and part of it is carried across recreation through
 * the saved-instance bundle.
 */
package com.braletec.wallet.gui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SubscriptionManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.menu.HistoryEntry;
import com.braletec.wallet.menu.MessageDb;
import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnenor.upi.security.services.CLRemoteResultReceiver;

/**
 * Keeps per-screen state in instance fields and cross-instance values in static fields. The static
 * accessors below expose private fields to helper classes that are handed this activity.
 */
public class WebViewActivity extends AppCompatActivity implements ScreenView, ResponseCallback {
    /**
     * These hold the arguments of the last showDetailed call, so the permission results for codes
     * 6 and 12 and a resend result (resultCode 2) can restart the same credential flow.
     */
    String eventName;
    String responseJson;
    String nextEventName;
    String otpMobile;
    String otpTranType;
    Dialog progressDialog;
    AnimationDrawable progressAnimation;
    WebView webView;
    /**
     * Payee fields and the raw text of the last UPI link or QR code are filled by handleUpiUri and
     * handleUpiQrCode and read back by resetForm when the scanned details are shown.
     */
    String paymentAmount;
    /**
     * Passed to every PageOtpSmsReceiver that registerSmsReceiver creates.
     */
    int smsMode;
    String paymentRemarks;
    /**
     * Also the fallback source of tid and tr in setPlaceholder, so it must still hold the scanned
     * link when a payment result arrives.
     */
    String qrText;
    /**
     * True when the launch intent has an action1 extra; onNewIntent also sets it to true.
     */
    boolean hasRemindAction;
    /**
     * Set to true in onCreate and cleared by cleanCacheDirectory.
     */
    boolean firstLoad;
    /**
     * Screen size and status bar height in dp, computed once in onCreate as pixels divided by
     * display density.
     */
    double screenWidthDp;
    double screenHeightDp;
    double statusBarHeightDp;
    double contentHeightDp;
    /**
     * smsReceiverRegistered tells stopSmsListening whether there is a receiver to unregister.
     * smsTask is the wait task that startSmsWatch starts and stopSmsListening cancels.
     */
    PageOtpSmsReceiver smsReceiver;
    boolean smsReceiverRegistered = false;
    ConnectionWaitTask smsTask = null;
    /**
     * Seeded from the url extra and, in dirty or OTP-verified mode, replaced from the intent
     * again. onCreate loads it only when it is null or passes isAppUrl.
     */
    String startUrl = null;
    String pendingAction = null;
    boolean versionLoaded = false;
    /**
     * resetAttemptCount sets this back to zero.
     */
    int attemptCount = 0;
    boolean reloadPending = false;
    /**
     * When true, the Retry button in showConnectionError reloads wap_url with
     * WalletUtils.errorMessage as the query instead of the menu. It is set on the
     * RESULT_FIRST_USER paths of onActivityResult.
     */
    boolean useCredentialUrl = false;
    String otpUrl = null;
    String benMobileNo = null;
    ImageView homeButton;
    String payeeName;
    String payeeAddress;
    private ImageView exitButton;
    private TextView errorText;
    /**
     * Created only for authorized launches. onResume registers it and onPause unregisters it, so
     * both check it for null.
     */
    private WebViewMessageReceiver messageReceiver;
    /**
     * Result of the last registerApp call in onResult; setSessionActive can also write it.
     */
    private boolean appRegistered = false;
    private String keyValue;

    /**
     * Credential context loaded in startCredentialFlow. The device token and key come from store
     * slots 1 and 5; the allowed list and the beneficiary popup list come from the parsed
     * response.
     */
    private String deviceToken = "";
    private String credAllowedList = "";
    private String encKey = "";
    String benPopupList = "";
    private String autoFlag;
    /**
     * Navigation history of HistoryEntry records: showTimed pushes entries, and dismiss pops the
     * current one and replays the entry below it.
     */
    private ArrayList pageHistory = new ArrayList();
    /**
     * Today's date, captured when setNote opens the date picker. pickerMonth is zero-based, like
     * Calendar.MONTH.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    /**
     * These are static, so their values outlive this instance. They are set from launch extras in
     * dirty or OTP-verified mode and from the result of request 5.
     */
    static String registeredFlag;
    static String userName;
    static String bankVpa;
    static String virtualAddress;
    /**
     * Encoded by clear() and passed as the timestamp argument of every postPaymentRequest call in
     * this class; it is null until clear() has run.
     */
    static String isoTimestamp;

    public WebViewActivity() {
        new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sits inside the try, so a failure there also ends in the login redirect
        // below.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web);
            // The saved flag is restored before the gate, so a recreated activity is judged by the
            // value it had when its state was saved.
            if (savedInstanceState != null) {
                WalletUtils.isAuthorized = savedInstanceState.getBoolean("safety");
            }
            // Without authorization the activity finishes before any WebView, receiver or listener
            // is set up.
            if (!WalletUtils.isAuthorized) {
                finish();
            } else {
                messageReceiver = new WebViewMessageReceiver(this);
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }

                // The url extra seeds startUrl; the dirty or OTP-verified branch below reads it
                // again.
                if (getIntent().getStringExtra("url") != null) {
                    startUrl = getIntent().getStringExtra("url");
                }

                // Device and package identifiers go into WalletUtils. From there the payment
                // request arguments and the saved-instance bundle pick them up.
                WalletUtils.deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                WalletUtils.appId = getPackageName();
                hasRemindAction = getIntent().hasExtra("action1");
                // The MessageDb store is created once and shared through WalletUtils. As used in
                // this class, its slots hold the device token (1), customer id (2), a timestamp
                // (3), mobile number (4), an encoded key (5), app version (6) and bank name (7).
                if (WalletUtils.paymentListener == null) {
                    WalletUtils.paymentListener = new MessageDb(this);
                }
                // A stored, non-blank mobile number wins over the mobile_number extra. If neither
                // exists, WalletUtils.mobileNumber keeps its previous value.
                if (WalletUtils.paymentListener.getCommentById(4) != null && !WalletUtils.paymentListener.getCommentById(4).trim().isEmpty()) {
                    WalletUtils.mobileNumber = WalletUtils.paymentListener.getCommentById(4);
                } else if (getIntent().hasExtra("mobile_number")) {
                    WalletUtils.mobileNumber = getIntent().getStringExtra("mobile_number");
                }
                firstLoad = true;
                int statusBarHeight = 0;
                // The status bar height comes from the platform's status_bar_height dimension and
                // stays 0 when that resource is not found.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                // Pixels are converted to dp by dividing by density. A 1080 by 1920 display at
                // density 3.0 gives 360 by 640 dp, and a 72 px status bar gives 24 dp.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                float density = metrics.density;
                screenWidthDp = (double) screenWidth / density;
                screenHeightDp = (double) screenHeight / density;
                statusBarHeightDp = (double) statusBarHeight / density;

                // The toolbar listener receives the density, so it can work in dp once the toolbar
                // has been laid out.
                toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ToolbarLayoutListener(this, toolbar, density));
                webView = findViewById(R.id.web);
                webView.requestFocus(View.FOCUS_DOWN);
                // Page scripts need JavaScript and DOM storage. The WebInterface object is
                // reachable from those scripts under the name Android.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.addJavascriptInterface(new WebInterface(this), "Android");
                // Built before any page loads, so later show, dismiss and cancel calls find a
                // dialog.
                initProgressDialog();
                homeButton = findViewById(R.id.home);
                exitButton = findViewById(R.id.exit);
                errorText = findViewById(R.id.errorView);
                // In dirty or OTP-verified mode only Exit is shown. Otherwise both buttons appear
                // only when logged out with screenMode 1.
                if (!WalletUtils.isDirty && !WalletUtils.isOtpVerified) {
                    if (!WalletUtils.isLoggedIn && WalletUtils.screenMode == 1) {
                        homeButton.setVisibility(View.VISIBLE);
                        exitButton.setVisibility(View.VISIBLE);
                    } else {
                        homeButton.setVisibility(View.GONE);
                        exitButton.setVisibility(View.GONE);
                    }
                } else {
                    homeButton.setVisibility(View.GONE);
                    exitButton.setVisibility(View.VISIBLE);
                }
                homeButton.setOnClickListener(new ShowMenuClickListener(this));
                exitButton.setOnClickListener(new ExitConfirmClickListener(this));
                webView.setWebViewClient(new WebViewActivityClient(this, toolbar));
                webView.setWebChromeClient(new WebViewChromeClient(this));
                // A page loads only while a network connection exists. Otherwise the connection
                // dialog offers a Retry that loads the menu or credential URL.
                if (WalletUtils.isNetworkConnected(this)) {
                    // In dirty or OTP-verified mode the launch intent supplies the registration
                    // values and the URL, overriding the earlier startUrl, and secure mode is
                    // switched off.
                    if (WalletUtils.isDirty || WalletUtils.isOtpVerified) {
                        boolean fromSms = getIntent().getBooleanExtra("FROMSMS", false);
                        if (fromSms) {
                            bankVpa = getIntent().getStringExtra("bank_vpa");
                            userName = getIntent().getStringExtra("user_name");
                            virtualAddress = getIntent().getStringExtra("vaddr");
                        }
                        registeredFlag = getIntent().getStringExtra("isRegistered");
                        startUrl = getIntent().getStringExtra("url");
                        WalletUtils.isSecureMode = false;
                    }

                    // A non-null URL must share scheme, host and port with wap_url. Any other URL
                    // is refused, and the user is sent to login with the error text.
                    if (startUrl == null || isAppUrl(startUrl)) {
                        webView.loadUrl(startUrl);
                    } else {
                        postToWebView("Something went wrong. Please login again");
                    }
                } else {
                    showConnectionError("No Internet Connection");
                }
            }
        } catch (Exception e) {
            postToWebView("Something went wrong. Please login again");
        }
    }

    /**
     * The dialog's animation starts when it is shown and stops on cancel through the two
     * listeners. Back press cannot cancel it, so code has to hide it.
     */
    final void initProgressDialog() {
        progressDialog = new Dialog(this, R.style.CustomDialog1);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        ImageView imageView = progressDialog.findViewById(R.id.animation);
        imageView.setBackgroundResource(R.drawable.custom_animation);
        progressAnimation = (AnimationDrawable) imageView.getBackground();
        progressDialog.setOnShowListener(new StartProgressOnShowListener(this));
        progressDialog.setOnCancelListener(new StopProgressOnCancelListener(this));
        progressDialog.setCancelable(false);
    }

    /**
     * Prepares OTP capture. otpReceived is reset first. The SMS receiver is registered now, or
     * after the permission for code 1 is granted. The wait task starts in both cases.
     */
    final void startSmsWatch() {
        WalletUtils.otpReceived = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        } else {
            registerSmsReceiver();
        }

        // Running on the shared thread pool keeps the task from queuing behind other AsyncTasks on
        // the default serial executor.
        smsTask = new ConnectionWaitTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            smsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null});
        }

    }

    /**
     * Listens for incoming SMS at the highest possible priority, ahead of lower-priority receivers
     * of the same ordered broadcast. The flag lets stopSmsListening unregister it.
     */
    private void registerSmsReceiver() {
        smsReceiver = new PageOtpSmsReceiver(smsMode);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
        smsReceiverRegistered = true;
    }

    /**
     * This is the last check before credential capture. Without RECEIVE_SMS it asks with code 6,
     * and the result handler for that code starts the flow whether or not the permission was
     * granted.
     */
    private void retryWithSmsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 6);
        } else {
            startCredentialFlow(responseJson, eventName, nextEventName, keyValue, autoFlag);
        }
    }

    /**
     * Returns false and asks for READ_PHONE_STATE with code 12 when that permission is missing;
     * once granted, the code 12 handler calls this method again. From Android 5.1, a non-null
     * active subscription list counts as a SIM being present. Earlier versions are assumed to have
     * one, and any exception counts as no SIM.
     */
    private boolean isSimAvailable() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
                return false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (SubscriptionManager.from(this).getActiveSubscriptionInfoList() != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares origin only: scheme and host ignoring case, and the port exactly, against the
     * configured wap_url. Path and query may differ, so any page on that host passes. An explicit
     * port on one side and none on the other fails, because an absent port reads as -1. A null
     * URL, or a base without scheme or host, returns false.
     */
    private boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(this.getString(R.string.wap_url));
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getHost() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Opens the UPI home page by adding HandleID=UPI as the query of wap_url. onNewIntent uses it
     * when no registration retry is running.
     */
    final void loadUpiHome() {
        String url = this.getString(R.string.wap_url) + "?" + "HandleID=UPI";
        this.webView.loadUrl(url);
    }

    void resetAttemptCount() {
        attemptCount = 0;
    }

    /**
     * Runs on the first page load: the WebView's cache is dropped (with its disk files when
     * includeDiskFiles is set).
     */
    final void cleanCacheDirectory(boolean includeDiskFiles) {
        firstLoad = false;
        webView.clearCache(includeDiskFiles);
    }

    /**
     * These static accessors let helper classes that receive this activity set appRegistered and
     * reach the error text view.
     */
    static void setSessionActive(WebViewActivity activity, boolean active) {
        activity.appRegistered = active;
    }

    static TextView getErrorText(WebViewActivity activity) {
        return activity.errorText;
    }

    /**
     * Grabs the decor view's drawing cache and crops off the status bar, whose height is the top
     * of the visible display frame. On a 1080 by 1920 display with a 63 px frame top, the result
     * is 1080 by 1857, taken from row 63. The cache is destroyed after the crop.
     */
    private static Bitmap captureScreen(Activity context) {
        View v = context.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap b = v.getDrawingCache();
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        Bitmap ss = Bitmap.createBitmap(b, 0, statusBarHeight, width, height - statusBarHeight);
        v.destroyDrawingCache();
        return ss;
    }

    /**
     * Zero-pads day and month to two digits and appends the year unchanged, so day 5 and month 9
     * give 05/09/ followed by the year. The month is printed as passed, so a zero-based Calendar
     * month must be raised by one first.
     */
    String formatDate(int day, int month, int year) {
        return new StringBuilder().append(day < 10 ? "0" + day : String.valueOf(day)).append("/")
                .append(month < 10 ? "0" + month : String.valueOf(month)).append("/").append(year).toString();
    }

    /**
     * Saves under Pictures/Screenshots on external storage and creates the folder when it is
     * missing. The millisecond timestamp gives each save a new file name. The toast appears only
     * after the stream has closed, and an IOException is only logged.
     */
    private void saveScreenshot(Bitmap ss) {

        try {
            // image naming and path on external storage
            final String mPath = Environment.getExternalStorageDirectory() + "/Pictures";
            File folder = new File(mPath, "Screenshots");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File imageFile = new File(folder, "IMG_" + System.currentTimeMillis() + "_WALLET" + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            ss.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.close();
            Toast.makeText(getApplicationContext(), "screenshot saved", Toast.LENGTH_LONG).show();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Shows a notification with PAY and REMIND actions. A message of exactly two pipe-separated
     * parts displays its first part only; any other message is displayed whole. Every intent
     * carries the full message.
     */
    void showPayNotification(Context context, String message) {
        try {
            String[] parts = WalletUtils.splitString(message, '|');
            String text;
            if (parts.length == 2) {
                text = parts[0];
            } else {
                text = message;
            }
            SharedPreferences preferences = context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
            // The id is read from shared preferences and written back incremented after notify, so
            // consecutive notifications get distinct ids and distinct PendingIntent request codes.
            // A stored 7 shows notification 7 and stores 8.
            int notificationId = preferences.getInt("notification_id_key", 0);
            Intent openIntent = new Intent(context, WebViewActivity.class);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            openIntent.putExtra("message", message);
            PendingIntent openPending = PendingIntent.getActivity(context, notificationId, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Intent payIntent = new Intent(context, WebViewActivity.class);
            payIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            payIntent.putExtra("message", message);
            // The PAY intent carries the notification id, and onNewIntent cancels the notification
            // named by this extra.
            payIntent.putExtra("NOTIFICATIONID", notificationId);
            PendingIntent payPending = PendingIntent.getActivity(context, notificationId, payIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Intent remindIntent = new Intent(context, RemindActivity.class);
            remindIntent.putExtra("message", message);
            remindIntent.putExtra("NOTIFICATIONID", notificationId);
            PendingIntent remindPending = PendingIntent.getActivity(context, notificationId, remindIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentIntent(openPending)
                    .setContentTitle("Notification").setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentText(text).setAutoCancel(true).setSound(sound)
                    .addAction(R.drawable.pay, "PAY", payPending)
                    .addAction(R.drawable.remind, "REMIND", remindPending);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallet_logo_big);
            // Up to KitKat the big logo is used as the small icon. Later versions use a separate
            // small icon plus the large logo bitmap.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                builder.setSmallIcon(R.drawable.wallet_logo_small);
            } else {
                builder.setSmallIcon(R.drawable.n1);
                builder.setLargeIcon(largeIcon);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
            SharedPreferences.Editor editor = preferences.edit();
            notificationId++;
            editor.putInt("notification_id_key", notificationId);
            editor.apply();
        } catch (Exception e) {
            // the notification is best effort
        }
    }

    /**
     * Parses a UPI link opened from outside. Every %20, and then every other %, becomes a space
     * before the text is parsed again; the rewritten text stays in qrText. A link needs non-empty
     * pa and pn, while tn and am may be absent. A valid link is verified on the WebView's thread.
     * Otherwise the OTP-verified flag is cleared and an Invalid QR Code alert appears.
     */
    void handleUpiUri(Uri uri) {
        try {
            qrText = uri.toString();
            qrText = qrText.replaceAll("%20", " ");
            qrText = qrText.replaceAll("%", " ");
            Uri parsed = Uri.parse(qrText);
            payeeAddress = parsed.getQueryParameter("pa");
            payeeName = parsed.getQueryParameter("pn");
            paymentRemarks = parsed.getQueryParameter("tn");
            paymentAmount = parsed.getQueryParameter("am");
            if (payeeAddress != null && payeeAddress != "" && payeeName != null && payeeName != "" && !payeeName.isEmpty() && !payeeAddress.isEmpty()) {
                webView.post(new QrVerifyWithFlagRunnable(this));
            } else {
                WalletUtils.isOtpVerified = false;
                LayoutInflater inflater = getLayoutInflater();
                View titleView = inflater.inflate(R.layout.errorpopup, null);
                TextView title = titleView.findViewById(R.id.title);
                title.setText("Alert");
                new AlertDialog.Builder(WebViewActivity.this)
                        .setCustomTitle(titleView).setCancelable(false).setMessage("Invalid QR Code")
                        .setPositiveButton("Ok", new CancelAndResetListener(this))
                        .create().show();
            }
        } catch (Exception e) {
            // an unreadable link is ignored
        }
    }

    /**
     * Turns a credential result bundle into the JSON the page expects. A non-empty error entry is
     * parsed for errorCode and errorText and shown as a toast, and nothing is sent. Otherwise each
     * block's data.encryptedBase64String is stored under a key chosen by the block's type, and
     * req_txn_id is added.
     */
    void handleCredentialResult(Bundle data, String evtName, String nxtEvent, String credAllowed, String popupList) {
        JSONObject allowed;
        try {
            allowed = new JSONObject(credAllowed);
        } catch (JSONException e) {
            e.printStackTrace();
            allowed = null;
        }
        String error = data.getString("error");
        if (error != null && !error.isEmpty()) {
            try {
                JSONObject errorJson = new JSONObject(error);
                String errorCode = errorJson.getString("errorCode");
                String errorText = errorJson.getString("errorText");
                Toast.makeText(getApplicationContext(), errorCode + ":" + errorText, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            HashMap<String, String> credBlocks = (HashMap<String, String>) data.getSerializable("credBlocks");
            JSONObject credentials = new JSONObject();
            // Type matching ignores case, and SMS maps to otp. mpin, nmpin and atmpin keep their
            // names when the allowed list has them. Any other block lands in authinput, where a
            // later block overwrites an earlier one. Example: blocks MPIN and SMS, with allowed
            // holding mpin and otp, give mpin and otp entries, and req_txn_id is then added.
            for (String credType : credBlocks.keySet()) {
                try {
                    JSONObject block = new JSONObject(credBlocks.get(credType));
                    if (allowed.has("mpin") && credType.equalsIgnoreCase("mpin")) {
                        credentials.put("mpin", block.getJSONObject("data").getString("encryptedBase64String"));
                        continue;
                    }
                    if (allowed.has("nmpin") && credType.equalsIgnoreCase("nmpin")) {
                        credentials.put("nmpin", block.getJSONObject("data").getString("encryptedBase64String"));
                        continue;
                    }
                    if (allowed.has("otp") && credType.equalsIgnoreCase("SMS")) {
                        credentials.put("otp", block.getJSONObject("data").getString("encryptedBase64String"));
                        continue;
                    }
                    if (allowed.has("atmpin") && credType.equalsIgnoreCase("atmpin")) {
                        credentials.put("atmpin", block.getJSONObject("data").getString("encryptedBase64String"));
                        continue;
                    }
                    credentials.put("authinput", block.getJSONObject("data").getString("encryptedBase64String"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                credentials.put("req_txn_id", WalletUtils.txnId);
                // collect_payment_2, make_payment_2, insta_payment_2 and worklist_accept_2 go
                // through the confirmation dialog, which reads popupList and the shared
                // requestPayload. startCredentialFlow must therefore have parsed the response
                // earlier.
                if (!nxtEvent.equals("collect_payment_2") && !nxtEvent.equals("make_payment_2") && !nxtEvent.equals("insta_payment_2")
                        && !nxtEvent.equals("worklist_accept_2")) {
                    sendCredentials(credentials, evtName, nxtEvent);
                } else {
                    showBeneficiaryConfirm(credentials, evtName, nxtEvent, popupList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the QR generator for request code 3. RESULT_OK brings back the menu page;
     * RESULT_FIRST_USER leads to the credential reload or to login.
     */
    void openQrCode(String qrInfo, String name) {
        try {
            Intent intent = new Intent(this, GenerateQRCode.class);
            intent.putExtra("qrcodeinfo", qrInfo);
            intent.putExtra("name", name);
            startActivityForResult(intent, 3);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scanner's detection counter is reset before each scan. The result comes back under
     * request code 2, with the code in the QRCODE extra.
     */
    void openScanQrCode() {
        try {
            WalletUtils.detectionCount = 0;
            startActivityForResult(new Intent(this, ScanQRCode.class), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a plain-text summary: the source account from the straccount field of requestPayload,
     * then address, name and amount for each entry of the popupList JSON array. A missing key or
     * bad JSON throws before the dialog is built, so neither the dialog nor the credentials go
     * out. Continue hands the credentials and both events to ConfirmClickListener.
     */
    private void showBeneficiaryConfirm(final JSONObject credentials, final String evtName, final String nxtEvent, final String popupList) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            StringBuffer buffer = new StringBuffer();
            buffer.append("FROM ACCOUNT: ");
            buffer.append(WalletUtils.requestPayload.getString("straccount"));
            buffer.append("\n\n");
            buffer.append("Beneficiary Details" + "\n\n");
            JSONArray jsonArray = new JSONArray(popupList);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                buffer.append("VIRTUAL ADDRESS: ");
                buffer.append(jsonObject.getString("strpayeeAddr"));
                buffer.append("\n");
                buffer.append("NAME: ");
                buffer.append(jsonObject.getString("strpayeeName"));
                buffer.append("\n");
                buffer.append("AMOUNT: ");
                buffer.append(jsonObject.getString("strtxnAmount"));
                buffer.append("\n\n");
            }

            builder.setCancelable(false)
                    .setMessage(buffer.toString())
                    .setTitle("Confirm Details")
                    .setPositiveButton("Continue", new ConfirmClickListener(this, credentials, evtName, nxtEvent))
                    .setNegativeButton("Cancel", new DismissClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts credential capture from a server response. The response becomes
     * WalletUtils.requestPayload, which showBeneficiaryConfirm reads later. credAllowedString must
     * be present. benpopup is optional, and when it is absent benPopupList keeps its earlier
     * value. Any failure is only logged.
     */
    private void startCredentialFlow(String response, String evtName, String nxtEvent, String encKey, String autoInput) {
        try {
            WalletUtils.requestPayload = new JSONObject(response);
            // Slots 1 and 5 give the device token and the key passed to encryptFields. The encKey
            // parameter is a separate value, passed on as the intent's key extra or to
            // OtpResultReceiver.
            deviceToken = WalletUtils.paymentListener.getCommentById(1);
            this.encKey = WalletUtils.paymentListener.getCommentById(5);
            credAllowedList = WalletUtils.requestPayload.getString("credAllowedString");
            if (WalletUtils.requestPayload.has("benpopup")) {
                benPopupList = WalletUtils.requestPayload.getString("benpopup");
            }
            WalletUtils.getTransactionId();
            // With autoInput yes, capture runs in OnusNewActivity and returns under request 8,
            // with the bank name taken from slot 7. Otherwise the shared credential service
            // collects the input and answers through OtpResultReceiver. A null autoInput throws
            // here, and the exception is logged.
            if (autoInput.equalsIgnoreCase("yes")) {
                WalletUtils.bankName = WalletUtils.paymentListener.getCommentById(7);
                ResendOtpResultReceiver mReceiver = new ResendOtpResultReceiver(this, new Handler());
                Intent intent = new Intent(this, OnusNewActivity.class);
                intent.putExtra("credAllowedString", credAllowedList);
                intent.putExtra("getpayInfoArray", WalletUtils.buildPayeeDetailsJson());
                intent.putExtra("result", mReceiver);
                intent.putExtra("key", encKey);
                intent.putExtra("eventName", evtName);
                intent.putExtra("nextEventName", nxtEvent);
                intent.putExtra("popupList", benPopupList);
                this.startActivityForResult(intent, 8);
            } else {
                CLRemoteResultReceiver preOnusCallback = new CLRemoteResultReceiver(
                        new OtpResultReceiver(this, new Handler(), evtName, nxtEvent, encKey));
                WalletUtils.clServices.getCredential("NPCI", deviceToken, credAllowedList, WalletUtils.buildPayerBankJson(), WalletUtils.buildTransactionJson(), WalletUtils.buildPayeeDetailsJson(),
                        WalletUtils.encryptFields(this.encKey), "en_US", preOnusCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses any progress dialog first, so it cannot hide the alert. Retry loads the menu page,
     * or wap_url with WalletUtils.errorMessage as the query when useCredentialUrl is set. The
     * message becomes the dialog title.
     */
    final void showConnectionError(String message) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            String url;
            if (!this.useCredentialUrl) {
                url = this.getString(R.string.wap_url) + "?" + "HandleID=WALLET_SHOW_MENU";
            } else {
                url = this.getString(R.string.wap_url) + "?" + WalletUtils.errorMessage;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Sorry, we couldn't connect. Please check your internet connection and try again.")
                    .setTitle(message)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new UrlDialogListener(this, url));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            postToWebView("Something went wrong. Please login again");
        }

    }

    /**
     * Yes runs WebViewDialogListener and No runs DismissOnlyListener; back press cannot dismiss
     * the dialog. onBackPressed uses it for the exit question.
     */
    final void showYesNoDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new WebViewDialogListener(this))
                    .setNegativeButton("No", new DismissOnlyListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            postToWebView("Something went wrong. Please login again");
        }
    }

    /**
     * Posting to the WebView's queue makes LoginRedirectRunnable run on the UI thread after work
     * already queued there. Several callers pass the literal text null, which logoutToLogin treats
     * as no error.
     */
    final void postToWebView(String error) {
        webView.post(new LoginRedirectRunnable(this, error));
    }

    /**
     * Shows the message in the error bar, and a runnable posted with a 5000 ms delay hides it
     * again. It also clears the sandbox flag.
     */
    private void showErrorText(String message) {
        WalletUtils.isSandbox = false;
        TextView view = errorText;
        view.setText(message);
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new HideWebViewErrorRunnable(this), 5000L);
    }

    /**
     * Modal error alert with an Error title view; OK runs DismissDialogClickListener.
     */
    private void showErrorPopup(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.errorpopup, null);
        TextView title = titleView.findViewById(R.id.title);
        title.setText("Error");
        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
        builder.setMessage(message)
                .setCustomTitle(titleView)
                .setCancelable(false)
                .setPositiveButton("OK", new DismissDialogClickListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Safe to call repeatedly. The task is cancelled only while it is not already cancelled, and
     * the receiver is unregistered only while the flag says it is registered.
     */
    final void stopSmsListening() {
        if (this.smsTask != null && !this.smsTask.isCancelled()) {
            this.smsTask.cancel(true);
        }

        if (this.smsReceiverRegistered) {
            this.unregisterReceiver(this.smsReceiver);
            this.smsReceiverRegistered = false;
        }
    }

    /**
     * Logs out in place. redirectUrl 99 marks the request, and buildLogoutRequest prepares
     * WalletUtils.errorMessage, which becomes the query of wap_url. In onResult, an S reply with
     * userName S and redirectUrl 99 then redirects to login.
     */
    final void reloadWithCredentials() {
        try {
            WalletUtils.redirectUrl = "99";
            RequestBuilder.buildLogoutRequest();
            String url = this.getString(R.string.wap_url) + "?" + WalletUtils.errorMessage;
            if (WalletUtils.isNetworkConnected(this)) {
                webView.loadUrl(url);
            } else {
                showConnectionError("No Internet Connection");
            }
        } catch (Exception e) {
            postToWebView("Error");
        }

    }

    /**
     * Called before leaving for login or SMS verification. After destroy the WebView must not be
     * loaded or posted to again.
     */
    final void destroyWebView() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.webView.stopLoading();
        this.webView.destroy();
    }

    /**
     * Opens the contact suggestion screen for the beneficiary number. The result comes back under
     * request 4 with ContactName and ContactNum.
     */
    private void openPhoneSuggestion() {
        Intent intent = new Intent(WebViewActivity.this, com.braletec.wallet.gui.PhSuggestion.class);
        intent.putExtra("BenMobNo", benMobileNo);
        startActivityForResult(intent, 4);
    }


    /**
     * Classifies qrText from the scanner (request 17). Text starting with upi is rewritten and
     * parsed as in handleUpiUri, needs non-empty pa and pn, and is verified on the WebView's
     * thread. Text with the 000201 prefix goes to BharatQrVerifyRunnable, and anything else shows
     * Invalid QR Code. Unlike handleUpiUri, an invalid upi code leaves the OTP-verified flag
     * unchanged.
     */
    final void handleUpiQrCode() {
        try {
            Uri uri = null;
            if (qrText.startsWith("upi")) {
                qrText = qrText.replaceAll("%20", " ");
                qrText = qrText.replaceAll("%", " ");
                uri = Uri.parse(qrText);
                payeeAddress = uri.getQueryParameter("pa");
                payeeName = uri.getQueryParameter("pn");
                paymentRemarks = uri.getQueryParameter("tn");
                paymentAmount = uri.getQueryParameter("am");

                if (payeeAddress != null && payeeAddress != "" && payeeName != null && payeeName != "" && !payeeAddress.isEmpty() && !payeeName.isEmpty()) {
                    webView.post(new QrVerifyRunnable(this));
                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    View titleView = inflater.inflate(R.layout.errorpopup, null);
                    TextView title = titleView.findViewById(R.id.title);
                    title.setText("Alert");
                    new AlertDialog.Builder(WebViewActivity.this)
                            .setCustomTitle(titleView).setMessage("Invalid QR Code")
                            .setPositiveButton("Ok", new WebViewDialogCancelListener(this))
                            .create().show();
                }
            } else if (qrText.startsWith("000201")) {
                webView.post(new BharatQrVerifyRunnable(this));
            } else {
                LayoutInflater inflater = getLayoutInflater();
                View titleView = inflater.inflate(R.layout.errorpopup, null);
                TextView title = titleView.findViewById(R.id.title);
                title.setText("Alert");
                new AlertDialog.Builder(WebViewActivity.this)
                        .setCustomTitle(titleView).setMessage("Invalid QR Code")
                        .setPositiveButton("Ok", new WebViewDialogDismissListener(this))
                        .create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the app version in slot 6, encodes isoTimestamp from the payer mobile number, marks
     * versionLoaded, and posts IsRegisteredRunnable with the installed package's version name.
     */
    @Override
    public final void clear() {
        try {
            WalletUtils.paymentListener.updateComment(WalletUtils.appVersion, 6);
            String appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            isoTimestamp = WalletUtils.encodeRequestId("ISO" + WalletUtils.payerMobile, WalletUtils.payerMobile, true);
            versionLoaded = true;
            webView.post(new IsRegisteredRunnable(this, appVersionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(String message) {
        try {
            String[] resultArray;
            // Registration mode, entered after showMessage sets isRetrying. The message's first
            // field must be S; WalletUtils.notificationText is then split the same way and must
            // also start with S. For the GET_TOKEN order its second field is a Base64 key. The key
            // is kept raw as encryptionKey and converted to hex for encryptPayload. A successful
            // registerApp saves the customer id, a timestamp and the hex key in slots 2, 3 and 5.
            if (WalletUtils.isRetrying) {
                resultArray = WalletUtils.splitString(message, '|');
                if (resultArray[0].equals("S")) {
                    resultArray = WalletUtils.splitString(WalletUtils.notificationText, '|');
                    if (resultArray[0].equals("S")) {
                        if (WalletUtils.orderId.equals("GET_TOKEN")) {
                            String encoded = resultArray[1];
                            WalletUtils.encryptionKey = encoded;
                            encoded = WalletUtils.toHex(Base64.decodeBase64(encoded.getBytes()));
                            String msg = WalletUtils.mobileNumber;
                            msg = WalletUtils.encryptPayload(WalletUtils.sessionId, msg, encoded, WalletUtils.merchantCode);
                            this.appRegistered = WalletUtils.clServices.registerApp(WalletUtils.sessionId, WalletUtils.mobileNumber, WalletUtils.merchantCode, msg);
                            if (appRegistered) {
                                WalletUtils.paymentListener.updateComment(WalletUtils.customerId, 2);
                                WalletUtils.paymentListener.updateComment(WalletUtils.getTimestamp(), 3);
                                WalletUtils.paymentListener.updateComment(encoded, 5);
                            }
                        }
                    } else {
                        showErrorText(WalletUtils.notificationText);
                    }
                } else {
                    showErrorText("Unable to process");
                }
            } else {
                // Normal mode: the code before the first pipe is trimmed. S acts on
                // WalletUtils.userName and redirectUrl. E and EX send the second field to login.
                // RETRYEX resends WalletUtils.errorMessage while online. A reply with no second
                // field throws and ends in the generic message below.
                resultArray = message.split("\\|");
                if (resultArray[0].trim().equals("S")) {
                    if (WalletUtils.safeEquals(WalletUtils.userName, "S")) {
                        if (WalletUtils.safeEquals(WalletUtils.redirectUrl, "99")) {
                            postToWebView("null");
                        } else if (WalletUtils.safeEquals(WalletUtils.redirectUrl, "29")) {
                        }
                    } else if (WalletUtils.safeEquals(WalletUtils.userName, "F")) {
                        postToWebView("Error: " + WalletUtils.notificationText);
                    }
                } else if (resultArray[0].trim().equals("E")) {
                    postToWebView(resultArray[1].trim());
                } else if (resultArray[0].trim().equals("EX")) {
                    postToWebView(resultArray[1].trim());
                } else if (resultArray[0].trim().equals("RETRYEX")) {
                    if (WalletUtils.isNetworkConnected(this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ServerRequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, WalletUtils.errorMessage);
                        } else {
                            new ServerRequestTask(this).execute(WalletUtils.errorMessage);
                        }
                    } else {
                        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            postToWebView("Couldn't connect. Please try again.");
        }
    }

    /**
     * Starts device registration for the given mobile number. Every plus sign is removed before
     * the number is saved in slot 4, and isRetrying switches onResult into registration mode. A
     * non-null challenge sends the GET_TOKEN request on the serial AsyncTask executor. The payment
     * request is posted whether or not that happened.
     */
    @Override
    public final void showMessage(String address, String handle) {
        try {
            String strippedAddress = address.replaceAll("[+]", "");
            WalletUtils.paymentListener.updateComment(strippedAddress.trim(), 4);
            WalletUtils.mobileNumber = WalletUtils.paymentListener.getCommentById(4);
            WalletUtils.accountNumber = handle;
            String timestamp;
            WalletUtils.isRetrying = true;

            try {
                String initToken = "initial";
                WalletUtils.customerId = WalletUtils.getChallenge(WalletUtils.merchantCode, initToken);
                if (WalletUtils.customerId != null) {
                    WalletUtils.mobileNumber = WalletUtils.paymentListener.getCommentById(4);
                    WalletUtils.orderId = "GET_TOKEN";
                    WalletUtils.encodedRequest = WalletUtils.buildUrlParams();
                    RequestBuilder.buildTokenRequest(WalletUtils.orderId, WalletUtils.encodedRequest, initToken);
                    new ServerRequestTask(this).execute(WalletUtils.errorMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            timestamp = isoTimestamp;
            String terminalId = WalletUtils.terminalId;
            String storeId = WalletUtils.storeId;
            String ip = WalletUtils.getIpAddress(true);
            WalletUtils.getDeviceModel();
            postPaymentRequest(timestamp, terminalId, storeId, ip, WalletUtils.deviceId, WalletUtils.osVersion, WalletUtils.appId, "011001", handle, "YES", address);
        } catch (Exception ex) {

        }
    }

    /**
     * Hands the three values back to the page through FromActivityArgsRunnable on the WebView's
     * thread; setHint uses the same runnable.
     */
    @Override
    public final void showConfirm(String firstValue, String secondValue, String action) {
        webView.post(new FromActivityArgsRunnable(this, firstValue, secondValue, action));
    }

    /**
     * Example: with history A, B, C and page D, mode 1 leaves D, mode 2 leaves A, D, and any other
     * mode gives A, B, C, D. Mode 2 needs a non-empty history.
     */
    @Override
    public final void showTimed(String pageName, String pageData, String pageTitle, int mode) {
        webView.post(new InvalidateViewRunnable(this));
        // mode 1 starts a new history, mode 2 keeps only its first entry
        if (mode == 1) {
            pageHistory.clear();
        } else if (mode == 2) {
            HistoryEntry entry = (HistoryEntry) pageHistory.get(0);
            pageHistory.clear();
            pageHistory.add(entry);
        }
        pageHistory.add(new HistoryEntry(pageName, pageData, pageTitle));
    }

    /**
     * Stores the request so later callbacks can resume it, then checks in order: READ_PHONE_STATE
     * (code 12 resumes), a SIM, and RECEIVE_SMS in retryWithSmsPermission. startCredentialFlow
     * runs after these checks.
     */
    @Override
    public final void showDetailed(String response, String evtName, String nxtEvent, String key, String autoInput) {
        eventName = evtName;
        nextEventName = nxtEvent;
        responseJson = response;
        autoFlag = autoInput;
        keyValue = key;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
        } else {
            boolean simAvailable = isSimAvailable();
            if (simAvailable) {
                retryWithSmsPermission();
            } else {
                showErrorPopup("SIM card was not found on this device. Please insert the card and try again.");
            }
        }
    }

    /**
     * Arguments are positional. The calls in this class pass, in order: timestamp, terminal id,
     * store id, IP, device id, OS version, app id, the fixed 011001, the account or handle, YES,
     * and the mobile number or address. PaymentPostRunnable receives the YES slot first and the
     * rest in unchanged order.
     */
    public final void postPaymentRequest(String timestamp, String terminalId, String mii, String ip, String accountNumber, String appId, String deviceId, String mobileOS, String osVersion, String appVersion, String message) {
        try {
            webView.post(new PaymentPostRunnable(this, appVersion, timestamp, terminalId, mii, ip, accountNumber, appId, deviceId, mobileOS, osVersion, message));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Destroys the WebView, opens login with CLEAR_TOP, and finishes with no transition. Any
     * errorMessage other than the text null is passed as Error, together with success true.
     */
    protected final void logoutToLogin(final String errorMessage, boolean error) {
        this.destroyWebView();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!errorMessage.equals("null")) {
            intent.putExtra("Error", errorMessage);
            intent.putExtra("success", true);
        }
        this.startActivity(intent);
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Posts the credential JSON and both event names to the page on the WebView's thread.
     */
    public final void sendCredentials(JSONObject credentials, String evtName, String nxtEvent) {
        webView.post(new FromActivityJsonRunnable(this, credentials, evtName, nxtEvent));
    }

    @Override
    public final void hide() {
        startSmsWatch();
    }

    /**
     * Asks whether to move the login to this device; YES hands msg to RegistrationClickListener.
     */
    @Override
    public final void setTitle2(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Mobile No is already registered on another device. Do you want to login on this deivce ?")
                    .setCancelable(false)
                    .setPositiveButton("YES", new RegistrationClickListener(this, msg))
                    .setNegativeButton("No", new CancelClickListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks the PIN as verified, stops SMS watching, stores both numbers in WalletUtils, and posts
     * the payment request built from them.
     */
    @Override
    public final void setLabel(String mobileNumber, String accountNumber) {
        try {
            WalletUtils.isPinVerified = true;
            stopSmsListening();
            WalletUtils.mobileNumber = mobileNumber;
            WalletUtils.accountNumber = accountNumber;
            String timestamp = isoTimestamp;
            String terminalId = WalletUtils.terminalId;
            String storeId = WalletUtils.storeId;
            String ip = WalletUtils.getIpAddress(true);
            WalletUtils.getDeviceModel();
            postPaymentRequest(timestamp, terminalId, storeId, ip,
                    WalletUtils.deviceId, WalletUtils.osVersion, WalletUtils.appId, "011001", accountNumber, "YES", mobileNumber);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void setHint(String appInfo, String bankInfo, String parentTitle) {
        webView.post(new FromActivityArgsRunnable(this, appInfo, bankInfo, parentTitle));
    }

    /**
     * positiveButton and negativeButton are not button labels; they are payloads handed to the
     * listener. Type OK gives a single button, and any other type adds Cancel and uses the
     * alternate listener. Unlike most dialogs here, back press can cancel this one.
     */
    @Override
    public final void setValues(String title, String message, String positiveButton, String negativeButton, String type) {
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.normalpopup, null);
        TextView titleText = titleView.findViewById(R.id.title);
        titleText.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setCustomTitle(titleView)
                .setMessage(message);

        if (type.equals("OK")) {
            builder = builder.setPositiveButton("Ok", new FromActivityClickListener(this, positiveButton, negativeButton));
        } else {
            builder.setPositiveButton("OK", new FromActivityAltClickListener(this, positiveButton, negativeButton))
                    .setNegativeButton("Cancel", new DismissDialogClickListener(this));
        }

        builder.create().show();
    }

    /**
     * Only stops SMS watching, ignoring any exception.
     */
    @Override
    public final void showProgress() {
        try {
            stopSmsListening();
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-blank number is saved in slot 4, and UPIStartingActivity opens under request 5; its
     * RESULT_OK supplies the registration values and the URL. A blank or null number shows Unable
     * to process.
     */
    @Override
    public final void setStatus(String mobileNumber) {
        try {
            if (mobileNumber != null && !mobileNumber.trim().isEmpty()) {
                WalletUtils.paymentListener.updateComment(mobileNumber, 4);
                try {
                    Intent intent = new Intent(this, UPIStartingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 5);
                    overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showErrorText("Unable to process");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the UPI QR generator under request code 18, with no transition.
     */
    @Override
    public final void setCaption(String qrInfo, String payeeName) {
        Intent intent = new Intent(this, GenerateUPIQRCode.class);
        intent.putExtra("qrcodeinfo", qrInfo);
        intent.putExtra("payeename", payeeName);
        this.startActivityForResult(intent, 18);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Same dialog shape as setValues, with detailPayload and editPayload handed to the listener in
     * that order.
     */
    @Override
    public final void setFields(String msg, String note, String editPayload, String detailPayload, final String type) {
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.normalpopup, null);
        TextView titleText = titleView.findViewById(R.id.title);
        titleText.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setCustomTitle(titleView)
                .setMessage(note);
        if (type.equals("OK")) {
            builder = builder.setPositiveButton("Ok", new FromActivityNormalClickListener(this, detailPayload, editPayload));
        } else {
            builder.setPositiveButton("OK", new FromActivityNormalAltClickListener(this, detailPayload, editPayload))
                    .setNegativeButton("Cancel", new DismissDialogClickListener(this));
        }
        builder.create().show();
    }
    /**
     * Removes the current page and replays the one below it through StoreBackRunnable. The history
     * therefore needs at least two entries; with only one, the get after the removal throws.
     */
    @Override
    public final void dismiss() {
        pageHistory.remove(pageHistory.size() - 1);
        HistoryEntry cached = (HistoryEntry) pageHistory.get(pageHistory.size() - 1);
        webView.post(new StoreBackRunnable(this, cached));
    }

    /**
     * SWITCH_DEVICE and DEREGISTER choose the message, and OK logs out through
     * LogoutClickListener. Any other value shows the dialog with no message.
     */
    @Override
    public final void setSubtitle(String subtitle) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setPositiveButton("OK", new LogoutClickListener(this));
            if (subtitle.equals("SWITCH_DEVICE")) {
                builder.setMessage("You have already logged in another device. So logged out from this device");
            } else if (subtitle.equals("DEREGISTER")) {
                builder.setMessage("You have been successfully deregistered from UPI");
            }
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In dirty mode the scan proceeds at once. Otherwise the output.response object of scanData is
     * read by qrName: vpa gives address and name; account gives name, account number and IFSC;
     * aadhaar gives name and Aadhaar number. Remarks and amount are optional in all three. A parse
     * failure or an unknown qrName leaves the fields null.
     */
    @Override
    public final void setFooter(String scanData, String qrName) {
        if (WalletUtils.isDirty) {
            webView.post(new ScanPopupProceedRunnable(this, scanData));
        } else {
            String title = null;
            String amount = null;
            String benIfsc = null;
            String payeeAdr = null;
            String remarksField = null;
            String accountNumber = null;
            String payeeAadhaar = null;
            if (qrName.equals("vpa")) {
                try {
                    JSONObject jsonObject = (new JSONObject(scanData)).getJSONObject("output").getJSONObject("response");
                    payeeAdr = "Merchant Address: " + jsonObject.getString("virtualAddress");
                    title = "Merchant Name: " + jsonObject.getString("payee_name");
                    if (jsonObject.has("remarks")) {
                        remarksField = "Remarks: " + jsonObject.getString("remarks");
                    }

                    if (jsonObject.has("amount")) {
                        amount = "Amount: " + jsonObject.getString("amount");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (qrName.equals("account")) {
                try {
                    JSONObject jsonObject = (new JSONObject(scanData)).getJSONObject("output").getJSONObject("response");
                    title = "Merchant Name: " + jsonObject.getString("payee_name");
                    accountNumber = "Account Number: " + jsonObject.getString("merchantAccount");
                    benIfsc = "IFSC: " + jsonObject.getString("ifsc");
                    if (jsonObject.has("remarks")) {
                        remarksField = "Remarks: " + jsonObject.getString("remarks");
                    }
                    if (jsonObject.has("amount")) {
                        amount = "Amount: " + jsonObject.getString("amount");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (qrName.equals("aadhaar")) {
                try {
                    JSONObject jsonObject = (new JSONObject(scanData)).getJSONObject("output").getJSONObject("response");
                    title = "Merchant Name: " + jsonObject.getString("payee_name");
                    payeeAadhaar = "Aadhaar: " + jsonObject.getString("aadhaar");
                    if (jsonObject.has("remarks")) {
                        remarksField = "Remarks: " + jsonObject.getString("remarks");
                    }
                    if (jsonObject.has("amount")) {
                        amount = "Amount: " + jsonObject.getString("amount");
                    }
                    payeeAdr = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Each optional row stays hidden unless its text is non-empty, so null fields from a
            // failed parse simply leave their rows out.
            LayoutInflater inflater = getLayoutInflater();
            View customView = inflater.inflate(R.layout.scanned_deatails_bharat, null);
            View titleView = getLayoutInflater().inflate(R.layout.normalpopup, null);
            TextView payee = customView.findViewById(R.id.payename);
            payee.setText(title);
            TextView titleText = titleView.findViewById(R.id.title);
            titleText.setText("Scanned Details");
            if (remarksField != null && remarksField != "" && !remarksField.isEmpty()) {
                TextView remarks = customView.findViewById(R.id.remarks);
                remarks.setVisibility(View.VISIBLE);
                remarks.setText(remarksField);
            }
            if (amount != null && amount != "" && !amount.isEmpty()) {
                TextView amountView = customView.findViewById(R.id.amount);
                amountView.setVisibility(View.VISIBLE);
                amountView.setText(amount);
            }
            if (payeeAdr != null && payeeAdr != "" && !payeeAdr.isEmpty()) {
                TextView payeeAddress = customView.findViewById(R.id.payeeAddress);
                payeeAddress.setVisibility(View.VISIBLE);
                payeeAddress.setText(payeeAdr);
            }
            if (accountNumber != null && accountNumber != "" && !accountNumber.isEmpty()) {
                TextView payeeAcct = customView.findViewById(R.id.payeeAcct);
                payeeAcct.setVisibility(View.VISIBLE);
                payeeAcct.setText(accountNumber);
            }
            if (benIfsc != null && benIfsc != "" && !benIfsc.isEmpty()) {
                TextView payeeIfsc = customView.findViewById(R.id.payeeIfsc);
                payeeIfsc.setVisibility(View.VISIBLE);
                payeeIfsc.setText(benIfsc);
            }
            if (payeeAadhaar != null && payeeAadhaar != "" && !payeeAadhaar.isEmpty()) {
                TextView payeeAadhaarView = customView.findViewById(R.id.payeeAadhaar);
                payeeAadhaarView.setVisibility(View.VISIBLE);
                payeeAadhaarView.setText(payeeAadhaar);
            }
            // Proceed passes qrName and the raw scanData to ScanPopupClickListener; back press
            // cannot cancel the dialog.
            new AlertDialog.Builder(this)
                    .setView(customView)
                    .setCustomTitle(titleView)
                    .setCancelable(false)
                    .setPositiveButton("Proceed", new ScanPopupClickListener(this, qrName, scanData))
                    .setNegativeButton("Cancel", new DismissResetClickListener(this)).show();
        }
    }

    /**
     * Opens the contact picker limited to phone entries, so the returned URI points at a phone
     * row, whose number request 14 reads.
     */
    @Override
    public final void refresh() {
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        this.startActivityForResult(intent, 14);
    }

    @Override
    public final void showError(String message) {
        postToWebView(message);
    }

    /**
     * Behaves like the back key, which shows the exit question.
     */
    @Override
    public final void enable() {
        onBackPressed();
    }

    /**
     * Opens bank search with the list of bank names; request 13 returns bankname and bankifsc.
     */
    @Override
    public final void setBadge(String bankName) {
        Intent intent = new Intent(this, BankSearchActivity.class);
        intent.putExtra("banknames", bankName);
        startActivityForResult(intent, 13);
    }

    /**
     * runOnUiThread lets this be called from any thread and still touch the dialog on the UI
     * thread.
     */
    @Override
    public final void disable() {
        try {
            runOnUiThread(new ShowProgressRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker on today, limited to the range from three months back to now.
     * GregorianCalendar normalizes a negative month: on 15 February, month index 1 minus 3 is -2,
     * which becomes 15 November of the year before.
     */
    @Override
    public final void setNote(String dateFieldName) {
        Calendar calendar = Calendar.getInstance();
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerYear = calendar.get(Calendar.YEAR);

        Calendar calendar2 = new GregorianCalendar(pickerYear, pickerMonth - 3, pickerDay);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                new DateSetListener(this, dateFieldName),
                pickerYear,
                pickerMonth,
                pickerDay
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setMaxDate and setMinDate exist from Honeycomb on, so older systems get a picker
            // with no range limit.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.getDatePicker().setMinDate(calendar2.getTimeInMillis());

        }
        datePickerDialog.show();

    }

    /**
     * Dismisses the progress dialog on the UI thread; hideKeyboard does the same.
     */
    @Override
    public final void focus() {
        try {
            runOnUiThread(new DismissProgressRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the result for the app that launched the payment link. txnId and txnRef come from the
     * JSON, or else from the tid and tr of qrText; responseCode and Status must be present;
     * ApprovalRefNo is appended when given. Example: responseCode 00, Status SUCCESS and a link
     * with tid T1 and tr R1 give txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1.
     */
    @Override
    public final void setPlaceholder(String response) {

        try {
            JSONObject jObj = new JSONObject(response);
            Intent resultIntent = new Intent();
            Uri uri = Uri.parse(qrText);
            StringBuilder builder = new StringBuilder();
            builder.append("txnId=");
            if (jObj.has("txnId")) {
                builder.append(jObj.getString("txnId"));
            } else {
                builder.append(uri.getQueryParameter("tid"));
            }
            builder.append("&");
            builder.append("responseCode=");
            builder.append(jObj.getString("responseCode"));
            builder.append("&");
            builder.append("Status=");
            builder.append(jObj.getString("Status"));
            builder.append("&");
            builder.append("txnRef=");
            if (jObj.has("txnRef")) {
                builder.append(jObj.getString("txnRef"));
            } else {
                builder.append(uri.getQueryParameter("tr"));
            }
            String responseText = builder.toString();
            if (jObj.has("ApprovalRefNo")) {
                builder.append("&");
                builder.append("ApprovalRefNo=");
                builder.append(jObj.getString("ApprovalRefNo"));
                responseText = builder.toString();
            }
            // The finished string is handed to DelayedResultRunnable, which runs on a new thread.
            resultIntent.putExtra("response", responseText);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            (new Thread(new DelayedResultRunnable(this, resultIntent))).start();
        } catch (Exception e) {
            // ignore;
        }
    }

    /**
     * Cancels the progress dialog on the UI thread. Cancelling also fires its cancel listener,
     * which stops the animation.
     */
    @Override
    public final void showKeyboard() {

        try {
            runOnUiThread(new CancelProgressRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the URL while online, shows the connection dialog otherwise, and redirects to login on
     * any exception.
     */
    protected final void loadUrlOrError(String url) {
        try {
            if (WalletUtils.isNetworkConnected(this)) {
                webView.loadUrl(url);
            } else {
                this.showConnectionError("No Internet Connection");
            }
        } catch (Exception e) {
            postToWebView("Something went wrong. Please login again");
        }

    }

    @Override
    public final void hideKeyboard() {

        try {
            runOnUiThread(new DismissProgressRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves for SMS verification, passing along the pending request in WalletUtils.errorMessage,
     * the auth code and the error text. The WebView is destroyed and this activity finishes.
     */
    protected final void openGetSms(String error) {
        destroyWebView();
        Intent intent = new Intent(this, GetSMSActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("request", WalletUtils.errorMessage);
        intent.putExtra("auth_code", WalletUtils.authCode);
        intent.putExtra("Error", error);
        this.startActivity(intent);
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the UPI QR scanner under request 17; finishFlow does the same.
     */
    @Override
    public final void reload() {
        Intent intent = new Intent(this, ScanUPIQRCode.class);
        this.startActivityForResult(intent, 17);
    }

    /**
     * Shows the last scanned payee for confirmation, unless OTP is verified, in which case the
     * scan data loads at once. The remarks and amount rows are filled only when those values are
     * non-empty. Proceed carries the raw qrText.
     */
    @Override
    public final void resetForm() {
        String payeeAdr = payeeAddress;
        String title = payeeName;
        String amount = paymentAmount;
        String remarks = paymentRemarks;
        String qrdata = qrText;
        if (!WalletUtils.isOtpVerified) {
            final String addressText = "Payee Address: " + payeeAdr;
            final String nameText = "Payee Name: " + title;
            final String amountText = "Amount: " + amount;
            final String remarksText = "Remarks: " + remarks;

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.scanned_deatails, null);
            View titleView = getLayoutInflater().inflate(R.layout.normalpopup, null);
            TextView payeeAddress = view.findViewById(R.id.payeeAddress);
            payeeAddress.setText(addressText);
            TextView payee = view.findViewById(R.id.payename);
            payee.setText(nameText);
            TextView titleText = titleView.findViewById(R.id.title);
            titleText.setText("Scanned Details");
            if (remarks != null && remarks != "" && !remarks.isEmpty()) {
                ((TextView) view.findViewById(R.id.remarks)).setText(remarksText);
            }
            if (amount != null && amount != "" && !amount.isEmpty()) {
                ((TextView) view.findViewById(R.id.amount)).setText(amountText);
            }
            new AlertDialog.Builder(this)
                    .setView(view)
                    .setCustomTitle(titleView)
                    .setPositiveButton("Proceed", new ScanQrProceedClickListener(this, qrdata))
                    .setNegativeButton("Cancel", new ClearSessionClickListener(this))
                    .show();
        } else {
            webView.post(new ScanQrLoadRunnable(this, qrdata));
        }
    }

    /**
     * Saves a screenshot. Without WRITE_EXTERNAL_STORAGE it asks with code 19, and the result
     * handler saves if the permission is then held.
     */
    @Override
    public final void selectAll() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 19);
        } else {
            Bitmap bitmap = captureScreen(this);
            saveScreenshot(bitmap);
        }
    }

    @Override
    public final void finishFlow() {
        Intent intent = new Intent(this, ScanUPIQRCode.class);
        this.startActivityForResult(intent, 17);
    }

    /**
     * Opens the contact suggestion screen, asking for READ_CONTACTS with code 15 first when it is
     * not yet granted.
     */
    public final void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 15);
        } else {
            this.openPhoneSuggestion();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // resultCode 2 is checked before the request code, so any returning screen that answers 2
        // triggers an OTP resend. The page is told, and the credential flow restarts with event
        // resend_otp_offus, using the stored response, next event, key and input flag.
        if (resultCode == 2) {
            webView.post(new ResendOtpScriptRunnable(this));
            startCredentialFlow(this.responseJson,"resend_otp_offus",this.nextEventName, this.keyValue, this.autoFlag);
        } else {
            if (requestCode == 2) {
                // In requests 2, 3 and 4, RESULT_FIRST_USER reloads with credentials only when
                // screenMode is 1, and otherwise redirects to login.
                if (resultCode == RESULT_OK) {
                    // A successful scan sends the scanned text to the page through
                    // QrPayUrlRunnable; a cancelled scan returns to the menu page.
                    String qrcode = data.getStringExtra("QRCODE");
                    webView.post(new QrPayUrlRunnable(this, qrcode));
                }

                if (resultCode == RESULT_CANCELED) {
                    String url = this.getString(R.string.wap_url) + "?" + "HandleID=WALLET_SHOW_MENU";
                    loadUrlOrError(url);
                }

                if (resultCode == RESULT_FIRST_USER) {
                    if (WalletUtils.screenMode == 1) {
                        useCredentialUrl = true;
                        reloadWithCredentials();
                    } else {
                        this.postToWebView("null");
                    }
                }
            }

            if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    String url = this.getString(R.string.wap_url) + "?" + "HandleID=WALLET_SHOW_MENU";
                    loadUrlOrError(url);
                }

                if (resultCode == RESULT_FIRST_USER) {
                    if (WalletUtils.screenMode == 1) {
                        useCredentialUrl = true;
                        reloadWithCredentials();
                    } else {
                        this.postToWebView("null");
                    }
                }
            }

            if (requestCode == 4) {
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("ContactName");
                    String number = data.getStringExtra("ContactNum");
                    webView.post(new BeneficiaryUrlRunnable(this, name, number));
                }

                if (resultCode == RESULT_CANCELED) {
                    String url = this.getString(R.string.wap_url) + "?" + "HandleID=WALLET_SHOW_MENU";
                    loadUrlOrError(url);
                }

                if (resultCode == RESULT_FIRST_USER) {
                    if (WalletUtils.screenMode == 1) {
                        useCredentialUrl = true;
                        reloadWithCredentials();
                    } else {
                        this.postToWebView("null");
                    }
                }
            }

            // Credential activity result: the encrypted JSON gains req_txn_id. It then takes the
            // same split as handleCredentialResult: confirmation for the four second-step payment
            // events, direct sending otherwise. Bad JSON is only logged.
            if (requestCode == 8) {
                if (resultCode == RESULT_OK) {
                    String eventName = data.getStringExtra("eventName");
                    String nextEventName = data.getStringExtra("nextEventName");
                    String encrypt = data.getStringExtra("jsonObjencryptval");
                    String popupList = data.getStringExtra("popupList");
                    JSONObject inputJson;

                    try {
                        inputJson = new JSONObject(encrypt);
                        inputJson.put("req_txn_id", WalletUtils.txnId);
                        if (nextEventName.equals("collect_payment_2") || nextEventName.equals("make_payment_2") || nextEventName.equals("insta_payment_2") || nextEventName.equals("worklist_accept_2")) {
                            this.showBeneficiaryConfirm(inputJson, eventName, nextEventName, popupList);
                        } else {
                            this.sendCredentials(inputJson, eventName, nextEventName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == 14) {
                // Reads the picked contact's number and keeps only its digits, so (12) 345-67
                // becomes 1234567.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(column);
                    cursor.close();
                    number = number.replaceAll("\\D", "");
                    webView.post(new SelectContactRunnable(this, number));
                }
            } else if (requestCode == 5) {
                // Registration result: the extras replace the static values, as the dirty-mode
                // launch in onCreate does, and the URL loads only if it passes isAppUrl. Any other
                // result leaves registration mode by clearing isRetrying.
                if (resultCode == RESULT_OK) {
                    boolean isSms = data.getBooleanExtra("FROMSMS", false);
                    if(isSms){
                        bankVpa = data.getStringExtra("bank_vpa");
                        userName = data.getStringExtra("user_name");
                        virtualAddress = data.getStringExtra("vaddr");
                    }
                    registeredFlag = data.getStringExtra("isRegistered");
                    String url = data.getStringExtra("url");
                    WalletUtils.isSecureMode = false;
                    if (isAppUrl(url)) {
                        webView.loadUrl(url);
                    }

                } else {
                    WalletUtils.isRetrying = false;
                }
            } else if (requestCode == 13) {
                // The picked bank's IFSC and name go back to the page.
                if (resultCode == RESULT_OK) {
                    String bankname = data.getStringExtra("bankname");
                    String bankifsc = data.getStringExtra("bankifsc");
                    webView.post(new BankSearchResultRunnable(this, bankifsc, bankname));
                }
            } else if (requestCode == 17) {
                // A scanned UPI code replaces qrText and is classified by handleUpiQrCode.
                if (resultCode == RESULT_OK) {
                    qrText = data.getStringExtra("QRCODE");
                    handleUpiQrCode();
                }
            }

        }

    }


    @Override
    public void onBackPressed() {

        String quitTitle = "Do you want to exit?";
        // Only screenMode 2 changes the title. Back never closes the screen directly, and the
        // dialog decides.
        if (WalletUtils.screenMode != 1 && WalletUtils.screenMode == 2) {
            quitTitle = "Cancel registration?";
        }

        showYesNoDialog(quitTitle);
    }

    @Override
    protected void onDestroy() {
        // SMS watching is stopped after the framework teardown, which releases the receiver
        // registered on this activity.
        super.onDestroy();
        try {
            this.stopSmsListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when a notification intent targets the running activity. The notification named
        // by NOTIFICATIONID is cancelled, using -1 when the extra is absent. During registration
        // the payment request is posted again, with newlines removed from the terminal id;
        // otherwise the UPI home page loads while online.
        super.onNewIntent(intent);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(intent.getIntExtra("NOTIFICATIONID", -1));
        hasRemindAction = true;
        if (WalletUtils.isRetrying) {
            String timestamp = isoTimestamp;
            String terminalId = WalletUtils.terminalId.replaceAll("\n", "");
            String storeId = WalletUtils.storeId;
            String ip = WalletUtils.getIpAddress(true);
            WalletUtils.getDeviceModel();
            postPaymentRequest(timestamp, terminalId, storeId, ip, WalletUtils.deviceId, WalletUtils.osVersion, WalletUtils.appId, "011001",
                    WalletUtils.accountNumber, "YES", WalletUtils.mobileNumber);
        } else {
            try {
                if (WalletUtils.isNetworkConnected(this)) {
                    loadUpiHome();
                } else {
                    showConnectionError("No Internet Connection");
                }
            } catch (Exception e) { /* empty */ }
        }
    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume, so the receiver is active only while the
        // activity is in the foreground.
        super.onPause();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Maps each permission request code back to the step that asked: 1 registers the SMS
        // receiver, 6 starts the credential flow even if denied, 12 repeats the SIM check, 15
        // opens contact suggestions, and 19 saves a screenshot. Code 19 checks the permission
        // again instead of reading grantResults.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerSmsReceiver();
                }
                break;

            case 6:
                startCredentialFlow(responseJson, eventName, nextEventName, keyValue, autoFlag);
                break;

            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean isAvailable = isSimAvailable();
                    if (isAvailable) {
                        retryWithSmsPermission();
                    } else {
                        this.showErrorPopup(" SIM card was not found on this device. Please insert the card and try again.");
                    }
                }
                break;
            case 15:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.openPhoneSuggestion();
                }
                break;
            case 19:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Bitmap bitmap = captureScreen(this);
                    saveScreenshot(bitmap);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the WalletUtils values that onSaveInstanceState wrote, under the same keys and
        // including the authorization flag.
        super.onRestoreInstanceState(savedInstanceState);
        WalletUtils.appVersion = savedInstanceState.getString("WebVersion");
        WalletUtils.mobileNumber = savedInstanceState.getString("Mobile");
        WalletUtils.accountNumber = savedInstanceState.getString("Vaddr");
        WalletUtils.terminalId = savedInstanceState.getString("GeoCode");
        WalletUtils.storeId = savedInstanceState.getString("Location");
        WalletUtils.deviceId = savedInstanceState.getString("DeviceID");
        WalletUtils.appId = savedInstanceState.getString("AppID");
        WalletUtils.isAuthorized = savedInstanceState.getBoolean("safety");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a page is shown, a pushed payment request comes here before the manifest's
        // SendNotificationReceiver (priority 0), which it then stops.
        if (messageReceiver != null) {
            IntentFilter filter = new IntentFilter("com.braletec.wallet.gui.orderedbroadcast");
            filter.setPriority(1);
            registerReceiver(messageReceiver, filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the shared WalletUtils values under fixed keys before calling super. The key
        // names differ from the fields: GeoCode holds terminalId, Location holds storeId, and
        // Vaddr holds accountNumber.
        outState.putString("WebVersion", WalletUtils.appVersion);
        outState.putString("Mobile", WalletUtils.mobileNumber);
        outState.putString("Vaddr", WalletUtils.accountNumber);
        outState.putString("GeoCode", WalletUtils.terminalId);
        outState.putString("Location", WalletUtils.storeId);
        outState.putString("DeviceID", WalletUtils.deviceId);
        outState.putString("AppID", WalletUtils.appId);
        outState.putBoolean("safety", WalletUtils.isAuthorized);
        super.onSaveInstanceState(outState);
    }
}
