package max;

/**
 * Kick data for a BYOD prepare-for-call request (kick flag 2^32): the number to call and where
 * the outcome goes.
 */
public final class ByodPrepareRequest implements SettingsCallbacks {
    public SendCallback callback;
    public String number;
    /** The access number the provider's reply to the latest request gave, to place the call through. */
    public String accessNumber;

    public ByodPrepareRequest(SendCallback callback, String number) {
        this.callback = callback;
        this.number = number;
    }

    @Override
    public SendCallback getSendCallback() {
        return this.callback;
    }
}
