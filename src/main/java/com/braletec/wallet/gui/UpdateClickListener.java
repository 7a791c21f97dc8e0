/*
 * Dialog button that sends the user to the app's store listing and then closes the given activity.
 */
package com.braletec.wallet.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    private Activity activity;

    UpdateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        try {
            // The app's own store page; this version may not go on.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishing comes after the catch, so the activity closes even when no app can open the
        // market link.
        activity.finish();
    }
}
