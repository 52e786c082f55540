/*
 * Exposes a Koin lookup of OverlayParamsFactory as a function object, suitable for lazy
 * initialization of a property.
 */
package max

import org.koin.core.qualifier.Qualifier
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

class OverlayParamsFactoryResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> OverlayParamsFactory {
    override fun invoke(): OverlayParamsFactory {
        return component.getKoin().get(OverlayParamsFactory::class, null, null)
    }
}
