/*
 * Receives the outcome of moving a call on an InCallActivity. onComplete logs the error, shows a
 * toast naming the display name or the calling number, then ends the call. onError logs the new
 * call id next to the old one and clears the activity's pending timer.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class UpliftCallback implements CallbackListener {
    public final InCallActivity owner;

    public UpliftCallback(InCallActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onComplete(MeetingErrorType errorType) {
        Intrinsics.checkNotNullParameter(errorType, "error");
        InCallActivity.LOG.error("Uplift failed: " + errorType);
        String str = this.owner.displayName;
        String number;
        CallSession call;
        // A non-empty display name is used; a null or empty one falls back to the active call's
        // calling number, and the active call must then be non-null.
        if (str != null) {
            Intrinsics.checkNotNull(str);
            if (str.length() != 0) {
                number = this.owner.displayName;
            } else {
                call = this.owner.activeCall;
                Intrinsics.checkNotNull(call);
                number = call.getCallingNumber();
            }
        } else {
            call = this.owner.activeCall;
            Intrinsics.checkNotNull(call);
            number = call.getCallingNumber();
        }
        // A null number is shown as an empty string, so the toast still gets a format argument.
        this.owner.toaster.showFormattedToast(errorType.getMessageRes(), number == null ? "" : number);
        this.owner.onCallEnded();
    }

    @Override
    public void onError(String callId) {
        Intrinsics.checkNotNullParameter(callId, "id");
        InCallActivity.LOG.info(CommonUtils.newStringBuilder("Succeeded in uplifting call ").append(this.owner.activeCallId).append(" to ").append(callId).toString());
        // Clearing pendingTimer is the only state change on this path; the call is not ended.
        this.owner.pendingTimer = null;
    }
}
