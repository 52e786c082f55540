/*
 * Listens for connectivity-change broadcasts and records one line describing the current
 * connection into the NETWORKS diagnostic history. On each matching broadcast it gets a
 * NetworkRepository from Koin and reads the active network. For Wi-Fi it records the SSID and
 * BSSID. For mobile data it records the network subtype plus operator and SIM identities read from
 * TelephonyManager.
 */
package com.cysadex.network

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import max.ActionReceiver
import org.koin.core.component.KoinComponent
import max.DiagnosticHistory
import max.NetworkRepository
import max.TaggedLogger
import org.koin.core.component.get

class NetworkBroadcastReceiver :
    ActionReceiver(action = ConnectivityManager.CONNECTIVITY_ACTION), KoinComponent {

    private companion object {
        val LOG = TaggedLogger(NetworkBroadcastReceiver::class.java)
    }

    override fun onReceive(context: Context, intent: Intent) {
        LOG.info("Broadcast received, action: ${intent.action}")

        // Intents whose action differs from the receiver's `action` are logged above and otherwise
        // ignored.
        if (action == intent.action) {
            val logCategory = DiagnosticHistory.NETWORKS
            val networkRepository: NetworkRepository = get()
            // With no active network nothing is recorded. Wi-Fi is checked before mobile, so if
            // both report connected only the Wi-Fi line is written, and if neither does nothing is
            // written.
            networkRepository.getActiveNetwork()?.also { activeNetwork ->
                if (networkRepository.isWifiConnected()) {
                    networkRepository.getWifiInfo()?.let {
                        // A null SSID is replaced by a placeholder so the record still has a value
                        // in that slot.
                        val ssid = it.ssid ?: "**SSID not found**"
                        logCategory.record("WiFi: $ssid, ${it.bssid}")
                    }
                } else if (networkRepository.isMobileConnected()) {
                    val telephonyManager: TelephonyManager =
                        context.applicationContext.getSystemService(TelephonyManager::class.java)!!
                    // The five values are joined with ", " in a fixed order: subtype name, network
                    // operator code, network operator name, SIM operator code, SIM operator name.
                    logCategory.record(
                        "Mobile: ${activeNetwork.subtypeName}, " +
                            "${telephonyManager.getNetworkOperator()}, " +
                            "${telephonyManager.getNetworkOperatorName()}, " +
                            "${telephonyManager.getSimOperator()}, " +
                            "${telephonyManager.getSimOperatorName()}"
                    )
                }
            }
        }
    }
}
