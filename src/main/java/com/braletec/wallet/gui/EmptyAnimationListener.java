/*
 * An Animation.AnimationListener whose start, repeat and end callbacks all do nothing, so
 * attaching it to an animation adds no behaviour.
 */
package com.braletec.wallet.gui;

import android.view.animation.Animation;

final class EmptyAnimationListener implements Animation.AnimationListener {

  EmptyAnimationListener(CUB_HGVActivity activity) {
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
  }

  @Override
  public final void onAnimationStart(Animation animation) {
  }
}
