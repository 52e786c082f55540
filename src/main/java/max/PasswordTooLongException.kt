package max

/** The new password or PIN is longer than the class of service allows. */
class PasswordTooLongException(val maxLength: Int) : Exception("Longer than the maximum length $maxLength")
