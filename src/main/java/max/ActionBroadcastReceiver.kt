package max

import android.content.Context
import android.content.Intent

/**
 * An [ActionReceiver] whose subclasses handle broadcasts in onActionReceived, which gets every
 * intent delivered to this receiver.
 */
abstract class ActionBroadcastReceiver(action: String) : ActionReceiver(action) {

    abstract fun onActionReceived(context: Context, intent: Intent?)

    final override fun onReceive(context: Context, intent: Intent?) {
        onActionReceived(context, intent)
    }
}
