package max;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * This class holds either a {@link Animation} or an {@link Animator}.
 */
public class AnimationHolder {

  public final Animation animation;
  public final Animator animator;


  /**
   * Exactly one of the two fields is non-null, depending on which constructor was used.
   */
  public AnimationHolder(Animation animation) {
    this.animation = animation;
    this.animator = null;
  }

    public AnimationHolder(Animator animator) {
        this.animation = null;
        this.animator = animator;
      }
}
