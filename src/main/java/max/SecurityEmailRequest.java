package max;

/**
 * Kick data for changing the security email address (kick flag 2^27).
 */
public final class SecurityEmailRequest implements SettingsCallbacks {
    public String securityEmail = "";
    public boolean allowEmailLogin;
    /** Sent only to servers that take it; empty otherwise. */
    public String password = "";
    private SendCallback callback;

    public void setCallback(SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public SendCallback getSendCallback() {
        return this.callback;
    }
}
