package max;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Shows the minimized overlay (the handle) again, undoing hideMinimized; a hide still waiting for
 * an animation is dropped.
 */
public final class ShowMinimizedAction extends Lambda implements Function0 {
    public final OverlayController controller;

    public ShowMinimizedAction(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        controller.hidePending = false;
        OverlayController.getOverlayHandle(controller).setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }
}
