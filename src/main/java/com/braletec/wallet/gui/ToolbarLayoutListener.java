/*
 * After the toolbar's first layout pass, removes itself and stores the toolbar's measured height
 * divided by ratio in activity.contentHeightDp.
 */
package com.braletec.wallet.gui;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.ViewTreeObserver;

final class ToolbarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private float ratio;
  private WebViewActivity activity;
  private Toolbar toolbar;


  ToolbarLayoutListener(WebViewActivity activity, Toolbar toolbar, float ratio) {
    this.activity = activity;
    this.toolbar = toolbar;
    this.ratio = ratio;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public final void onGlobalLayout() {
    // Ensure we call this only once
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      // Below API 16 only the older, deprecated remove method exists.
      toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    } else {
      toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
    // The measured height is in pixels; 168 px with a ratio of 3.0 stores 56.0.
    activity.contentHeightDp = (double) toolbar.getMeasuredHeight() / ratio;
  }
}
