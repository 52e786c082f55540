package max

import android.content.SharedPreferences
import io.reactivex.Observable

/**
 * Reads values from a SharedPreferences file as streams.
 */
class PreferenceStore(private val preferences: SharedPreferences) {
    /** Stores value under key. */
    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * The string stored under key (defaultValue when absent) on subscribe, then the new value
     * each time the key changes, until disposed.
     */
    fun getPreferenceValue(key: String, defaultValue: String): Observable<String> =
        Observable.create { emitter ->
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changedKey ->
                if (changedKey == key) emitter.onNext(prefs.getString(key, defaultValue) ?: defaultValue)
            }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            emitter.setCancellable { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
            emitter.onNext(preferences.getString(key, defaultValue) ?: defaultValue)
        }

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
