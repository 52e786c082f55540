/*
 * Animation listener for an overlay controller. At start it shows the controller's text views. At
 * end it makes them clickable, updates the controller's animation counters and applies any uplift
 * state queued while the animation ran.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

import java.util.Iterator;

public final class ViewAnimationListener extends AnimatorListenerAdapter {
    public final OverlayController owner;

    public ViewAnimationListener(OverlayController overlayController) {
        super();
        this.owner = overlayController;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        TaggedLogger log = OverlayLog.LOG;
        for (TextView view : this.owner.getTextViews()) {
            view.setClickable(true);
        }
        // One fewer animation is running; transitionCount is reset to zero rather than
        // decremented.
        this.owner.activeAnimationCount.decrementAndGet();
        this.owner.transitionCount.set(0);
        OverlayController overlayController = this.owner;
        UpliftState upliftState = overlayController.pendingUpliftState;
        if (upliftState != null) {
            // The field is cleared before applying, so a later animation end does not apply the
            // same queued state again.
            overlayController.pendingUpliftState = null;
            OverlayController.updateUpliftState(overlayController, upliftState);
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        Iterator<TextView> it = this.owner.getTextViews().iterator();
        while (it.hasNext()) {
            // 0 is View.VISIBLE.
            it.next().setVisibility(0);
        }
    }
}
