package max

import org.koin.core.component.KoinComponent

class FavouritesViewModel : ResourceCache(), KoinComponent {

    private val LOG = TaggedLogger(FavouritesViewModel::class.java)

    private val configStoreLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<ConfigStore>() }
    private val prefsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<PhoneNumberFormatter>() }
    // Builds a UI model for each favourite whenever the favourites change
    val favouriteItems = map(configStoreLazy.value.favourites) { favourites ->
        favourites.map { f ->
            LOG.error("Build UI Model for $f")
            // Presence p selects state index (p-5)/10, so 25 gives 2, and an index past the last
            // state throws. A null position throws. Names not starting with a letter are kept
            // whole.
            FavouriteUiModel(
                    dn = f.number()?.let { prefsLazy.value.format(it) },
                    name = (f.displayName ?: "").let {
                        // Names starting with a letter are shortened to their first word
                        if (Regex("\\p{L}.*").matches(it)) it.split(" ").firstOrNull() ?: it else it
                    },
                    number = NameFormatter.format(f.displayName),
                    state = f.presence?.let { PresenceState2.values()[(it-5)/10] },
                    posn = f.position!!
            )
        }
    }
}
