package max

/** Thrown when the server rejects a password change; the message is shown to the user. */
class MessageSecurityException(message: String) : Exception(message)
