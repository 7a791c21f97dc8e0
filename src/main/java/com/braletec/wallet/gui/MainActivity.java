/*
 * Collects a mobile number, records device details in static WalletUtils fields, and sends a
 * registration request through ServerRequestTask, whose reply comes back as a pipe-separated
 * string in onResult. register sets redirectUrl, attemptCount, mobileNumber, authCode, versionCode
 * and screenSize before sending. onResult reads redirectUrl and attemptCount back, so those values
 * must come from a register call made first. A success reply opens GetSMSActivity. Failures show a
 * coded message in errorText, which a shared runnable hides five seconds later. onCreate picks the
 * layout from WalletUtils.screenMode and attaches the input watcher and the button listener.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.menu.Registration;
import com.braletec.wallet.menu.WalletUtils;

public class MainActivity extends BaseActivity implements ResponseCallback {
    EditText mobileInput;
    TextView errorText;
    /**
     * A single instance is kept so that showError can remove the hide it posted earlier before
     * posting a new one.
     */
    private final HideMainErrorRunnable hideError = new HideMainErrorRunnable(this);


    private  void clearMobileInput(){
        mobileInput.setText("");
    }

    /**
     * The outer try covers the network check and reports 10003. The inner try covers the
     * registration steps and reports 10004. With no connection, only a toast is shown and nothing
     * is sent.
     */
    static void register(MainActivity activity) {
        try {
            if (WalletUtils.isNetworkConnected(activity)) {
                activity.errorText.setVisibility(View.GONE);
                try {
                    // onResult requires redirectUrl to equal "29" before it opens GetSMSActivity.
                    // Resetting attemptCount to 0 makes RETRYEX replies count their retries from
                    // this request.
                    WalletUtils.redirectUrl = "29";
                    WalletUtils.attemptCount = 0;
                    WalletUtils.collectDeviceInfo();
                    // If validation fails, nothing is stored or sent, and this method shows no
                    // error of its own.
                    if (WalletUtils.validateFields(new View[]{activity.mobileInput})) {
                        WalletUtils.mobileNumber = activity.mobileInput.getText().toString();
                        PackageInfo packageInfo = activity.getPackageManager()
                                .getPackageInfo(activity.getPackageName(), 0);
                        // A new authCode is generated for each request. onResult later passes it
                        // to GetSMSActivity as the "auth_code" extra.
                        WalletUtils.authCode = WalletUtils.generateGprsId();
                        WalletUtils.versionCode = packageInfo.versionCode;
                        WalletUtils.isInvalidVersion(packageInfo.versionName);
                        // Screen diagonal in inches
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int widthPixels = metrics.widthPixels;
                        int heightPixels = metrics.heightPixels;
                        int densityDpi = metrics.densityDpi;
                        // Example: with 1080 x 1920 pixels at 480 dpi, the sides are 2.25 and 4.0
                        // inches, and sqrt(5.0625 + 16) = 4.589…, which becomes "4.58".
                        double widthSquared = Math.pow((double) widthPixels / densityDpi, 2.0);
                        // substring(0, 4) truncates rather than rounds; text shorter than four
                        // characters, such as "5.0", is padded with zeros first ("5.00").
                        WalletUtils.screenSize = (String.valueOf(Math.sqrt(Math.pow((double) heightPixels / densityDpi,
                                2.0) + widthSquared)) + "00").substring(0, 4);
                        Registration.prepare();
                        // The field is cleared before the task starts, because the number has
                        // already been copied into WalletUtils.mobileNumber.
                        activity.mobileInput.setText("");
                        // The same WalletUtils.errorMessage value is the request payload here and
                        // the "request" extra handed to GetSMSActivity on success.
                        new ServerRequestTask(activity).execute(WalletUtils.errorMessage);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    activity.showError("10004:Unable to register.Please restart the application and try again.");
                }
            } else {
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            activity.showError("10003:Something went wrong. Please try again.");
        }
    }

    final void showError(String error){
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        // The hide posted by an earlier call is removed, so each error shows for the full 5 s.
        errorText.removeCallbacks(hideError);
        errorText.postDelayed(hideError, 5000L);
    }

    @Override
    public final void onResult(String result) {

        try {

        	// The first field is the status: "S", "E"/"EX" or "RETRYEX". Any other status does
        	// nothing. A null result, or an error reply with no second field, throws into the
        	// final catch, which clears the input and shows 10009.
        	String resultArr[] = result.split("\\|");

			if (resultArr[0].trim().equals("S")) {
				// On an "S" reply, userName chooses the path. "S" continues toward the SMS screen,
				// "F" is the refusal path, and any other value does nothing.
				if(WalletUtils.safeEquals(WalletUtils.userName, "S")) {

					if (WalletUtils.safeEquals(WalletUtils.redirectUrl, "29")) {
						try {
	                        Intent registerIntent = new Intent(this, GetSMSActivity.class);
	                        // CLEAR_TOP, finish() and the zero transition animations replace this
	                        // screen with the SMS screen without a visible animation.
	                        registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        registerIntent.putExtra("request", WalletUtils.errorMessage);
	                        registerIntent.putExtra("auth_code", WalletUtils.authCode);
	                        startActivity(registerIntent);
	                        finish();
	                        overridePendingTransition(0,0);
	                     }
						catch(Exception e1)
						{
							e1.printStackTrace();
							// The first failure sets errorReported and shows 10008. Any later
							// failure is rethrown, so the outer catch shows 10009 and clears the
							// input.
							if(WalletUtils.errorReported)
								throw e1;
							else {
								WalletUtils.errorReported = true;
								showError("10008:Unable to register.Please restart the application and try again.");
							}
						}
	                }
					else
						{
							clearMobileInput();
							showError("10010:Unable to register.Please restart the application and try again.");
						}
				}
				else if(WalletUtils.safeEquals(WalletUtils.userName, "F"))
				{
					// If isTimeout is set, the user gets an update prompt instead of the
					// notification text. Its button is handled by UpdateClickListener.
					if(WalletUtils.isTimeout)
					{
						// ask the user to update
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("Please update to latest version")
									.setCancelable(true)
									.setPositiveButton("Click here", new UpdateClickListener(this));
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}catch(Exception e){
							showError("10007:Something went wrong. Please restart the application.");
						}
					}
					else {
						clearMobileInput();
						showError("10009:" + WalletUtils.notificationText);
					}
				}
        	}
			else if (resultArr[0].trim().equals("E") || resultArr[0].trim().equals("EX")) {

					clearMobileInput();
					// For "E" and "EX" replies, the server's own message in the second field is
					// shown as the error.
					showError(resultArr[1].trim());

			}else if (resultArr[0].trim().equals("RETRYEX")) {
				//retry server request:
				WalletUtils.attemptCount++;
				// The counter is incremented before the check, and register reset it to 0. So the
				// first three RETRYEX replies re-send the request and the fourth shows 10050.
				if( WalletUtils.attemptCount  <=3)
				{
					if (WalletUtils.isNetworkConnected(this)) {
						// From Honeycomb on, plain execute() runs tasks one at a time. The
						// thread-pool executor lets the retry start even while another task is
						// still busy.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new ServerRequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									WalletUtils.errorMessage);
						} else {
							new ServerRequestTask(this).execute(
									WalletUtils.errorMessage);
						}
					} else {
						Toast.makeText(MainActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					showError("10050: Couldn't connect. Please try after sometime.");
				}

			 }
        } catch (Exception e) {

			clearMobileInput();
			showError("10009:Unable to register.Please restart the application and try again.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
		     super.onCreate(savedInstanceState);
			// Only screenMode 2 or 3 sets a layout. Any other value leaves the content view unset
			// before the view lookups that follow.
			if(WalletUtils.screenMode==2)
            setContentView(R.layout.activity_main);
            else if(WalletUtils.screenMode==3)
            {
                setContentView(R.layout.activity_forgot_one);
            }
			errorText = (TextView) findViewById(R.id.errorView);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}

		   final View myview = findViewById(R.id.view);

		   // A caller can pass an "Error" extra, and it is shown as soon as the screen opens.
		   if(this.getIntent().getStringExtra("Error")!=null)
		   {
			   showError(this.getIntent().getStringExtra("Error"));
		   }

		// Failures while wiring the input and the button are caught here as 10002, so they never
		// reach the outer 10001 handler.
		try {
			mobileInput = (EditText) findViewById(R.id.mobileEditText);
			mobileInput.addTextChangedListener(new MainMobileTextWatcher(this));
			final TextView registerButton = (TextView) findViewById(R.id.btnRegister);
			registerButton.setOnClickListener(new MainRefreshClickListener(this));
		} catch (Exception e) {
			showError("10002:Something went wrong. Please try again.");
		}
		 } catch (Exception e) {
			 showError("10001:Something went wrong. Please try again.");
		 }
		}

    }
