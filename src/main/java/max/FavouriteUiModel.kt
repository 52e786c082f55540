package max

/**
 * One favourite as the call overlay shows it: dn is its formatted phone number (called when the
 * favourite is dropped on the call), state its presence and posn its place in the list.
 */
data class FavouriteUiModel(
    val dn: String?,
    val name: String,
    val number: String?,
    val state: PresenceState2?,
    val posn: Int
)
