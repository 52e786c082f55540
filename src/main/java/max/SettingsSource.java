package max;

/** Where a reset of settings comes from. */
public enum SettingsSource {
    SERVER
}
