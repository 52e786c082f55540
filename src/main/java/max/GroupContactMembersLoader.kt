package max

import android.content.Context
import androidx.loader.content.AsyncTaskLoader

/**
 * Loads the members of one group contact as list rows, keeping those whose name contains the
 * filter (ignoring case); an empty filter keeps all.
 */
class GroupContactMembersLoader(
    context: Context,
    private val groupContactId: Long,
    private val filter: String,
) : AsyncTaskLoader<List<ContactsListData>>(context) {

    override fun onStartLoading() {
        forceLoad()
    }

    override fun loadInBackground(): List<ContactsListData> =
        GroupContactManager.getGroupContactMembers(context, groupContactId)
            .filter { filter.isEmpty() || it.displayName.contains(filter, ignoreCase = true) }
            .map { ContactsListData(it.contactId, null, it.displayName, it.jid, false) }
}
