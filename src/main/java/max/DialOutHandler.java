/*
 * Runs one of a MeetingUpliftCall's two reactions to its dial-out, chosen by the index fixed at
 * construction: 0 handles ringing and 1 handles completion, as their log lines say.
 * MeetingUpliftCall gives one instance of each to its DialOutListener, and any other index throws
 * on invoke.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import java.util.Objects;

public final class DialOutHandler extends Lambda implements Function0 {
    public final int index;
    public final Object owner;

    public DialOutHandler(int index, Object owner) {
        super(0);
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            final MeetingUpliftCall meetingUpliftCall = (MeetingUpliftCall) this.owner;
            Objects.requireNonNull(meetingUpliftCall);
            MeetingUpliftCall.LOG6.info("Dial-out for uplift completed, set uplift state to SUCCESS");
            meetingUpliftCall.getState().setState(UpliftState.SUCCESS);
            meetingUpliftCall.restoreJoinLeaveTips();
            // Setting completed keeps destroy() from overwriting SUCCESS with FAILED, and makes
            // onDisconnected destroy the call instead of cancelling it.
            meetingUpliftCall.completed = true;
            CallbackListener callback = meetingUpliftCall.upliftCallback;
            if (callback != null) {
                callback.onError(meetingUpliftCall.meetingId);
            }
        } else {
            MeetingUpliftCall meetingUpliftCall2 = (MeetingUpliftCall) this.owner;
            Objects.requireNonNull(meetingUpliftCall2);
            MeetingUpliftCall.LOG6.info("Dial out ringing");
            // Unregistering here stops a later end of the cell call from reaching the audio
            // listener, which would otherwise fail the uplift as CANCELLED.
            meetingUpliftCall2.callStateObserver.unregister();
            meetingUpliftCall2.notifyHostJoined(meetingUpliftCall2.dialNumber);
            // If the JOIN arrived first, handleAccept skipped EXECUTE because ringing was not yet
            // set, so EXECUTE is sent from here instead.
            if (meetingUpliftCall2.joinReceived) {
                MeetingUpliftCall.LOG6.info("Received JOIN, send EXECUTE to Rhino for meeting uplift");
                meetingUpliftCall2.sendExecuteRequest();
            }
            meetingUpliftCall2.dialOutRinging = true;
        }
        return Unit.INSTANCE;
    }
}
