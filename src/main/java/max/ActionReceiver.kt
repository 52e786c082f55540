package max

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * A broadcast receiver for a single action. Subclasses handle onReceive; register(context) starts
 * listening for [action] on that context and unregister(context) stops it.
 */
abstract class ActionReceiver(val action: String) : BroadcastReceiver() {

    /** Registers this receiver with the context for [action] (broadcasts from this app or the system). */
    fun register(context: Context) {
        ContextCompat.registerReceiver(context, this, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
