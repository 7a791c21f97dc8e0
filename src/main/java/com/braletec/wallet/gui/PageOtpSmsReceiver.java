package com.braletec.wallet.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.braletec.wallet.menu.WalletUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the OTP a page waits for from the bank's SMS into WalletUtils.otp and sets otpReceived,
 * which lets ConnectionWaitTask load the OTP request.
 */
public class PageOtpSmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{4,8}(?![0-9])");

    /**
     * The mode is the page's smsMode (0 a page's OTP, 1 the login check, 2 the security
     * question change); the bank's SMS carries the OTP the same way in each.
     */
    public PageOtpSmsReceiver(int mode) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        try {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Object[] pdus = (Object[]) extras.get("pdus");
                    for (int i = 0; i < pdus.length; i++) {
                        String text = SmsMessage.createFromPdu((byte[]) pdus[i]).getMessageBody();
                        if (text != null)
                            body.append(text);
                    }
                    // the OTP is the first group of 4 to 8 digits of a message that speaks of one
                    String message = body.toString();
                    if (message.contains("OTP") || message.contains("One Time Password") || message.contains("Code")) {
                        Matcher matcher = CODE.matcher(message);
                        if (matcher.find()) {
                            WalletUtils.otp = matcher.group();
                            WalletUtils.otpReceived = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
