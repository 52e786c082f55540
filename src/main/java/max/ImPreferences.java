package max;

import android.provider.Settings;

/**
 * The chat and incoming call sound settings: the IM notification sound, whether it is used, and
 * the incoming call ringtone, as URI strings.
 */
public final class ImPreferences extends PreferenceBase {

    @Override
    public String getPreferencesName() {
        return "im_preferences";
    }

    /** The IM sound; the default notification sound until one is chosen. */
    public String getImSound() {
        return getString("im ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public boolean isImSoundEnabled() {
        return getBoolean("im use ringtone", true);
    }

    /** The incoming call ringtone; the default ringtone until one is chosen. */
    public String getIncomingCallRingtone() {
        return getString("call ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void clear() {
        getPreferences().edit().clear().apply();
    }
}
