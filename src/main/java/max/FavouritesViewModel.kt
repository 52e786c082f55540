package max

import android.net.Uri
import androidx.lifecycle.map
import org.koin.core.component.KoinComponent

class FavouritesViewModel : ResourceCache(), KoinComponent {

    private val LOG = TaggedLogger(FavouritesViewModel::class.java)

    private val configStoreLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ConfigStore>() }
    private val prefsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<PhoneNumberFormatter>() }
    private val contactsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ContactRepository>() }
    // Builds a UI model for each favourite whenever the favourites change
    val favouriteItems = configStoreLazy.value.favourites.map { favourites ->
        favourites.mapIndexed { position, f ->
            LOG.error("Build UI Model for $f")
            // Presence level p selects state index (p-5)/10, so 25 gives 2, and an index past the
            // last state throws. Names not starting with a letter are kept whole.
            FavouriteUiModel(
                    dn = f.number()?.let { prefsLazy.value.format(it) },
                    name = (f.name ?: "").let {
                        // Names starting with a letter are shortened to their first word
                        if (Regex("\\p{L}.*").matches(it)) it.split(" ").firstOrNull() ?: it else it
                    },
                    number = ContactRepository.getInitials(f.name),
                    state = f.presenceLevel?.let { DisplayedPresence.values()[(it-5)/10] },
                    posn = position
            )
        }
    }

    /** The first phone number of the favourite's contact; null for a group or a contact gone. */
    private fun FavouriteEntity.number(): String? {
        val uri = lookupUri ?: return null
        return try {
            contactsLazy.value.getNumbers(Uri.parse(uri)).values.firstOrNull()
        } catch (e: ContactNotFoundException) {
            null
        }
    }
}
