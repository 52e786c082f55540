package max;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callbacks handed to OverlayController.collapse.
 */
public final class CollapseCallbacks {
    /** For a collapse that nothing waits on: does nothing when the collapse has finished. */
    public static final Function0<Unit> DEFAULT = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            return Unit.INSTANCE;
        }
    };

    private CollapseCallbacks() {
    }
}
