package max;

import android.content.Context;
import android.content.SharedPreferences;

import org.koin.java.KoinJavaComponent;

/**
 * A small key-value store backed by the app's SharedPreferences file named by
 * getPreferencesName().
 */
public abstract class PreferenceBase {

    public abstract String getPreferencesName();

    public final SharedPreferences getPreferences() {
        Context context = KoinJavaComponent.get(Context.class);
        return context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    public final String getString(String key) {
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

    public final void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
