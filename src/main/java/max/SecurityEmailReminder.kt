package max

/**
 * The reminder asking the user to set a security email.
 */
object SecurityEmailReminder {
    /** Stored time the reminder was last shown. */
    private const val SHOWN_TIME_KEY = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SecurityEmailReminderShownTime"

    /** When the reminder was last shown (milliseconds since the epoch), or -1 if it never was. */
    fun getShownTime(): Long = AccountTypes.getLong(SHOWN_TIME_KEY, -1L)
}
