package com.braletec.wallet.gui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.RequestBuilder;
import com.braletec.wallet.menu.WalletUtils;

public class SecondLoginActivity extends BaseActivity implements ResponseCallback {


    TextView errorView;
    private EditText mpinInput;


    private void clearInput() {
        mpinInput.setText("");
    }

    final void showError(String errorText) {
        errorView.setText(errorText);
        errorView.setVisibility(View.VISIBLE);
    }

    protected final void register() {
        try {
            WalletUtils.redirectUrl = "29";
            WalletUtils.attemptCount = 0;
            WalletUtils.collectDeviceInfo();
            if (WalletUtils.validateFields(new View[]{mpinInput})) {


                WalletUtils.npciUrl = mpinInput.getText().toString();

                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                WalletUtils.authCode = WalletUtils.generateGprsId();
                WalletUtils.isInvalidVersion(pInfo.versionName);
                WalletUtils.screenMode = 1;

                /**
                 * Device configuration
                 */
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                double widthSquared = Math.pow((double) width / displayMetrics.densityDpi, 2);
                double heightSquared = Math.pow((double) height / displayMetrics.densityDpi, 2);
                double screenInches = Math.sqrt(widthSquared + heightSquared);
                WalletUtils.screenInches = (String.valueOf(screenInches) + "00").substring(0, 4);


                RequestBuilder.
                        buildPinRequest();
                mpinInput.setText("");
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", getString(R.string.wap_url) + '?' + WalletUtils.errorMessage);
                startActivity(intent);
                finish();


            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showError("10004:Unable to register.Please restart the application and try again.");

        }

    }

    @Override
    public final void onResult(String result) {
        try {
            String splitArray[] = result.split("\\|");
            if (splitArray[0].trim().equals("S")) {
                if (WalletUtils.safeEquals
                        (WalletUtils.userName,
                                "S")) {

                    if (WalletUtils.safeEquals(
                            WalletUtils.redirectUrl,
                            "29"

                            )) {
                        try {
                            Intent intent = new Intent(this, GetSMSActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("request", WalletUtils.errorMessage);
                            intent.putExtra("auth_code", WalletUtils.authCode);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (WalletUtils.errorReported) {
                                throw ex;
                            }
                            WalletUtils.errorReported = true;
                            showError("10008:Unable to register.Please restart the application and try again.");

                        }

                    } else {
                        clearInput();
                        showError("10010:Unable to register.Please restart the application and try again.");

                    }

                } else if (WalletUtils.safeEquals
                        (WalletUtils.userName,
                                "F")) {
                    clearInput();
                    showError("10009:Unable to register.Please restart the application and try again.");

                }

            } else if (splitArray[0].trim().equals("E")) {
                clearInput();
                showError(splitArray[1].trim());

            } else if (splitArray[0].trim().equals("EX")) {
                clearInput();
                showError(splitArray[1].trim());

            } else if (splitArray[0].trim().equals("RETRYEX")) {
                WalletUtils.attemptCount++;
                if (WalletUtils.attemptCount > 3)
                    showError("10050: Couldn't connect. Please try after sometime.");

                else {
                    if (WalletUtils.isNetworkConnected(SecondLoginActivity.this)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ServerRequestTask(SecondLoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{WalletUtils.errorMessage});
                        } else {
                            new ServerRequestTask(SecondLoginActivity.this
                            ).execute(WalletUtils.errorMessage);
                        }

                    } else {
                        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception ex) {
            clearInput();
            showError("10009:Unable to register.Please restart the application and try again.");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mpin);
            errorView = findViewById(R.id.errorView);
            if (getIntent().getStringExtra("Error") != null) {
                showError(getIntent().getStringExtra("Error"));
            }


            try {
                mpinInput = findViewById(
                        R.id.txtmpin);
                TextView proceed =
                        findViewById(R.id.proceed);
                SecondLoginClickListener loginClickListener =
                        new SecondLoginClickListener(
                                this);
                proceed.setOnClickListener(loginClickListener);
            } catch (Exception ex) {

                showError("10002:Something went wrong. Please try again.");

            }


        } catch (Exception ex) {

            showError("10001:Something went wrong. Please try again.");

        }
    }
}
