package max

/**
 * Resolves PhoneNumberFormatter from the component's Koin. Qualifier and parameters are ignored.
 */
class PhoneNumberFormatterResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> PhoneNumberFormatter {
    override fun invoke(): PhoneNumberFormatter {
        return component.getKoin().a.a().a(Reflection.getOrCreateKotlinClass(
            PhoneNumberFormatter::class.java), null, null) as PhoneNumberFormatter
    }
}
