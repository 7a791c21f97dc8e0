/*
 * ResultReceiver for the OTP credential flow. Result code 2 starts ResendIntentService with the
 * reSendOtpParams string taken from the activity's current responseJson. Any other code forwards
 * the bundle to handleCredentialResult, together with the activity's current event names, the
 * stored encKey and its popup list.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.json.JSONObject;

final class OtpResultReceiver extends ResultReceiver {
    private WebViewActivity activity;
    private String encKey;

    OtpResultReceiver(WebViewActivity webViewActivity, Handler handler, String eventName, String nextEventName, String encKey) {
        super(handler);
        activity = webViewActivity;
        this.encKey = encKey;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Result code 2 asks for the OTP to be sent again
        if (resultCode == 2) {
            try {
                Intent intent = new Intent(activity, ResendIntentService.class);
                // If responseJson does not parse or lacks the key, the exception is caught and
                // logged, and no resend starts.
                intent.putExtra("request", new JSONObject(activity.responseJson).getString("reSendOtpParams"));
                activity.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // The event names are read from the activity when the result arrives, not when this
        // receiver was built.
        activity.handleCredentialResult(resultData, activity.eventName, activity.nextEventName, encKey, activity.benPopupList);
    }
}
