/*
 * Switches app components and broadcast receivers on and off as features change. Manifest
 * components are toggled through PackageManager, while runtime receivers are registered or
 * unregistered, with flags remembering the current state so that repeated calls do not redo the
 * work. listener recomputes whether any calling, VoIP-only or IM feature is on and passes the
 * result to setComponentsEnabled(Boolean). Each SettingsChangeSource runs the listeners registered
 * with it when its local broadcast arrives.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import com.cysadex.call.MiscBroadcastReceiver
import com.cysadex.call.RemoteControlReceiver
import com.cysadex.im.IMShutdownHandler
import com.cysadex.network.NetworkBroadcastReceiver
import org.koin.core.context.GlobalContext

public class NativeCallInterceptor(
    private val context: Context,
    private val miscBroadcastReceiver: MiscBroadcastReceiver,
    private val imShutdownHandler: IMShutdownHandler,
    private val networkBroadcastReceiver: NetworkBroadcastReceiver,
    private val remoteControlReceiver: RemoteControlReceiver,
    private val cellCallStateBroadcastReceiver: CellCallStateReceiver,
    private val outgoingCellCallBroadcastReceiver: OutgoingCellCallReceiver,
) {
    /**
     * True only while imShutdownHandler has been registered by setImShutdownEnabled.
     */
    private var interceptionActive = false

    /**
     * Whether the network receiver is registered and the remote control receiver enabled; null
     * until the first setComponentsEnabled call, which always applies.
     */
    private var componentsEnabled: Boolean? = null

    /** Whether the outgoing cell call receiver is registered. */
    private var outgoingCallsIntercepted = false

    /** Local broadcasts after which the listener checks again whether the components are needed. */
    val callSettings = SettingsChangeSource("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SETTINGS_CHANGED")
    val imSettings = SettingsChangeSource("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.result.LOGIN")
    val cosSettings = SettingsChangeSource("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.COS_CHANGED")

    /**
     * CosFeatureGate and ImHelper are fetched on every run, so each broadcast sees the current
     * feature state.
     */
    val listener = Runnable {
        val cos = GlobalContext.get().get<CosFeatureGate>()
        setComponentsEnabled(cos.isAnyCallingFeatureEnabled() || cos.isVoipOnlyEnabled()
                || GlobalContext.get().get<ImHelper>().isImEnabled())
    }

    /** Runs each registered listener when a local broadcast for [action] arrives. */
    class SettingsChangeSource(action: String) : LocalReceiver(action) {
        private val listeners = mutableListOf<Runnable>()

        fun register(listener: Runnable) {
            // Only the first listener registers the receiver; nothing here removes listeners or
            // unregisters it again.
            if (listeners.isEmpty()) {
                register()
            }
            listeners.add(listener)
        }

        /**
         * Listeners run in the order they were added, and one added twice runs twice.
         */
        override fun onReceive(context: Context, intent: Intent) {
            listeners.forEach { it.run() }
        }
    }

    /** Enables or disables the remote control receiver and the network receiver together. */
    fun setComponentsEnabled(enabled: Boolean) {
        // Starting from null means the first call always acts; for example, a first call with
        // false disables RemoteControlReceiver but skips unregistering the network receiver.
        val wasEnabled = componentsEnabled
        if (enabled == wasEnabled) {
            return
        }
        componentsEnabled = enabled
        setComponentsEnabled(arrayOf<Any?>(RemoteControlReceiver::class.java), enabled)
        if (enabled) {
            networkBroadcastReceiver.register(context)
        } else if (wasEnabled == true) {
            try {
                networkBroadcastReceiver.unregister(context)
            } catch (e: IllegalArgumentException) {
                LOGGER.errorWithStack("Failed to unregister BroadcastReceiver $networkBroadcastReceiver", e)
            }
        }
    }

    /**
     * Logs and swallows IllegalArgumentException, so callers can disable receivers without
     * checking whether they are registered.
     */
    private fun unregisterReceiver(receiverHandle: ReceiverHandle) {
        try {
            receiverHandle.unregister(context)
        } catch (e: IllegalArgumentException) {
            LOGGER.errorWithStack("Failed to unregister BroadcastReceiver $receiverHandle", e)
        }
    }

    /**
     * Entries must be String names relative to the package or Class objects; anything else fails
     * the cast. Example: "MainActivityTel" becomes packageName.MainActivityTel.
     */
    fun setComponentsEnabled(components: Array<Any?>, newState: Boolean) {
        val packageName = context.getPackageName()
        for (comp in components) {
            val componentName = comp.let {
                when (it) {
                    // Prepend the package name to class names.
                    is String -> ComponentName(packageName, "$packageName.$it")
                    // Pass class references as-is.
                    else -> ComponentName(context, it as Class<*>)
                }
            }
            // Attempt to enable/disable the component.
            val pm = context.packageManager
            var success = true
            try {
                // DONT_KILL_APP changes the component state without stopping the app process.
                pm.setComponentEnabledSetting(
                    componentName,
                    if (newState) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP,
                )
            } catch (e: IllegalArgumentException) {
                LOGGER.error("Failed to find component $componentName")
                success = false
            }
            // Tries a receiver lookup first, then an activity lookup, then a service lookup, each
            // only if the one before threw. Lookups with flags 0 do not match disabled components,
            // so finding one after disabling means the change did not take.
            if (success) {
                // Check whether the component can still be found as a receiver, activity or service.
                var receiverInfo: ActivityInfo? = null
                var serviceInfo: ServiceInfo? = null
                try {
                    receiverInfo = pm.getReceiverInfo(componentName, 0)
                } catch (e: Exception) {
                    try {
                        receiverInfo = pm.getActivityInfo(componentName, 0)
                    } catch (e2: Exception) {
                        try {
                            serviceInfo = pm.getServiceInfo(componentName, 0)
                        } catch (e3: Exception) {
                            if (newState) {
                                LOGGER.info("Failed to enable $componentName")
                            }
                        }
                    }
                }
                if ((receiverInfo != null || serviceInfo != null) && !newState) {
                    LOGGER.info("Failed to disable $componentName")
                }
            }
            // Logged on every pass, whatever the outcome.
            LOGGER.info("$componentName")
        }
    }

    public fun setImShutdownEnabled(enabled: Boolean) {
        // With no current ChatMessageStore nothing changes, including interceptionActive.
        if (ChatMessageStore.current() != null) {
            if (enabled) {
                imShutdownHandler.register(context)
                interceptionActive = true
            } else {
                // Only unregister if the handler was registered.
                if (interceptionActive) {
                    unregisterReceiver(imShutdownHandler)
                    interceptionActive = false
                }
            }
        }
    }

    /**
     * Keeps no state: both receivers always change together, and unregister failures are logged by
     * unregisterReceiver.
     */
    public fun setMiscReceiverEnabled(enabled: Boolean) {
        if (enabled) {
            miscBroadcastReceiver.register(context)
            cellCallStateBroadcastReceiver.register(context)
        } else {
            unregisterReceiver(miscBroadcastReceiver)
            unregisterReceiver(cellCallStateBroadcastReceiver)
        }
    }

    public fun setNativeCallInterception(enabled: Boolean) {
        CommonUtils.logConcatBool("Enable NativeCallInterception ", enabled, LOGGER)

        // Activity class names relative to the package name.
        val compArray = arrayOf<Any?>("PrivilegedMakeCallActivity", "MainActivityTel")

        setComponentsEnabled(compArray, enabled)
        // The phone's own outgoing cell calls are taken over (call-through) while this is on.
        if (enabled != outgoingCallsIntercepted) {
            outgoingCallsIntercepted = enabled
            if (enabled) outgoingCellCallBroadcastReceiver.register(context) else unregisterReceiver(outgoingCellCallBroadcastReceiver)
        }
    }

    public companion object {
        /**
         * Exposed to Java as a static field.
         */
        @JvmField
        val LOGGER: TaggedLogger = TaggedLogger(NativeCallInterceptor::class.java)
    }
}
