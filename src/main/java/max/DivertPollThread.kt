package max

import android.net.Uri
import android.provider.ContactsContract
import org.koin.core.context.GlobalContext

/**
 * Looks up the contact for a call's number off the call thread and hands the result to
 * CallSession.setContactInfo. Nothing is set when no contact matches.
 */
class DivertPollThread(private val session: CallSession, name: String) : Thread(name) {
    override fun run() {
        val number = session.callingNumber ?: return
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        val projection = arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME)
        try {
            GlobalContext.get().get<AppContext>().contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    session.setContactInfo(cursor.getLong(0), cursor.getString(1))
                }
            }
        } catch (e: SecurityException) {
            LOG.info("No permission to look up contact for call " + session.callId)
        }
    }

    companion object {
        private val LOG = TaggedLogger(DivertPollThread::class.java)
    }
}
