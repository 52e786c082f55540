package max

/**
 * Host of a contacts bar: views a chosen recipient's contact, or acts on a number entered there.
 */
interface ContactActionListener {
    fun onViewContact(recipient: ImRecipient)

    fun onCallNumber(number: String)
}
