package max

import android.content.Context

/**
 * Support dump: logs every row of the app's large business-group contacts table. Runs on its own
 * thread.
 */
class ContactsDumpTask(private val context: Context) : Runnable {
    override fun run() {
        val log = LargeBgContactManager.LOG
        log.info("*********************** BEGIN CONTACTS DUMP ***********************")
        for ((number, values) in LargeBgContactManager.queryContacts(context.contentResolver, null, null)) {
            log.info("  $number: name=${values.getAsString("name")}, " +
                    "dialingCode=${values.getAsString("intercom_dialing_code")}, type=${values.getAsInteger("type")}")
        }
        log.info("*********************** END CONTACTS DUMP ***********************")
    }
}
