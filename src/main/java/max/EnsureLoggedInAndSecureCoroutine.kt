/*
 * Suspending extension that hands the given callback straight to checkIfConnectionSecure on the
 * receiving checker.
 */
package max

suspend fun MeetingInterfaceSslPinningChecker.ensureLoggedInAndSecure(
        connectionRequest: MeetingInterfaceSslPinningChecker.ConnectionSecurityCallback
                   ) {
    checkIfConnectionSecure(
            connectionRequest
                           )
}
