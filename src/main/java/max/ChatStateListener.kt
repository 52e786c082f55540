package max

import com.cysadex.im.frontend.textsender.TextSender
import org.jivesoftware.smackx.ChatState

/**
 * Text watcher of a TextSender's text box that keeps its chat state up to date: composing while
 * there is text, active when the box is empty.
 */
class ChatStateListener(private val textSender: TextSender) : TextChangedWatcher(
    onTextChanged = { text: String ->
        textSender.chatState.setState(if (text.isNotEmpty()) ChatState.composing else ChatState.active)
    }
)
