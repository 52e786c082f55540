/*
 * Looks up CosFeatureGate in the Koin container each time it is invoked, passing no qualifier or
 * parameters, so nothing is cached here.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.Qualifier

internal class PrefsResolver(
    private val koin: KoinComponent,
    qualifier: Qualifier?,
    defaultValue: (() -> Any?)?
) : () -> Any? {
    override fun invoke(): Any? {
        val koin = koin.getKoin()
        return koin.get(CosFeatureGate::class, null, null)
    }
}
