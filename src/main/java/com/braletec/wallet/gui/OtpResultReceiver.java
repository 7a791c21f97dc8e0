package com.braletec.wallet.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.json.JSONObject;

final class OtpResultReceiver extends ResultReceiver {
    private WebViewActivity activity;
    private String extra;

    OtpResultReceiver(WebViewActivity activityAlt, Handler handler, String registeredFlag, String extra, String extra2) {
        super(handler);
        activity = activityAlt;
        this.extra = extra2;
    }

    @Override
    protected final void onReceiveResult(int i, Bundle resultData) {
        super.onReceiveResult(i, resultData);
        // Result code 2 asks for the OTP to be sent again
        if (i == 2) {
            try {
                Intent intent = new Intent(activity, ResendIntentService.class);
                intent.putExtra("request", new JSONObject(activity.responseJson).getString("reSendOtpParams"));
                activity.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        activity.handleCredentialResult(resultData, activity.eventName, activity.nextEventName, extra, activity.benPopupList);
    }
}
