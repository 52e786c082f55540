/*
 * Predicate for removeAll on pendingCallEvents that matches entries with both the given event type
 * and call ID.
 */
package com.cysadex.call.frontend

import max.CallEvent

class CallEventTypeAndIdFilter(private val callEvent: CallEvent, private val callId: Int) :
    (InAudioCallActivity.CallEventEntry) -> Boolean {

    override fun invoke(reportedCallEvent: InAudioCallActivity.CallEventEntry): Boolean =
        reportedCallEvent.event == callEvent && reportedCallEvent.callId == callId
}
