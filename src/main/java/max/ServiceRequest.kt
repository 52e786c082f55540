package max

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Enumeration of the specific service requests, optionally containing
 * implementation of service-specific exception handling.
 */
internal enum class ServiceRequest(val serviceName: String) {
    /** Contacts service */
    CONTACTS("Contacts"),
    /** ICM service */
    ICM("Meta_SubscriberDevice_MetaSphere_ICM"),

    /** Call Forward Unconditional service **/
    UCF("SubscriberUncondCallForw") {
        // Only the first error of the first "data" entry is examined. Unlike the default handler
        // this never throws, so the caller carries on after the rejection is reported.
        override fun handle(
                context: Context,
                data: JSONObject,
                siCos: ClassOfService,
                session: String
        ) {
            try {
                val dataArray = data.getJSONArray("data")
                val response = dataArray.getJSONObject(0)
                val updateErrors = response.getJSONArray("updateErrors")
                val updateError = updateErrors.getJSONObject(0)

                // optString returns an empty string for a missing key, so an absent "type" or
                // "field" takes the else branch instead of throwing.
                if ("invalidValue" == updateError.optString("type") &&
                    "Number" == updateError.optString("field")) {
                    // Turns literal backslash-n sequences from the server text into real line
                    // breaks before logging.
                    val resultDetail = updateError.optString("resultDetail")?.replace("\\n", "\n")

                    LOG.info("Server complained about the forwarding number: " + resultDetail)

                    // Receivers match on this action string, so it must stay in step with whatever
                    // listens for the rejection.
                    val intent = Intent(
                            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.FORWARDING_NUMBER_REJECTED")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } else {
                    LOG.error("Unexpected error we don't know how to handle " + data)
                }
            } catch (exception: JSONException) {
                // A missing "data", "updateErrors" or first element lands here, and nothing is
                // broadcast.
                LOG.warn("Unexpected error processing UCF error response")
            }
        }
    },

    /** Find Me Follow Me service */
    FMFM("SubscriberFMFM"),
    /** Do Not Disturb service */
    DND("SubscriberDoNotDisturb"),
    /** Transcription Settings service */
    TRANSCRIPTION_SETTINGS("SubscriberTranscriptionSettings"),
    /** All Messages to Mark as Read service */
    ALL_MESSAGES_TO_MARK_AS_READ("Meta_Subscriber_MetaSphere_AllMessagesToMarkAsRead"),
    /** All Messages to Mark as Unread service */
    ALL_MESSAGES_TO_MARK_AS_UNREAD("Meta_Subscriber_MetaSphere_AllMessagesToMarkAsUnread"),
    /** All Messages to Delete service */
    ALL_MESSAGES_TO_DELETE("Meta_Subscriber_MetaSphere_AllMessagesToDelete"),
    /** Message Security service (used for Change Password request) */
    MESSAGE_SECURITY("Meta_Subscriber_MetaSphere_MessageSecurity") {
        override fun handle(
                context: Context,
                data: JSONObject,
                siCos: ClassOfService,
                session: String
        ) {
            var errorString: String
            try {
                // Parse error
                val dataArray = data.getJSONArray("data")
                val response = dataArray.getJSONObject(0)
                val updateErrors = response.getJSONArray("updateErrors")
                // getJSONObject throws JSONException when the array is empty; that is
                // caught below.
                val updateError = updateErrors.getJSONObject(0)
                errorString = ChangePasswordRequest.getErrorMessage(context, updateError!!, siCos)
            } catch (e: JSONException) {
                LOG.error("Unable to retrieve error string from entity - contentString: $data")
                errorString = ""
            }

            // An empty string from either a parse failure or getErrorMessage falls back to the
            // generic change-password message.
            if (errorString.length == 0) {
                errorString = context.getString(R.string.ERROR_CHANGE_PASSWORD_GENERAL)
            }
            // This handler always ends by throwing, so callers never see it return normally.
            throw MessageSecurityException(errorString)
        }
    },
    /** All Messages to Undelete service */
    ALL_MESSAGES_TO_UNDELETE("Meta_Subscriber_MetaSphere_AllMessagesToUndelete") {
        override fun handle(
                context: Context,
                data: JSONObject,
                siCos: ClassOfService,
                session: String
        ) {
            try {
                val dataArray = data.getJSONArray("data")
                val response = dataArray.getJSONObject(0)
                val updateErrors = response.getJSONArray("updateErrors")
                val updateError = updateErrors.getJSONObject(0)

                // getString throws when "type" is missing, which is caught below. Any type other
                // than "noSuchObject" is ignored without logging.
                if ("noSuchObject" == updateError.getString("type")) {
                    LOG.info("Error restoring message as it no longer exists")

                    val intent = Intent(
                            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RESTORE_MESSAGE_FAILED")
                    // Carries the string resource id for the receiver to show, not the text
                    // itself.
                    intent.putExtra("resid", R.string.restore_message_failed)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
            } catch (exception: JSONException) {
                LOG.warn("Unexpected error processing restore message error response")
            }
        }
    },
    /** Zoom Sign Up service */
    ZOOM_SIGN_UP("Msph_Subscriber_CollaborationSettings"),
    /** Collaboration avatar service */
    MSPH_SUB_COLLABORATION_AVATAR("Msph_Subscriber_CollaborationAvatar"),
    /** Base Information service. */
    MSPH_SUB_BASE_INFO("Msph_Subscriber_BaseInformation") {
        override fun handle(
                context: Context,
                data: JSONObject,
                siCos: ClassOfService,
                session: String
        ) {
            // Always throws and ignores both the response body and the session.
            throw BaseInfoException()
        }
    },
    /** Base Information service */
    META_SUB_BASE_INFO("Meta_Subscriber_BaseInformation");

    /**
     * Handles an error response received from the server for this service.
     *
     * @param context The context in which the response is being handled.
     * @param data The error response
     * @param siCos The class of service
     * @param session Passed to the exception thrown by default
     */
    @Throws(BadResponseException::class, MessageSecurityException::class, BaseInfoException::class)
    open fun handle(
            context: Context,
            data: JSONObject,
            siCos: ClassOfService,
            session: String
    ) {
        LOG.warn("Bad request response from server.")

        // Every service without its own override, such as CONTACTS, ends up here.
        throw BadResponseException(session)
    }

    companion object {
        private val LOG = TaggedLogger(ServiceRequest::class.java)
    }
}
