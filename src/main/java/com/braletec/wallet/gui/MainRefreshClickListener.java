/*
 * Button handler that reruns MainActivity's static register step for its activity on each click.
 */
package com.braletec.wallet.gui;

import android.view.View;

final class MainRefreshClickListener implements View.OnClickListener {
    private MainActivity activity;

    MainRefreshClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(View view) {
        MainActivity.register(this.activity);
    }
}
