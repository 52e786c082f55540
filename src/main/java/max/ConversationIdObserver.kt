package max

import androidx.lifecycle.Observer
import com.cysadex.im.frontend.textsender.TextSender

/** Passes each new conversation id of the chat screen on to its TextSender. */
class ConversationIdObserver<T : String?>(private val textSender: TextSender) : Observer<T> {
    override fun onChanged(value: T) {
        textSender.updateConversationId(value)
    }
}
