/*
 * Forwards a fixed set of system and app broadcasts to AppService by retargeting the received
 * intent and starting the service. One action list both builds the intent filter and gates
 * forwarding. register adds a second, content-scheme registration for the account-removed action.
 */
package com.cysadex.call

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.cysadex.engine.AppService
import max.FilteredBroadcastReceiver
import max.TaggedLogger

class MiscBroadcastReceiver : FilteredBroadcastReceiver() {

    companion object {
        val LOG = TaggedLogger(MiscBroadcastReceiver::class.java)
    }

    override fun onReceiveIntent(context: Context, intent: Intent?) {
        intent?.action?.let {
            LOG.info("Broadcast received $it")
            // Intents whose action is outside the list are only logged.
            if (actions.contains(it)) {
                // The broadcast intent itself is retargeted, so AppService sees the original
                // action, data and extras.
                intent!!.setClass(context, AppService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a background start has to be a foreground-service start, and
                    // AppService must then call startForeground promptly.
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            }
        }
    }

    /**
     * AccRemoved carries the removed mailbox's content URI, which the action-only filter above
     * never matches, so it is registered again with the content scheme.
     */
    override fun register(context: Context) {
        super.register(context)
        val accRemoved = IntentFilter("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AccRemoved")
        accRemoved.addDataScheme("content")
        // Not exported, so other apps cannot send to this second registration.
        ContextCompat.registerReceiver(context, this, accRemoved, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun createFilter(): IntentFilter
            = IntentFilter().apply { actions.forEach { action -> this.addAction(action) } }

    /**
     * Adding an action here both subscribes the filter to it and lets it through the forwarding
     * check.
     */
    private val actions = listOf(
            ConnectivityManager.CONNECTIVITY_ACTION,
            Intent.ACTION_USER_PRESENT,
            TelephonyManager.ACTION_PHONE_STATE_CHANGED,
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AccRemoved")
}
