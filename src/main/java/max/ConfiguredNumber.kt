package max

/**
 * Outgoing caller ID: the configured calling party number.
 */
object ConfiguredNumber : OutgoingCallerIdOption() {
    override val optionName = "Configured Number"

    override val optionValue = 1
}
