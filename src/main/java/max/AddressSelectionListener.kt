package max

/** The screen that AddChatAddressDialog hands a newly entered, valid chat address to. */
interface AddressSelectionListener {
    fun onChatAddressEntered(address: String)
}
