package max;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Stores a batch of view animations and starts or cancels them together.
 */
public class ViewAnimationBatch {

  public final ArrayList<ViewAnimation> animators = new ArrayList<ViewAnimation>();
  /**
   * -1 means no delay was set. Any value of 0 or more replaces each animation's own delay.
   */
  public long startDelay = -1;

  // Optional listener to get updates on the status of the animation batch
  public ViewAnimationListener listener;
  public Interpolator interpolator;
  public boolean running;
  public final ViewAnimationListenerAdapter listenerAdapter =
      new ViewAnimationListenerAdapter() {
        // Counts finished animations and tells the listener once all of them have ended
        public int finishedAnimationCount = 0;
        // True once the first start has been reported; it is reset together with the count when
        // the batch ends.
        public boolean done = false;

        @Override
        public void onAnimationEnd(View view) {
          finishedAnimationCount++;
          // The batch ends when the count equals animators.size() at that moment.
          if (finishedAnimationCount == animators.size()) {
            if (listener != null) {
              listener.onAnimationEnd(null);
            }
            finishedAnimationCount = 0;
            done = false;
            // Clearing running lets start2 run the batch again.
            running = false;
          }
        }

        @Override
        public void onAnimationStart(View view) {
          // Only the first start is passed on to the listener
          if (done) {
            return;
          } else {
            done = true;
          }
          if (listener != null) {
            listener.onAnimationStart(null);
          }
        }
      };

  public void start2() {
    // A batch that is already running is not restarted.
    if (running) {
      return;
    }

    for (ViewAnimation animator : animators) {
      if (this.startDelay >= 0) {
        animator.setStartDelay(startDelay);
      }

      if (interpolator != null) {
        // Skipped when the view has been collected.
        View view = animator.viewRef.get();

        if (view != null) {
          view.animate().setInterpolator(interpolator);
        }
      }

      // The adapter is attached only when a listener is set. Without it the end count never
      // advances, and running stays true until cancel.
      if (listener != null) {
        // Add the listener
        animator.setListener(listenerAdapter);
      }

      View view = animator.viewRef.get();

      if (view != null) {
        view.animate().start();
      }
    }
    running = true;
  }

  public void cancel() {
    // Does nothing unless the batch was started.
    if (!running) {
      return;
    }

    // cancel all animations
    for (ViewAnimation animator : animators) {
      animator.cancel();
    }
    running = false;
  }
}
