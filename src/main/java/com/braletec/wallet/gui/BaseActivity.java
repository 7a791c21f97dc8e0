/*
 * Activities extending this close themselves during onCreate whenever WalletUtils.isAuthorized is
 * false.
 */
package com.braletec.wallet.gui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.braletec.wallet.menu.WalletUtils;

public abstract class BaseActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The check runs after super.onCreate, which Android requires even for an activity that
    // finishes at once.
    if (!WalletUtils.isAuthorized) {
      finish();
    }
  }
}
