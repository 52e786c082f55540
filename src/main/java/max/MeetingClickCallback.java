package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Click on the overlay's start-meeting row: the overlay collapses and the app opens on the call,
 * where the call is moved to a meeting.
 */
public final class MeetingClickCallback extends Lambda implements Function0 {
    public final OverlayController controller;

    public MeetingClickCallback(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        OverlayLog.LOG.logUser("Clicked 'Start meeting' button");
        return new OpenAppClickCallback(controller).invoke();
    }
}
