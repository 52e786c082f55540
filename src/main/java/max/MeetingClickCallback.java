package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import com.cysadex.global.App;

/**
 * Click on the overlay's start-meeting row: the call in progress is moved to a new meeting with
 * its other party, whose progress the overlay shows from the view model's uplift state. A disabled
 * row only tells why.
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
        OverlayController.OverlayRow row = controller.meetingRow;
        MeetingController meetings = App.contactProvider != null ? App.contactProvider.getMeetingProcessor() : null;
        if (!row.state.enabled || meetings == null) {
            row.performAction();
            return Unit.INSTANCE;
        }
        // The call is the phone's own, not one the app holds: no call ID.
        meetings.upliftToMeeting(controller.getOverlayViewModel().chatAddress.getValue(), -1, new CallbackListener() {
            @Override
            public void onComplete(MeetingErrorType errorType) {
                OverlayLog.LOG.warn("Uplift failed: " + errorType);
                // Told on the thread the request ran on; the toast shows on the main thread.
                controller.handler.post(() -> errorType.showError(controller.context));
            }

            @Override
            public void onError(String id) {
                OverlayLog.LOG.info("Uplifted call to meeting " + id);
            }
        });
        return Unit.INSTANCE;
    }
}
