package max;

import android.content.SharedPreferences;

/**
 * Passwords (CommPortal, IM, dynamic-link) kept in encrypted shared preferences. The plain store
 * is the same file read without encryption: a value still found there under its plain key is
 * moved into the encrypted store on first read.
 */
public final class CredentialStore {
    public static final Object LOCK = new Object();
    public static final String CP_PASSWORD = "commppassword";
    public static final String IM_PASSWORD = "im_password";

    public final SharedPreferences plainPrefs;
    public final SharedPreferences encryptedPrefs;

    public CredentialStore(SharedPreferences plainPrefs, SharedPreferences encryptedPrefs) {
        this.plainPrefs = plainPrefs;
        this.encryptedPrefs = encryptedPrefs;
    }

    /** The stored password under key, or null when there is none. */
    public String getPassword(String key) {
        synchronized (LOCK) {
            String value = encryptedPrefs.getString(key, null);
            if (value == null && plainPrefs.contains(key)) {
                value = plainPrefs.getString(key, null);
                encryptedPrefs.edit().putString(key, value).apply();
                plainPrefs.edit().remove(key).apply();
            }
            return value;
        }
    }

    public void putPassword(String key, String value) {
        synchronized (LOCK) {
            encryptedPrefs.edit().putString(key, value).apply();
        }
    }

    public void remove(String key) {
        synchronized (LOCK) {
            encryptedPrefs.edit().remove(key).apply();
            plainPrefs.edit().remove(key).apply();
        }
    }

    /** The IM password, empty when none is stored. */
    public String getPassword() {
        String value = getPassword(IM_PASSWORD);
        return value != null ? value : "";
    }

    public String getImPassword() {
        return getPassword(IM_PASSWORD);
    }

    public void setImPassword(String password) {
        putPassword(IM_PASSWORD, password);
    }

    public String getCpPassword() {
        return getPassword(CP_PASSWORD);
    }

    public void setCpPassword(String password) {
        putPassword(CP_PASSWORD, password);
    }

    /** The CommPortal password the user chose to save at login, or null. */
    public String getSavedPassword() {
        return getCpPassword();
    }

    public void savePassword(String password) {
        setCpPassword(password);
    }
}
