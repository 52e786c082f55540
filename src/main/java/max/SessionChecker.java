package max;

/**
 * Named holder for the callback of the latest session check kick (kick flag 2^23); the mailbox
 * fails and clears it when the work threads are killed.
 */
public final class SessionChecker {
    public final String name;
    private SettingsCallbacks.SendCallback callback;

    public SessionChecker(String name) {
        this.name = name;
    }

    public void setCallback(SettingsCallbacks.SendCallback callback) {
        this.callback = callback;
    }

    public SettingsCallbacks.SendCallback getCallback() {
        return this.callback;
    }
}
