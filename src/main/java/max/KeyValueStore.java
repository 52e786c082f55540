/*
 * Reads and writes one private SharedPreferences file of the Context that Koin resolves, named by
 * the subclass through getStoreName. Every accessor looks the file up again through
 * getPreferences, and every write goes through an editor committed with apply. The get and put
 * methods pass straight to the read and write methods or to the preferences, returning the given
 * default when a key is missing.
 */
package max;

import android.content.Context;
import android.content.SharedPreferences;

import org.koin.java.KoinJavaComponent;

/**
 * A named private SharedPreferences file of the application Context that Koin holds. Each
 * subclass names its file through getStoreName().
 */
public abstract class KeyValueStore {

    public abstract String getStoreName();

    public SharedPreferences getPreferences() {
        // The Context comes from the global Koin container on each call, so Koin must be started
        // before any access to the store.
        Context context = KoinJavaComponent.get(Context.class);
        return context.getSharedPreferences(getStoreName(), Context.MODE_PRIVATE);
    }

    /** The stored text, or null when there is none. */
    public String getString(String key) {
        return readString(key);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return readBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        writeString(key, value);
    }

    public String readString(String key) {
        return getPreferences().getString(key, null);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public void writeString(String key, String value) {
        // apply updates the in-memory values at once, so a read right after sees the new value,
        // while the file is written in the background without reporting failure.
        getPreferences().edit().putString(key, value).apply();
    }

    public void writeBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void writeInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return readInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        writeInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        writeBoolean(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public void removeKey(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /** Removes every key of this store. */
    public void clear() {
        // Afterwards every read returns its default, e.g. getInt("count", 3) gives 3, until a key
        // is written again.
        getPreferences().edit().clear().apply();
    }
}
