/*
 * Exposes a Koin lookup of PhoneNumberFormatter as a () -> PhoneNumberFormatter, suitable for lazy
 * initialization of a property.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import org.koin.core.qualifier.Qualifier

class PhoneNumberFormatterResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> PhoneNumberFormatter {
    override fun invoke(): PhoneNumberFormatter {
        return component.getKoin().get(PhoneNumberFormatter::class, null, null)
    }
}
