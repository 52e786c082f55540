package max;

/**
 * Kick data for changing the outgoing caller ID setting (kick flag 2^33).
 */
public final class SettingsUpdateRequest implements SettingsCallbacks {
    public OutgoingCallerIdOption outgoingCallerId;
    private SendCallback callback;

    public void setCallback(SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public SendCallback getSendCallback() {
        return this.callback;
    }
}
