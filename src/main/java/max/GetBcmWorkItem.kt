/*
 * Runs as one item of the sync thread's work. After the base class's own work, it copies the
 * subscriber's BCM flag into the shared BcmState. Only when that flag is set does it send the
 * three subscriber indications and copy the data that came back into the state's settings. The
 * broadcast goes out whether or not BCM is allowed.
 */
package max

import android.content.Intent
import org.koin.core.component.get

/**
 * Fetches the subscriber's BCM settings (main work flag 2^27): whether the subscriber has BCM, and
 * then its do-not-disturb, find-me-follow-me and unconditional forwarding settings, which fill the
 * thread's BcmState; the call manager screens are told with CALL_MANAGER_CHANGED.
 */
class GetBcmWorkItem(parameters: WorkItemParameters) :
    BaseWorkItem(parameters, "GetBCMWorkItem", 134217728L,
        listOf(parameters.account.subscriberInformation.subscriberBCM)) {

    override fun doWork(): Long {
        super.doWork()
        val items = syncThread.getWorkItems()
        val state = syncThread.bcmState
        state.general.bcmEnabled = account.subscriberInformation.subscriberBCM.allowed
        // When BCM is not allowed, the dnd, ring and forwarding fields keep their earlier values,
        // and only bcmEnabled changes.
        if (state.general.bcmEnabled) {
            syncThread.store.sendServiceIndications(
                listOf(items.subscriberDoNotDisturb, items.subscriberFMFM, items.subscriberUncondCallForw))
            // Each block runs only if its indication returned data, so a settings group with no
            // reply leaves its availability flag and its values as they were.
            items.subscriberDoNotDisturb.data?.let {
                state.bcmSettings.dndAvailable = true
                state.bcmSettings.dndOn = it.optBoolean("Enabled")
                state.bcmSettings.allowPriorityCallers = it.optBoolean("AllowPriorityCallers")
            }
            items.subscriberFMFM.data?.let {
                // With find-me-follow-me off, only the account phone rings. With it on, Mode
                // "Simultaneous" sets ringTogether and "Sequential" sets ringInOrder, and any
                // other mode sets neither. For example, Enabled true with Mode "Sequential" gives
                // ringAccountPhone false and ringInOrder true.
                val findMeFollowMe = it.optBoolean("Enabled")
                state.ringSettings.multiRing = true
                state.ringSettings.ringAccountPhone = !findMeFollowMe
                state.ringSettings.ringTogether = findMeFollowMe && it.optString("Mode") == "Simultaneous"
                state.ringSettings.ringInOrder = findMeFollowMe && it.optString("Mode") == "Sequential"
            }
            items.subscriberUncondCallForw.data?.let {
                state.forwarding.forwardingVisible = true
                state.forwarding.forwardingEnabled = it.optBoolean("Enabled")
                state.forwarding.forwardingNumber = it.optString("Number")
            }
        }
        get<BroadcastSender>().sendBroadcast(Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED"))
        return 0L
    }
}
