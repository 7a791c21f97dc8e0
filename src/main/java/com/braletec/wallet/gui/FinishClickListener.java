/*
 * Dialog button handler that cancels its dialog and then finishes the activity it was given, so
 * the button closes the whole screen.
 */
package com.braletec.wallet.gui;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener
{
	private CUB_HGVActivity activity;
    
    FinishClickListener(CUB_HGVActivity ac)
    {
        super();
        activity = ac;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
    	dialog.cancel();
        activity.finish();
    }
}
