package max

import com.cysadex.call.frontend.InAudioCallActivity

/** Matches the entries of call callId whose event is not one of typesToKeep. */
class SingleCallEventFilter(private val callId: Int, private val typesToKeep: Set<CallEvent>) :
    (InAudioCallActivity.CallEventEntry) -> Boolean {

    override fun invoke(entry: InAudioCallActivity.CallEventEntry): Boolean =
        entry.callId == callId && entry.event !in typesToKeep
}
