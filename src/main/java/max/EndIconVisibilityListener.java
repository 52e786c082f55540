/*
 * Animator listener that makes the holder's text input end icon visible when the animation starts,
 * so the icon shows during the animation.
 */
package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class EndIconVisibilityListener extends AnimatorListenerAdapter {

  public final EndIconHolder holder;

  public EndIconVisibilityListener(EndIconHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    holder.textInputLayout.setEndIconVisible(true);
  }

}
