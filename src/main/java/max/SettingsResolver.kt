package max

import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.Qualifier

internal class SettingsResolver(
    private val koin: KoinComponent,
    qualifier: Qualifier?,
    defaultValue: (() -> Any?)?
) : () -> Any? {
    /**
     * Resolves ContactNumberLookup from koin's container on every call; nothing is cached here.
     */
    override fun invoke(): Any? {
        val koin = koin.getKoin()
        return koin.get(ContactNumberLookup::class, null, null)
    }
}
