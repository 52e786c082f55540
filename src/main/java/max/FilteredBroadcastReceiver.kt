package max

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * A [ReceiverHandle] whose subclasses give their filter in createFilter and handle broadcasts in
 * onReceiveIntent.
 */
abstract class FilteredBroadcastReceiver : ReceiverHandle() {

    abstract fun createFilter(): IntentFilter

    abstract fun onReceiveIntent(context: Context, intent: Intent?)

    override fun getIntentFilter(): IntentFilter = createFilter()

    final override fun onReceive(context: Context, intent: Intent?) {
        onReceiveIntent(context, intent)
    }
}
