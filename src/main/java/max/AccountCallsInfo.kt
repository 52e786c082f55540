package max

/**
 * The calls on the account, as CallStatusMonitor last got them from the CallStatusService, with
 * the figures its observers read. Equal when the call statuses are equal.
 */
data class AccountCallsInfo(val calls: List<CallStatus>) {
    @JvmField
    val callCount: Int = calls.size

    /** The calls in the CONNECTED state. */
    @JvmField
    val connectedCalls: List<CallStatus> = calls.filter { it.callState == CallState.CONNECTED }

    @JvmField
    val connectedCallCount: Int = connectedCalls.size

    /** The connected call when there is exactly one; null otherwise. */
    @JvmField
    val callStatus: CallStatus? = connectedCalls.singleOrNull()

    @JvmField
    val phoneNumber: String? = callStatus?.number

    @JvmField
    val diversionInfo: Identifier? = callStatus?.diversion

    /** The call's correlator, which a meeting uplift of the call sends. */
    @JvmField
    val secondaryNumber: String? = callStatus?.grCorrelator
}
