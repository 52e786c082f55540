package max

/** Told, on the main thread, how a password reset email request ended. */
interface PasswordResetView {
    fun onPasswordResetSucceeded()

    fun onPasswordResetFailed(failureTitleId: Int, failureMessageId: Int)
}
