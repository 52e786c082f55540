package max;

import kotlin.jvm.functions.Function0;

import us.zoom.sdk.DialOutStatus;
import us.zoom.sdk.DialOutStatusListener;
import us.zoom.sdk.MeetingService;

/**
 * Follows the meeting's dial-out for a call being moved to a meeting: ringing runs onRinging, a
 * completed dial-out onCompleted, and a dial-out that fails fails the uplift. It listens from its
 * creation until the owner removes it from the meeting service.
 */
public final class DialOutListener implements DialOutStatusListener {
    public final UpliftListener owner;
    public final Function0 onRinging;
    public final Function0 onCompleted;
    public final TaggedLogger log;

    public DialOutListener(UpliftListener owner, Function0 onRinging, Function0 onCompleted, MeetingService service, TaggedLogger log) {
        this.owner = owner;
        this.onRinging = onRinging;
        this.onCompleted = onCompleted;
        this.log = log;
        service.addDialOutListener(this);
    }

    @Override
    public void onDialOutStatusChanged(int status) {
        log.info("Dial-out status changed: " + status);
        switch (status) {
            case DialOutStatus.DIALOUT_STATUS_RINGING:
                onRinging.invoke();
                break;
            case DialOutStatus.DIALOUT_STATUS_JOIN_SUC:
                onCompleted.invoke();
                break;
            case DialOutStatus.DIALOUT_STATUS_BUSY:
            case DialOutStatus.DIALOUT_STATUS_NOT_AVAILABLE:
            case DialOutStatus.DIALOUT_STATUS_USER_HANGUP:
            case DialOutStatus.DIALOUT_STATUS_OTHER_FAIL:
            case DialOutStatus.DIALOUT_STATUS_TIMEOUT:
            case DialOutStatus.DIALOUT_STATUS_NO_ANSWER:
            case DialOutStatus.DIALOUT_STATUS_ZOOM_CALL_CANCELED:
                log.warn("Dial-out for uplift failed - tear down uplift attempt");
                owner.onUpliftFailed(MeetingErrorType.CANCELLED);
                break;
            default:
                break;
        }
    }
}
