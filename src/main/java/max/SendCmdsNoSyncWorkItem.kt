package max

import android.content.ContentValues
import org.json.JSONObject

/**
 * Sends the settings changes made on the device that are waiting in the thread's send commands
 * (main work flag 2^6, kick flag 2^4), without a sync afterwards.
 */
class SendCmdsNoSyncWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "SendCmdsNoSyncWorkItem", 64L, 0L) {

    override fun doWork(): Long {
        val items = syncThread.getWorkItems()
        val commands = ArrayList<VersionedServiceIndication>()
        // A show_stt change made on the device (kick flag 2^4) becomes the transcription settings
        // body. It stays outstanding until sent, so a server reply does not overwrite it.
        val mailboxValues = account.cachedValues
        val sttChanged = mailboxValues.getAsBoolean("client_changed_show_stt") == true
        if (sttChanged) {
            items.sendTranscriptionSettings.data =
                JSONObject().put("Enabled", mailboxValues.getAsBoolean("show_stt") == true)
            account.saveValues(ContentValues(2).apply {
                put("client_changed_show_stt", false)
                put("cmd_outstanding_show_stt", true)
            })
        }
        // A command with an empty body has nothing waiting; each one sent is emptied.
        if (items.sendTranscriptionSettings.data.length() > 0) {
            commands.add(items.sendTranscriptionSettings)
        }
        if (items.sendSubscriberDoNotDisturb.data.length() > 0) {
            commands.add(items.sendSubscriberDoNotDisturb)
        }
        if (items.sendSubscriberFMFM.data.length() > 0) {
            commands.add(items.sendSubscriberFMFM)
        }
        if (items.sendSubscriberUCF.data.length() > 0) {
            commands.add(items.sendSubscriberUCF)
        }
        if (items.sendSubscriberBaseInformation.data.length() > 0) {
            commands.add(items.sendSubscriberBaseInformation)
        }
        if (items.sendMsphSubscriberBaseInformation.data.length() > 0) {
            commands.add(items.sendMsphSubscriberBaseInformation)
        }
        if (commands.isNotEmpty()) {
            syncThread.store.postServiceIndications(commands)
            items.sendTranscriptionSettings.data = JSONObject()
            items.sendSubscriberDoNotDisturb.data = JSONObject()
            items.sendSubscriberFMFM.data = JSONObject()
            items.sendSubscriberUCF.data = JSONObject()
            items.sendSubscriberBaseInformation.data = JSONObject()
            items.sendMsphSubscriberBaseInformation.data = JSONObject()
        }
        if (sttChanged) {
            account.saveValues(ContentValues(1).apply { put("cmd_outstanding_show_stt", false) })
        }
        return 0L
    }
}
