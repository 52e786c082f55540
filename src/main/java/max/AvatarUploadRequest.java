package max;

/**
 * Kick data for uploading a new avatar (kick flag 2^28).
 */
public final class AvatarUploadRequest implements SettingsCallbacks {
    public String avatar;
    private SendCallback callback;

    public void setCallback(SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public SendCallback getSendCallback() {
        return this.callback;
    }
}
