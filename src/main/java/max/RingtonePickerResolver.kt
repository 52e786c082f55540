package max

/**
 * Resolves RingtonePicker from the component's Koin. Qualifier and parameters are ignored.
 */
class RingtonePickerResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> RingtonePicker {
    override fun invoke(): RingtonePicker {
        return component.getKoin().a.a().a(Reflection.getOrCreateKotlinClass(
            RingtonePicker::class.java), null, null) as RingtonePicker
    }
}
