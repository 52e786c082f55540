package max

/**
 * Host of the new-chat screen: views a chosen recipient and acts on a number entered in the
 * contacts bar.
 */
interface NewImListener {
    fun onViewContact(recipient: ImRecipient)

    fun dialNumber(number: String)
}
