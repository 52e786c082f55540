package max;

import java.util.List;

/**
 * The engine's tracker of the calls in progress (the SIP manager hands it out; VoipCallTracker
 * implements it).
 */
public interface CallTracker {
    /** The tracked call with this call ID, or null. */
    CallSession getCall(int id);

    /** The number of calls not yet ended. */
    int getActiveCallCount();

    /** The number of tracked calls, ended ones included. */
    int getCallCount();

    void markCallEvent(int callId, CallEvent event);

    void hangupAllCalls();

    /** A copy of the list of tracked calls. */
    List<CallSession> getCalls();

    void enterCallAudioMode();

    void exitCallAudioMode();

    /** Whether a call is still incoming (ringing or early). */
    boolean hasIncomingCall();

    void updateCallNotification(boolean usePassiveNotif, int callId, boolean resetActive);

    /** Whether any call is not yet ended. */
    boolean hasCalls();

    void updateCallUi();
}
