/*
 * Forwards a stored voicemail to a list of recipients through the CommPortal service and reports
 * progress and outcome in one notification slot. The suspend forward method looks up the message's
 * CommPortal id and raises an ongoing notification. It then optionally transcodes and uploads a
 * recorded cover note, sends the forward request, and turns the result into a success
 * notification, a partial-failure notification, or a dismissal. The file repository's cover-note
 * output file is shared state: it is deleted before each attempt and after a successful upload.
 * Every notification posted here uses id 445, so each one replaces the one before it.
 */
package max

import android.app.Notification
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.network.si.responses.SIBodyVoicemailToForward
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

// Handles forwarding voicemail messages
class ForwardVoicemailRepository(
    private val commPortalService: CommPortalService,
    private val messageListInterface: MessageList,
    internal val forwardVoicemailFileRepository: ForwardVoicemailFileRepository,
    internal val forwardVoicemailNotificationManager: ForwardVoicemailNotificationManager,
    val cosInterface: AccountSettings
) {
    suspend fun forwardVoicemailViaEas(request: ForwardVoicemailRequest) {
        logger.info("Forward voicemail via EAS")

        // Forwarding needs the CommPortal id of the message rather than its local id.
        val commPortalId = messageListInterface.getCommPortalId(request.messageId)

        // Without a CommPortal id nothing is sent and no in-progress notification is raised; the
        // existing notification is only dismissed.
        if (commPortalId == null) {
            logger.error("No CommPortal Id for message with id ${request.messageId}. " +
                "Not forwarding message.")
            forwardVoicemailNotificationManager.dismissNotification()
        } else {
            ForwardVoicemailNotificationManager.logger.info(
                "Raise voicemail forwarding in progress notification")
            val inProgressNotification: Notification =
                forwardVoicemailNotificationManager.commonBuilder().apply {
                    setContentText(forwardVoicemailNotificationManager.getString(
                        R.string.forward_voicemail_notification_in_progress_text))
                    setSmallIcon(R.drawable.notify_voicemail)
                    // Maximum 0, progress 0 and indeterminate true give a spinning bar with no
                    // percentage, and ongoing keeps the notification from being swiped away while
                    // the request runs.
                    setProgress(0, 0, true)
                    setOngoing(true)
                }.build()
            // The later success and failure notifications reuse id 445, so they replace this
            // in-progress one rather than stacking beside it.
            forwardVoicemailNotificationManager.notificationManager.notify(445, inProgressNotification)

            // Delete previous cover notes.
            forwardVoicemailFileRepository.outputFile.delete()

            val voicemail = getVoicemail(request.messageId)
            // The upload name is "forward" prefixed to the voicemail file's name, so a file named
            // vm12.wav gives forwardvm12.wav. The same name is later sent as audioFileName in the
            // forward body.
            val recordingFilename: String = "forward" + voicemail.file.name
            // The upload runs only when a cover note is requested. If the upload fails, the whole
            // forward stops before any request is sent and the notification is dismissed.
            if (request.shouldCoverNoteBeIncluded &&
                !uploadCoverNote(recordingFilename)) {
                logger.info("Upload voicemail request failed - don't proceed to forward")
                forwardVoicemailNotificationManager.dismissNotification()
                return
            }

            val recipients = request.recipients

            // audioFileName stays null when no cover note was requested, so no uploaded audio is
            // referenced.
            val body = SIBodyVoicemailToForward(recipients, commPortalId, request.isUrgent,
                request.isPrivate,
                audioFileName = if (request.shouldCoverNoteBeIncluded) recordingFilename else null)

            val result = commPortalService.forwardVoicemail(body, false)

            if (result is Result.Success) {
                logger.info("Forward voicemail request succeeded to all recipients")
                ForwardVoicemailNotificationManager.logger.info(
                    "Raise voicemail forwarding success notification")
                val successNotification: Notification =
                    forwardVoicemailNotificationManager.commonBuilder().apply {
                        setContentText(forwardVoicemailNotificationManager.getString(
                            R.string.forward_voicemail_notification_success_text))
                        setSmallIcon(R.drawable.notify_voicemail)
                    }.build()
                forwardVoicemailNotificationManager.notificationManager.notify(445, successNotification)
            } else if (result is Result.Failure) {
                val error = result.error

                // Only an UpdateError is examined recipient by recipient; any other failure is
                // logged and the notification is dismissed.
                if (error is UpdateFailure.UpdateError) {
                    // Find the original recipients that the destination number Update Errors refer to.
                    val errors = error.errors
                        .filter { it.field?.contains("DestinationNumbers") == true }
                        .mapNotNull { it.resultDetail }
                    // A recipient counts as failed when any DestinationNumbers error detail ends
                    // with its number. For example, the detail "Invalid 07700900123" marks
                    // recipient "07700900123". Matching is by suffix only, so a shorter recipient
                    // string that ends the detail also matches.
                    val failedRecipients = recipients.filter { recipient ->
                        errors.any { it.endsWith(recipient) } }

                    if (failedRecipients.isNotEmpty()) {
                        logger.info("Forward voicemail request failed to send to some recipients")
                        ForwardVoicemailNotificationManager.logger.info(
                            "Raise voicemail forwarding failed to some recipients notification")
                        val separatedFailedRecipients = failedRecipients.joinToString(
                            forwardVoicemailNotificationManager.getString(R.string.value_separator)) {
                            forwardVoicemailNotificationManager.formatRecipient(it)
                        }
                        // The plural form is chosen by the number of failed recipients, and the
                        // joined list fills the format argument. For example, two failures give
                        // the plural text with both formatted recipients joined by the
                        // value_separator string.
                        val quantityString: String =
                            forwardVoicemailNotificationManager.context.resources.getQuantityString(
                                R.plurals.forward_voicemail_notification_failed_recipients_text,
                                failedRecipients.size, separatedFailedRecipients)
                        val failureNotification: Notification =
                            forwardVoicemailNotificationManager.commonBuilder().apply {
                                setContentText(quantityString)
                                setSmallIcon(R.drawable.notify_issue)
                            }.build()
                        forwardVoicemailNotificationManager.notificationManager.notify(445, failureNotification)
                    } else {
                        logger.info("Forward voicemail request failed with unknown Update Errors")
                        forwardVoicemailNotificationManager.dismissNotification()
                    }
                } else {
                    logger.error("Forwarding voicemail request failed with error $error")
                    forwardVoicemailNotificationManager.dismissNotification()
                }
            }
        }
    }

    /**
     * Fetches the message body and casts it to Voicemail; the cast throws ClassCastException if
     * the body is any other type.
     */
    fun getVoicemail(messageId: Long) =
        messageListInterface.getVideoBody(messageId) as Voicemail

    /**
     * Transcodes the recorded input file to pcm_mulaw in the output file, then sends it as a
     * multipart upload under coverNoteName. Returns true only when the upload result is Success.
     */
    private suspend fun uploadCoverNote(coverNoteName: String?): Boolean {
        val inputFile = forwardVoicemailFileRepository.inputFile

        // Transcode the recorded cover note; no file is available if that fails.
        val outputFile: File? = try {
            // On success the output file holds the transcoded audio and is returned. A
            // TranscodeException yields null, which makes the method return false before any
            // upload.
            AudioCodec.transcode(
                inputFile, forwardVoicemailFileRepository.outputFile, "pcm_mulaw")
            forwardVoicemailFileRepository.outputFile
        } catch (e: AudioCodec.TranscodeException) {
            transcodeLogger.error("Unable to convert file to pcm_mulaw")
            null
        }

        if (outputFile == null) {
            logger.error("Couldn't create cover note file to upload")
            return false
        }

        val multipart = MultipartBody.Part.createFormData(
            "voicemail", coverNoteName, outputFile.asRequestBody("audio/wav".toMediaType()))
        val updateRequest = CoverNoteUploadRequest(commPortalService, coverNoteName, multipart)
        // The upload request is executed on Dispatchers.IO, so the network call runs off the
        // caller's dispatcher while this function suspends.
        val result = withContext(Dispatchers.IO) { commPortalService.execute(updateRequest) }

        return when (result) {
            is Result.Success<*> -> {
                logger.info("Cover note upload succeeded, forwarding voicemail.")
                // Delete the uploaded cover note.
                forwardVoicemailFileRepository.outputFile.delete()
                true
            }
            is Result.Failure<*> -> {
                val error = result.error
                logger.error("Cover note upload failed with error $error, aborting " +
                    "forwarding voicemail.")
                false
            }
        }
    }

    companion object {
        private val logger = TaggedLogger(ForwardVoicemailRepository::class.java)
    }
}
