package max

/** Thrown when the server returns an error for the base information service. */
class BaseInfoException : Exception()
