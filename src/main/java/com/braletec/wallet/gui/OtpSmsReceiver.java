/*
 * Joins the bodies of every PDU in an incoming SMS and, for the wallet's code message, copies the
 * code at a fixed position into WalletUtils.otp and sets otpReceived, which OtpSmsWaitTask polls.
 */
package com.braletec.wallet.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.braletec.wallet.menu.WalletUtils;

public class OtpSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final StringBuilder body = new StringBuilder();
        try {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Object[] pdus = (Object[]) extras.get("pdus");
                    if (pdus.length > 0) {

                        String smsSender = null;
                        // A multi-part message arrives as several PDUs; appending them in order
                        // rebuilds the full text that the fixed offsets are counted in.
                        for (int i = 0; i < pdus.length; i++) {
                            byte[] pdu = (byte[]) pdus[i];
                            SmsMessage sms = SmsMessage.createFromPdu(pdu);
                            if (smsSender == null) {
                                smsSender = sms.getOriginatingAddress();
                            }
                            String text = sms.getMessageBody();
                            if (text != null)
                                body.append(text);

                        }
                        // the code sits at a fixed position depending on the message type
                        if (body.toString().contains("Your Code for CUB Ewallet")) {
                            // The subtypes are tried in the order Registration, Forgot Password,
                            // Login; each slice is 8 characters long, so Registration takes
                            // indexes 42 to 49.
                            if (body.toString().contains("Registration"))
                                WalletUtils.otp=body.toString().substring(42,50);
                            else if(body.toString().contains("Forgot Password"))
                                WalletUtils.otp=body.toString().substring(45,53);
                            else if(body.toString().contains("Login"))
                                WalletUtils.otp=body.toString().substring(35,43);
                            // This is set whenever the code phrase appears, even when no subtype
                            // matched and otp still holds an earlier value.
                            WalletUtils.otpReceived = true;
                            Toast.makeText(context, "SMS RECEIVED", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }
        } catch (Exception e) {
            // A body shorter than the end of the slice makes substring throw before otpReceived is
            // set; the error is only printed.
            e.printStackTrace();
        }
    }
}
