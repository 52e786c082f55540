/*
 * Subclasses name a SharedPreferences file; every getter and setter opens that private file
 * through a Context fetched from Koin on each call, so Koin must be started before any access.
 * Writes use apply, which updates memory at once and writes to disk asynchronously.
 */
package max;

import android.content.Context;
import android.content.SharedPreferences;

import org.koin.java.KoinJavaComponent;

/**
 * A small key-value store backed by the app's SharedPreferences file named by
 * getPreferencesName().
 */
public abstract class PreferenceBase {

    /**
     * Must return the same name on every call, or reads and writes land in different files.
     */
    public abstract String getPreferencesName();

    public final SharedPreferences getPreferences() {
        Context context = KoinJavaComponent.get(Context.class);
        return context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    public final String getString(String key) {
        // A missing key gives null.
        return getPreferences().getString(key, null);
    }

    public final String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public final int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public final long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * putString and putBoolean are not final, so subclasses may override them.
     */
    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public final void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public final void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
