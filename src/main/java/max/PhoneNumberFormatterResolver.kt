package max

import org.koin.core.component.KoinComponent
import org.koin.core.Koin

/**
 * Resolves PhoneNumberFormatter from the component's Koin. Qualifier and parameters are ignored.
 */
class PhoneNumberFormatterResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> PhoneNumberFormatter {
    override fun invoke(): PhoneNumberFormatter {
        return component.getKoin().get(Reflection.getOrCreateKotlinClass(
            PhoneNumberFormatter::class.java), null, null) as PhoneNumberFormatter
    }
}
