package max

import com.cysadex.call.frontend.InAudioCallActivity

/** Matches the entries of every call, including -2, whose event is not one of typesToKeep. */
class AllCallsEventFilter(private val typesToKeep: Set<CallEvent>) : (InAudioCallActivity.CallEventEntry) -> Boolean {

    override fun invoke(entry: InAudioCallActivity.CallEventEntry): Boolean = entry.event !in typesToKeep
}
