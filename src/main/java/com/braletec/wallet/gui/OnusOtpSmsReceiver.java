/*
 * Joins the bodies of all PDUs in an incoming SMS, finds a known OTP phrase and cuts otpLength
 * characters at an offset from it into WalletUtils.otp.
 */
package com.braletec.wallet.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.braletec.wallet.menu.WalletUtils;

public class OnusOtpSmsReceiver extends BroadcastReceiver {

	/**
	 * This is set only by the one-argument constructor; with the no-argument one it is 0, so any
	 * phrase match stores an empty string and still sets otpReceived.
	 */
	private int otpLength;
	
	public OnusOtpSmsReceiver()
	{
	}
	
	public OnusOtpSmsReceiver(int otpLength)
	{
		this.otpLength = otpLength;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		int start = 0;
		boolean otpFound = false;
		StringBuilder builder = new StringBuilder();
		try
		{
			if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
				Bundle bundle = intent.getExtras();
				SmsMessage[] messages;
				String senderNum = null;

				if(bundle != null){
					Object[] pdus = (Object[]) bundle.get("pdus");

					if(pdus.length > 0){
						for(int count=0;count < pdus.length; count++)
						{
							messages = new SmsMessage[pdus.length];
							messages[count] = SmsMessage.createFromPdu((byte[])pdus[count]);
							if (senderNum == null)
								senderNum = messages[count].getOriginatingAddress();
							String body = messages[count].getMessageBody();
							if(body != null)
								builder.append(body);
						}
						// This takes characters 15 to 18 of the joined text; a phrase match below
						// overwrites it, and this branch alone does not set otpReceived.
						if(builder.toString().contains("OTP for your UPI Services"))
						{
							WalletUtils.otp = builder.toString().substring(15, 19);
						}

						if(builder.toString().contains("OTP is"))
						{
							start = builder.toString().indexOf("OTP is") + 7;
							otpFound = true;
						}

						else if(builder.toString().contains("One Time Password is"))
						{
							start = builder.toString().indexOf("One Time Password is") + 21;
							otpFound = true;
						}
						else if (builder.toString().contains("is your OTP"))
						{
							// Here the code comes before the phrase with one character between:
							// with otpLength 6, "123456 is your OTP" gives index 7, start 0 and
							// the code "123456".
							start = builder.toString().indexOf("is your OTP") - (otpLength + 1);
							otpFound = true;
						}

						if(otpFound == true){
							WalletUtils.otpReceived = true;
							WalletUtils.otp = builder.toString().substring(start,start+otpLength);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			// An index out of range is only printed; the failing match does not set otpReceived.
			ex.printStackTrace();
		}
	}

}
