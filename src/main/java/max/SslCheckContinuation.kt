package max

/**
 * Runs the SSL pinning check of the checker with the provided callback.
 *
 * @param callback Callback to receive SSL security result
 */
suspend fun MeetingInterfaceSslPinningChecker.runSslCheck(
    callback: MeetingInterfaceSslPinningChecker.ConnectionSecurityCallback
) {
    // The result arrives through the callback, not as a return value.
    checkIfConnectionSecure(callback)
}
