package max

import android.content.ContentValues
import android.net.Uri
import java.util.TimerTask

/**
 * Keeps the "is typing" row (type 1) of a conversation while the contact is composing: the row is
 * added when missing and its date refreshed on each run. ConversationDeleter removes the row and
 * cancels the timer once composing stops.
 */
class ComposingTask(val uri: Uri, val deleter: ConversationDeleter, val contact: String) : TimerTask() {
    override fun run() {
        synchronized(deleter.timers) {
            // A timer already cancelled and removed by deleteConversation must not add the row again.
            if (deleter.timers[contact] == null) {
                cancel()
                return
            }
            val resolver = deleter.context.contentResolver
            val values = ContentValues(5)
            values.put("date", System.currentTimeMillis())
            val n = resolver.update(uri, values, "type=?", ConversationDeleter.typeArgs)
            if (n == 0) {
                values.put("remote_jid", contact)
                values.put("conversation_id", contact)
                values.put("type", 1)
                values.put("dir", 2)
                resolver.insert(uri, values)
            }
        }
    }
}
