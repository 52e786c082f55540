package max

/**
 * Outgoing caller ID: the calling party number as the network sends it. Not offered in the
 * outgoing caller ID dialog.
 */
object PartyNumber : OutgoingCallerIdOption() {
    override val optionName = "Party Number"

    override val optionValue = 2
}
