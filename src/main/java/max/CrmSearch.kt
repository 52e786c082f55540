package max

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.koin.core.context.GlobalContext

/**
 * Searches the account's CRM service (from the PPS data) for a number by opening its URL. The
 * number replaces "%s" in the URL, or is appended when the URL has none.
 */
object CrmSearch {
    private val LOG = TaggedLogger(CrmSearch::class.java)

    fun search(context: Context, number: String) {
        val service = GlobalContext.get().get<PpsDataStore>().getPpsData()?.crmServices?.firstOrNull()
        if (service == null) {
            LOG.warn("No CRM service to search")
            return
        }
        val encoded = Uri.encode(number)
        val url = if (service.url.contains("%s")) service.url.replace("%s", encoded) else service.url + encoded
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LOG.warn("No app to open CRM URL: $e")
        }
    }
}
