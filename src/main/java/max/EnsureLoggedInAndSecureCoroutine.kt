package max

suspend fun MeetingInterfaceSslPinningChecker.ensureLoggedInAndSecure(
        connectionRequest: ConnectionRequest
                   ) {
    // Only delegates to checkIfConnectionSecure, passing the request unchanged.
    checkIfConnectionSecure(
            connectionRequest
                           )
}
