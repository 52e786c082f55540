package max

import org.json.JSONObject

/**
 * Sends the BCM settings changes (do not disturb, find me follow me, unconditional call
 * forwarding) made on the device, when the subscriber has BCM (main work flag 2^24).
 */
class SendBcmWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "SendBCMWorkItem", 16777216L, 0L) {

    override fun doWork(): Long {
        val isBcm = account.subscriberInformation.subscriberBCM.allowed
        log.info("BCM is allowed: $isBcm")
        if (!isBcm) {
            return 0L
        }
        val items = syncThread.getWorkItems()
        // A command with an empty body has nothing waiting; each one sent is emptied.
        val commands = ArrayList<VersionedServiceIndication>()
        if (items.sendSubscriberDoNotDisturb.data.length() > 0) {
            commands.add(items.sendSubscriberDoNotDisturb)
        }
        if (items.sendSubscriberFMFM.data.length() > 0) {
            commands.add(items.sendSubscriberFMFM)
        }
        if (items.sendSubscriberUCF.data.length() > 0) {
            commands.add(items.sendSubscriberUCF)
        }
        if (commands.isNotEmpty()) {
            syncThread.store.postServiceIndications(commands)
            items.sendSubscriberDoNotDisturb.data = JSONObject()
            items.sendSubscriberFMFM.data = JSONObject()
            items.sendSubscriberUCF.data = JSONObject()
        }
        return 0L
    }
}
