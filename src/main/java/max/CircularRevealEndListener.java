/*
 * Animator listener that, once a circular reveal animation finishes, sets the widget's reveal
 * radius to the largest float, the value the Material reveal API treats as an invalid radius, so
 * no reveal clip remains.
 */
package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

/** Resets the reveal radius when the animation ends. */
public class CircularRevealEndListener extends AnimatorListenerAdapter {

  public final CircularRevealWidget revealWidget;

  public CircularRevealEndListener(FabTransformationBehavior behavior, CircularRevealWidget revealWidget) {
    this.revealWidget = revealWidget;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // The reveal info is read, its radius changed, then written back, and only the setRevealInfo
    // call passes the new radius to the widget.
    CircularRevealWidget.RevealInfo revealInfo = revealWidget.getRevealInfo();
    revealInfo.radius = Float.MAX_VALUE;
    revealWidget.setRevealInfo(revealInfo);
  }
}
