package max

/** The screen that ChatAddressDialog reports the chosen chat address to; "" unlinks the contact. */
interface ChatAddressSelectionListener {
    fun onAddressSelected(address: String)
}
