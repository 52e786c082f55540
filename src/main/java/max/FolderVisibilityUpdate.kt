package max

import kotlin.coroutines.Continuation
import org.koin.core.context.GlobalContext

/**
 * Records, on the mailbox database's scope, whether a message folder is on screen
 * (MessageStore.setMailboxVisible); it is launched as the coroutine block (scope, continuation).
 */
class FolderVisibilityUpdate(
    private val db: DatabaseAdapter,
    private val folderId: Int,
    private val visible: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : (Any?, Any?) -> Any? {

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        synchronized(visibleFolders) {
            if (visible) visibleFolders.add(folderId) else visibleFolders.remove(folderId)
        }
        // A folder on screen has its messages' bodies fetched (download thread work 2^2), so a fax
        // or voicemail opened from it has its file.
        if (visible) {
            GlobalContext.get().get<MailboxManager>().kick(4L, false)
        }
        return Unit
    }

    companion object {
        /** The folders currently on screen. */
        @JvmField
        val visibleFolders = HashSet<Int>()
    }
}
