/*
 * Dialog button handler that holds five values captured when SMSVerifyActivity built the dialog
 * and, after closing it, passes them in the same order to returnResult.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class DeviceLoginConfirmListener implements DialogInterface.OnClickListener {
    private SMSVerifyActivity activity;
    private String phoneNo;
    private String status;
    private String bankVpa;
    private String userName;
    private String vaddr;

    DeviceLoginConfirmListener(SMSVerifyActivity activity, String phoneNo, String status, String bankVpa, String userName, String vaddr) {
        this.activity = activity;
        this.phoneNo = phoneNo;
        this.status = status;
        this.bankVpa = bankVpa;
        this.userName = userName;
        this.vaddr = vaddr;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        try {
            // The values are not used until the click, and a failure inside returnResult is only
            // printed.
            this.activity.returnResult(this.phoneNo, this.status, this.bankVpa, this.userName, this.vaddr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
