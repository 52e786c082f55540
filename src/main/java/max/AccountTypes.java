package max;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import org.koin.java.KoinJavaComponent;

/**
 * The app's Android account type, and the app-wide settings kept in the default shared
 * preferences of the application Context that Koin holds.
 */
public final class AccountTypes {
    /** Type of the accounts this app adds to the Android AccountManager (and of its raw contacts). */
    public static final String ACCOUNT_TYPE = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241";

    private AccountTypes() {
    }

    public static SharedPreferences getSharedPreferences() {
        Context context = KoinJavaComponent.get(Context.class);
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    /** The stored text, or null when there is none. */
    public static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    public static int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }

    /**
     * Appends one block for the named file of the shared_prefs folder ("name.xml"): its name, then
     * one "key = value" line per entry.
     */
    public static void appendPreferenceFile(StringBuilder out, String fileName) {
        String name = fileName.endsWith(".xml") ? fileName.substring(0, fileName.length() - 4) : fileName;
        Context context = KoinJavaComponent.get(Context.class);
        Map<String, ?> entries = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
        out.append("SharedPreferences ").append(name).append(":\n");
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            out.append("  ").append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
    }
}
