/*
 * ResultReceiver that, for any result code, starts ResendIntentService with the reSendOtpParams
 * string from the activity's current responseJson.
 */
package com.braletec.wallet.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.json.JSONObject;

final class ResendOtpResultReceiver extends ResultReceiver {
    private WebViewActivity activity;

    ResendOtpResultReceiver(WebViewActivity webViewActivity, Handler handler) {
        super(handler);
        activity = webViewActivity;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // If responseJson is not valid JSON or has no reSendOtpParams key, the exception is logged
        // and no service is started.
        try {
            Intent intent = new Intent(activity, ResendIntentService.class);
            intent.putExtra("request", new JSONObject(activity.responseJson).getString("reSendOtpParams"));
            activity.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
