/*
 * Matches pending entries of one event type whatever their call ID; it is used when a cancellation
 * arrives for ID -2.
 */
package com.cysadex.call.frontend

import max.CallEvent

class CallEventTypeFilter(private val callEvent: CallEvent) : (InAudioCallActivity.CallEventEntry) -> Boolean {

    override fun invoke(reportedCallEvent: InAudioCallActivity.CallEventEntry): Boolean =
        reportedCallEvent.event == callEvent
}
