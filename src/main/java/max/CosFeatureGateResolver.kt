/*
 * Turns a by-class Koin lookup of CosFeatureGate into a function object, so it can be handed to
 * lazy as an initializer.
 */
package max

import org.koin.core.qualifier.Qualifier
import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import kotlin.jvm.internal.Reflection

class CosFeatureGateResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> CosFeatureGate {
    override fun invoke(): CosFeatureGate {
        // Each call repeats the lookup.
        return component.getKoin().get(Reflection.getOrCreateKotlinClass(
            CosFeatureGate::class.java), null, null) as CosFeatureGate
    }
}
