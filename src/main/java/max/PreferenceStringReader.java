package max;

import android.content.SharedPreferences;

/**
 * Reads a string preference, falling back to the given default.
 */
public final class PreferenceStringReader implements PreferenceValueProvider.ValueReader {

    public static final PreferenceStringReader INSTANCE = new PreferenceStringReader();

    @Override
    public Object read(String key, SharedPreferences sp, Object _default) {
        // _default must be a String or null, and a null default is returned when the key is
        // missing.
        return sp.getString(key, (String) _default);
    }
}
