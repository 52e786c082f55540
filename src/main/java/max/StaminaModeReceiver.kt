/*
 * Logs two broadcast actions through SipRegistrationManager's logger. getIntentFilter subscribes
 * to exactly those actions, and SipRegistrationManager registers an instance in its init and
 * unregisters it in onDestroy.
 */
package max

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Logs changes of the Stamina mode on Sony devices.
 */
class StaminaModeReceiver : ReceiverHandle() {

    val staminaModeAction = "com.sonymobile.SUPER_STAMINA"
    val staminaSettingAction = "com.sonymobile.SUPER_STAMINA_SETTING_CHANGED"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == staminaModeAction) {
            // The state extra defaults to false when it is missing.
            SipRegistrationManager.LOG.info("STAMINA mode is " + intent.getBooleanExtra("state", false))
        } else if (intent.action == staminaSettingAction) {
            SipRegistrationManager.LOG.info("User maybe changed STAMINA setting")
        }
    }

    override fun getIntentFilter(): IntentFilter {
        // The filter holds only the two actions that onReceive tells apart, so any other broadcast
        // never reaches it.
        val intentFilter = IntentFilter()
        intentFilter.addAction(staminaModeAction)
        intentFilter.addAction(staminaSettingAction)
        return intentFilter
    }

}
