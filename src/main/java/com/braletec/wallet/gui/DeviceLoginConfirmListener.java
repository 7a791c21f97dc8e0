package com.braletec.wallet.gui;

import android.content.DialogInterface;

/**
 * Keeps five strings captured when the dialog was built and hands them to returnResult unchanged
 * and in the same order.
 */
final class DeviceLoginConfirmListener implements DialogInterface.OnClickListener {
    private SMSVerifyActivity activity;
    private String text1;
    private String text2;
    private String text3;
    private String text4;
    private String text5;

    DeviceLoginConfirmListener(SMSVerifyActivity sMSVerifyActivity, String str, String str2, String str3, String str4, String str5) {
        this.activity = sMSVerifyActivity;
        this.text1 = str;
        this.text2 = str2;
        this.text3 = str3;
        this.text4 = str4;
        this.text5 = str5;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is closed first; a failing returnResult is only logged.
        dialogInterface.cancel();
        try {
            this.activity.returnResult(this.text1, this.text2, this.text3, this.text4, this.text5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
