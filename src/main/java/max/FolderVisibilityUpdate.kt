package max

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Records, on the mailbox database's scope, whether a message folder is on screen
 * (MessageStore.setMailboxVisible).
 */
class FolderVisibilityUpdate(
    private val db: DatabaseAdapter,
    private val folderId: Int,
    private val visible: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        synchronized(visibleFolders) {
            if (visible) visibleFolders.add(folderId) else visibleFolders.remove(folderId)
        }
        return Unit
    }

    companion object {
        /** The folders currently on screen. */
        @JvmField
        val visibleFolders = HashSet<Int>()
    }
}
