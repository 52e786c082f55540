package max

import com.cysadex.im.frontend.NewImSelectContactsBarFragment
import io.reactivex.functions.Consumer

/**
 * Hands the text typed in the contacts bar (debounced) to the bar's sender listener, which takes
 * it as a number to send to while no recipient is chosen.
 */
class SequenceConsumer(val fragment: NewImSelectContactsBarFragment) : Consumer<CharSequence> {
    override fun accept(text: CharSequence) {
        fragment.textSender?.onSenderEvent(text.toString().trim())
    }
}
