/*
 * Tracks the status of calls from two sources, a bound service and a local broadcast, and passes
 * each new non-null status to java.util.Observable observers. The constructor binds to AppService
 * and registers the broadcast receiver. Once the service connects, register fetches the current
 * statuses, but only while an active call id is set. Both paths update latestStatus and go through
 * notifyStatus, which drops repeats of lastNotified. release undoes the binding and the receiver
 * and should be called when the monitor is no longer needed.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.cysadex.engine.AppService
import java.util.Observable

/**
 * Receives updates about the call status, and notifies observers if the status has changed.
 */
open class CallStatusMonitor(context: Context) : Observable() {

    protected val context: Context
    private var statusService: CallStatusService? = null

    /**
     * Last known status
     */
    protected var latestStatus: AccountCallsInfo? = null

    /**
     * Last known status that has been notified
     */
    private var lastNotified: AccountCallsInfo? = null

    /**
     * Whether we are currently receiving status updates from the service
     */
    private var registered = false

    /**
     * Holds the result of bindService, so release only unbinds after a bind that succeeded.
     */
    private var bound = false

    private var receiver: StatusReceiver? = null

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder of another type leaves statusService null, so register fetches nothing but
            // still re-sends latestStatus.
            statusService = (binder as? ServiceBinderInterface)?.callStatusService
            register()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            statusService = null
            unregister()
        }
    }

    init {
        this.context = context
        bound = context.applicationContext.bindService(
            Intent(context, AppService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        receiver = StatusReceiver()
        receiver!!.register()
    }

    /**
     * Notify our observers of the current call status. Only does so if we have a valid status and
     * it has changed.
     */
    open fun notifyStatus(status: AccountCallsInfo?) {
        if (status != null) {
            // Relies on AccountCallsInfo equality: a status equal to the last notified one is only
            // logged and dropped.
            if (status != lastNotified) {
                log.info("Notifying observers of status $status")
                lastNotified = status

                // Observable.notifyObservers does nothing unless the changed flag is set first.
                this.setChanged()
                this.notifyObservers(status)
            } else {
                log.info("AccountCallsInfo is still the same at $status")
            }
        }
    }

    /**
     * Unregisters from all receivers.
     */
    open fun release() {
        this.unregister()

        if (this.receiver != null) {
            this.receiver!!.unregister()
            this.receiver = null
        }

        if (bound) {
            bound = false
            context.applicationContext.unbindService(this.connection)
            // Unbinding does not trigger onServiceDisconnected, so it is called directly to clear
            // statusService.
            this.connection.onServiceDisconnected(null)
        }
    }

    fun register() {
        if (!this.registered) {
            log.info("Register for call status")
            // Update the current status, if we know it
            if (this.statusService != null && ActiveCallId.get() != -1L) {
                // Reached only with a connected service and an ActiveCallId other than -1;
                // otherwise registered stays false, and a later register call tries again.
                try {
                    this.latestStatus =
                            AccountCallsInfo(this.statusService!!.getCallStatuses()?.toList() ?: emptyList())
                    // Set only after the fetch succeeds, so a MailboxException leaves the monitor
                    // unregistered and open to a retry.
                    this.registered = true
                } catch (e: MailboxException) {
                    log.errorWithStack("Unable to register for call status", e)
                }

            }
        } else {
            log.info("Didn't register for call status as we are already registered")
        }

        // Runs on every path, so even an already-registered call re-sends the last known status,
        // which notifyStatus deduplicates.
        this.notifyStatus(this.latestStatus)
    }

    fun unregister() {
        if (this.registered) {
            // Stops updates only if the service is still connected; the flag is cleared either
            // way.
            this.statusService?.stopUpdates()
            this.registered = false
        }
    }

    /**
     * Receives broadcasts about changes in call status of any existing call.
     */
    @Suppress("ReplaceUntilWithRangeUntil")
    inner class StatusReceiver :
            LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_STATUS") {

        override fun onReceive(context: Context, intent: Intent) {

            log.info("Call status changed broadcast received")

            val parcelables = intent.getParcelableArrayExtra("CallStatus")
            // Two parcelables give a list of two CallStatus; an element of another type throws on
            // the cast. A missing extra yields an empty AccountCallsInfo, which is still non-null
            // and is notified if it differs.
            val statuses = if (parcelables == null) null else ArrayList<CallStatus>(parcelables.size).apply {

                (0 until parcelables.size)
                        .forEach { add(parcelables[it] as CallStatus) }
            }
            latestStatus = AccountCallsInfo(statuses ?: emptyList())
            notifyStatus(latestStatus)
        }
    }

    companion object {
        private val log = TaggedLogger(CallStatusMonitor::class.java)
    }
}
