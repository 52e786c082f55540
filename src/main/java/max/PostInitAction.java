package max;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Posted at the end of OverlayController's constructor: adds the overlay to the window manager,
 * at the handle's position (buildLayoutParams), once construction has finished. It stays hidden
 * until showOverlay.
 */
public final class PostInitAction extends Lambda implements Function0 {
    public final OverlayController controller;

    public PostInitAction(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        OverlayLog.LOG.info("Add overlay window");
        controller.rootView.setVisibility(controller.overlayShown ? android.view.View.VISIBLE : android.view.View.GONE);
        controller.windowManager.addView(controller.rootView, controller.buildLayoutParams());
        return Unit.INSTANCE;
    }
}
