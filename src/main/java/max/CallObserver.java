package max;

/**
 * Told by a {@link CallStateReceiver} about every SIP call state change
 * ("pjsip.CALL_STATE" broadcast).
 */
public interface CallObserver {
    void onCallStateChanged(int callState, int durationSeconds, int callId);
}
