package max

import android.content.Context
import android.net.ConnectivityManager

/**
 * Describes the active network in one log line: type, subtype, state, roaming and extra info.
 */
class NetworkDescriber {
    @Suppress("DEPRECATION")
    fun describe(context: Context): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = connectivity?.activeNetworkInfo ?: return "No active network"
        return "Active network: ${info.typeName}/${info.subtypeName}, state ${info.detailedState}" +
                (if (info.isRoaming) ", roaming" else "") +
                (info.extraInfo?.let { ", $it" } ?: "")
    }
}
