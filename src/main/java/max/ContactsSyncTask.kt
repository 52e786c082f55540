package max

import android.content.Context
import android.provider.ContactsContract.RawContacts

/**
 * Support dump: logs each raw contact of the app's account in the Android contacts database,
 * with its aggregated contact. Runs on its own thread.
 */
class ContactsSyncTask(private val syncer: ContactsSyncer, private val context: Context) : Runnable {
    override fun run() {
        val resolver = context.contentResolver
        resolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts._ID),
            RawContacts.ACCOUNT_TYPE + "=?", arrayOf(AccountTypes.ACCOUNT_TYPE), null)?.use {
            while (it.moveToNext()) {
                syncer.dumpAndFindContactId(resolver, it.getLong(0))
            }
        }
    }
}
