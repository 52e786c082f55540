package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.functions.Function0;

/**
 * Second step of collapsing the overlay from its main bar: once the call state has faded out, the
 * bar shrinks back into the handle. When that ends the collapse is over: the animation count drops,
 * onFinished runs, and a parked uplift state or handle hide is carried out.
 */
public final class CollapseMainAction extends AnimatorListenerAdapter {
    public final OverlayController controller;
    public final Function0 onFinished;

    public CollapseMainAction(OverlayController controller, Function0 onFinished) {
        this.controller = controller;
        this.onFinished = onFinished;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controller.animateBarToHandle(false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishCollapse(controller, onFinished);
            }
        });
    }

    /** Ends a collapse: the overlay is back to its handle. */
    public static void finishCollapse(OverlayController controller, Function0 onFinished) {
        OverlayLog.LOG.info("Collapse finished");
        if (controller.overlayCallStateLayout != null) {
            controller.overlayCallStateLayout.setAlpha(1.0f);
        }
        controller.animatingCollapse = false;
        controller.activeAnimationCount.decrementAndGet();
        controller.transitionCount.set(0);
        onFinished.invoke();
        UpliftState pending = controller.pendingUpliftState;
        if (pending != null) {
            // Cleared before applying so the same parked state is never applied twice.
            controller.pendingUpliftState = null;
            OverlayController.updateUpliftState(controller, pending);
        }
        if (controller.hidePending) {
            controller.hidePending = false;
            controller.hideMinimized();
        }
    }
}
