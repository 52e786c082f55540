package max

/**
 * Told by the SIP manager each time its registration state is set, and of the current state
 * (null before the first) when added.
 */
interface RegistrationListener {
    fun onRegistrationStateChanged(state: NotificationState?)
}
