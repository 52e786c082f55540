package max

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Remembers which permission groups were already asked for, in the app's shared preferences.
 */
class PermissionStore : KoinComponent {
    private val prefs: SharedPreferences by lazy {
        get<Context>().getSharedPreferences("permission_store", Context.MODE_PRIVATE)
    }

    fun getStringSet(key: String, defaultValue: Set<String>): Set<String> =
        prefs.getStringSet(key, defaultValue) ?: defaultValue

    fun putStringSet(key: String, value: Set<String>) {
        prefs.edit().putStringSet(key, value).apply()
    }
}
