package max

import com.cysadex.im.IMProvider

/** Deletes every conversation row; posted to the MessageDeleter thread. */
class DeleteRunnable(val deleter: MessageDeleter) : Runnable {
    override fun run() {
        val n = deleter.context.contentResolver.delete(IMProvider.CONVERSATION_URI, null, null)
        MessageDeleter.LOG.info("Deleted $n messages")
    }
}
