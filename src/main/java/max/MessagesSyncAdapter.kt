package max

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import org.koin.java.KoinJavaComponent

/**
 * The messages sync adapter that MessagesSyncService hands to the system: a sync the system asks
 * for on the account resyncs the inbox (kick 2), as the provider's event for a change to the
 * messages does (CometWorkItem). The framework calls onPerformSync on a background thread.
 */
class MessagesSyncAdapter(context: Context) : AbstractThreadedSyncAdapter(context, true) {
    override fun onPerformSync(account: Account, extras: Bundle, authority: String,
                               provider: ContentProviderClient, syncResult: SyncResult) {
        LOG.info("Sync requested for " + account.name)
        KoinJavaComponent.get<AppContext>(AppContext::class.java).getQueueHolder().kick(2L, false)
    }

    companion object {
        private val LOG = TaggedLogger(MessagesSyncAdapter::class.java)
    }
}
