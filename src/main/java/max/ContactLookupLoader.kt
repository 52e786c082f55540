package max

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import kotlinx.coroutines.runBlocking

/**
 * Looks the IM address up among the phone's contacts (see ContactLookupRequest) on the loader's
 * background thread. The result holds the name to show and the contact ID, if one matched.
 */
class ContactLookupLoader(context: Context, private val jid: String) :
    AsyncTaskLoader<ContactLookupResult>(context) {

    private var result: ContactLookupResult? = null

    override fun onStartLoading() {
        val cached = result
        if (cached != null) {
            deliverResult(cached)
        }
        if (takeContentChanged() || cached == null) {
            forceLoad()
        }
    }

    override fun loadInBackground(): ContactLookupResult {
        val details = ContactLookupResult()
        runBlocking { ContactLookupRequest(details).execute(jid) }
        return details
    }

    override fun deliverResult(data: ContactLookupResult?) {
        result = data
        super.deliverResult(data)
    }

    override fun onReset() {
        super.onReset()
        result = null
    }
}
