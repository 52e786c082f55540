package max

/** The new password or PIN is shorter than the class of service allows. */
class PasswordTooShortException(val minLength: Int) : Exception("Shorter than the minimum length $minLength")
