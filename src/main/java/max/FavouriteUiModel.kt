package max

/**
 * One favourite as the call overlay shows it: display number, short name, initials, presence
 * state and position in the list.
 */
data class FavouriteUiModel(
    val dn: String?,
    val name: String,
    val number: String,
    val state: DisplayedPresence?,
    val posn: Int
)
