package max

/**
 * Checks on the account's local phone number.
 */
object PhoneNumberChecks {
    /** True when there is no number to show (null or blank). */
    @JvmStatic
    fun isMissing(number: String?): Boolean = number.isNullOrBlank()
}
