package max

/**
 * Resolves SessionViewModel from the component's Koin. Qualifier and parameters are ignored.
 */
class SessionResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> SessionViewModel {
    override fun invoke(): SessionViewModel {
        return component.getKoin().a.a().a(Reflection.getOrCreateKotlinClass(
            SessionViewModel::class.java), null, null) as SessionViewModel
    }
}
