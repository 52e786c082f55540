/*
 * Runs one InCallActivity action chosen by kind and returns Unit. Kind 1 logs an analytics event,
 * merges the calls, then asks the meeting controller to uplift, keeping the returned handle in
 * pendingTimer.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
public final class MeetingCreationTask extends Lambda implements Function0 {
    // 0: uplift while locked, 1: create a new meeting from the call
    public final int kind;
    public final Object target;

    public MeetingCreationTask(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // Any other kind throws a NullPointerException.
                throw null;
            }
            InCallActivity activity = (InCallActivity) this.target;
            TaggedLogger log = InCallActivity.LOG;
            activity.getAnalyticsTracker().sendEventWithParam("User Created new Meeting", "From", "Call");
            // Read before the merge, so the uplift uses the address held before
            // onMergeCallsRequested runs.
            String imAddress = activity.imAddress;
            activity.onMergeCallsRequested();
            MeetingController callService = activity.meetingInterface;
            // Without a controller only the uplift is skipped; the event and merge have already
            // happened.
            if (callService != null) {
                Intrinsics.checkNotNull(callService);
                activity.pendingTimer = callService.upliftToMeeting(imAddress, activity.activeCallId, new UpliftCallback(activity));
            }
            return Unit.INSTANCE;
        }
        ((InCallActivity) this.target).onUpliftWhileLocked();
        return Unit.INSTANCE;
    }
}
