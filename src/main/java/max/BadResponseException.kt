package max

/** Thrown when the server answers a service request with an error; carries the session. */
class BadResponseException(val session: String) : Exception("Bad response from server")
