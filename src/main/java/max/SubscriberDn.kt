package max

/**
 * Outgoing caller ID: the subscriber's own directory number.
 */
object SubscriberDn : OutgoingCallerIdOption() {
    override val optionName = "Subscriber DN"

    override val optionValue = 0
}
