package max

import android.os.AsyncTask
import com.cysadex.im.frontend.IMNewActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.lang.ref.WeakReference

/**
 * Resolves the addresses of a new-chat intent (params[0], numbers separated by ';' or ',') against
 * the device contacts off the main thread, then lets the activity prefill its recipients, whose
 * contact lookups then come from ContactNumberLookup's cache.
 */
class ResolveRecipientsTask(activity: IMNewActivity) : AsyncTask<String?, Void?, Void?>(), KoinComponent {
    private val activityRef = WeakReference(activity)

    override fun doInBackground(vararg params: String?): Void? {
        val addresses = params.firstOrNull() ?: return null
        val lookup = get<ContactNumberLookup>()
        for (address in addresses.split(';', ',')) {
            val number = address.trim()
            if (number.isNotEmpty()) {
                lookup.lookup(number)
            }
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            LOG.info("Activity gone before recipients were resolved")
            return
        }
        activity.prefillRecipients()
    }

    companion object {
        private val LOG = TaggedLogger(ResolveRecipientsTask::class.java)
    }
}
