/*
 * Cancellation callback that stops a fragment's running view animation and drops its animator.
 */
package max;

import android.view.View;

import androidx.fragment.app.Fragment;

public class FragmentAnimationCanceler implements CancellationHandle.OnCancelListener {

  public final Fragment cancelAnimation;

  public FragmentAnimationCanceler(final Fragment cancelAnimation) {
    this.cancelAnimation = cancelAnimation;
  }

  @Override
  public void onCancel() {
    if (cancelAnimation.getAnimatingAway() != null) {
      final View v = cancelAnimation.getAnimatingAway();
      // The fragment's reference is cleared before the view's animation is cleared.
      cancelAnimation.setAnimatingAway(null);
      v.clearAnimation();
    }
    // The animator is cleared whether or not a view was animating away.
    cancelAnimation.setAnimator(null);
  }
}
