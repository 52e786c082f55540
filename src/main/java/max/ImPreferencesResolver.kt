/*
 * Exposes a Koin lookup of ImPreferences as a () -> ImPreferences, so it can back a lazy property.
 */
package max

import org.koin.core.qualifier.Qualifier
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

class ImPreferencesResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> ImPreferences {
    override fun invoke(): ImPreferences {
        return component.getKoin().get(ImPreferences::class, null, null)
    }
}
