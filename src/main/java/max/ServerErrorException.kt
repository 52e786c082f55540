package max

/**
 * A request the server answered with an error code.
 */
class ServerErrorException(val errorCode: Int) : Exception("Server error $errorCode")
