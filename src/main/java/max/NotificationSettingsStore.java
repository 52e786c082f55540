/*
 * Settings for one notification target: setters for sound, vibration, lights, badge, LED, channel
 * and category sets, importance, lock screen, preview and heads-up, plus queries for enabled,
 * muted and the current channels.
 */
package max;

import java.util.Set;

public interface NotificationSettingsStore {
    void setSoundEnabled(boolean enabled);

    void setSoundProfile(SoundProfile profile);

    void setVibrationEnabled(boolean enabled);

    boolean isEnabled();

    void setLightsEnabled(boolean enabled);

    void setBadgeEnabled(boolean enabled);

    void setVibrationPattern(VibrationPattern pattern);

    void setLedColor(LedColor color);

    Set<NotificationChannelInfo> getChannels();

    boolean isMuted();

    void setChannels(Set<NotificationChannelInfo> channels);

    void setCategories(Set<? extends NotificationCategory> categories);

    void setImportance(Importance importance);

    void setShowOnLockScreen(boolean show);

    void setShowPreview(boolean show);

    void setHeadsUpEnabled(boolean enabled);
}
