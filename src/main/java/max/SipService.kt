package max

/**
 * The SIP manager as bound clients see it: they follow its registration state.
 */
interface SipService {
    fun addListener(listener: RegistrationListener)

    fun removeListener(listener: RegistrationListener)
}
