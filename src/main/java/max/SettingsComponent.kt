package max

/**
 * The coroutine dispatchers UI code runs on: [dispatchers] for the main thread, [pc] for
 * background work.
 */
class SettingsComponent {
    @JvmField
    val dispatchers = DispatcherProvider.Set()

    @JvmField
    val pc = DispatcherProvider()
}
