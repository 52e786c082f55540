package max

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.cysadex.engine.AppService

/**
 * Repeating alarm that wakes AppService with the IM WAKE action, which sends a ping on the XMPP
 * connection. ImSessionManager turns it on and off through enabled, schedule() and cancel.
 */
class KeepAliveManager(val context: Context) {
    var enabled: Boolean = false
    val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val pendingIntent: PendingIntent = PendingIntent.getService(
        context, 0,
        Intent(context, AppService::class.java).setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.WAKE"),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    fun schedule() {
        LOG.info("Schedule keep alive timer every $INTERVAL_MS ms")
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + INTERVAL_MS, INTERVAL_MS, pendingIntent
        )
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(KeepAliveManager::class.java)

        /** The callers name no interval; the shortest inexact repeating interval Android offers. */
        const val INTERVAL_MS = AlarmManager.INTERVAL_FIFTEEN_MINUTES
    }
}
