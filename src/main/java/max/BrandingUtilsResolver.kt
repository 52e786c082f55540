/*
 * Wraps a by-class Koin lookup of BrandingUtils in a function object, usable as the initializer of
 * a lazy property.
 */
package max

import org.koin.core.qualifier.Qualifier
import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import kotlin.jvm.internal.Reflection

class BrandingUtilsResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> BrandingUtils {
    override fun invoke(): BrandingUtils {
        // Every invoke repeats the lookup.
        return component.getKoin().get(Reflection.getOrCreateKotlinClass(
            BrandingUtils::class.java), null, null) as BrandingUtils
    }
}
