/*
 * Confirms deletion of a contact and, on OK, deletes a chat contact, a CommPortal contact, or
 * both. The fragment builds its dialog from its "uri" and "mailboxNumber" arguments, while
 * createDialog builds a plain AlertDialog from parameters without any fragment. Both attach a
 * CancelDeleteListener, which only logs and records an analytics event, and a
 * ConfirmDeleteListener, which deletes the chat contact when a chat id is given and the CommPortal
 * contact when both a uri and a CommPortal id are given. Koin supplies the analytics tracker and
 * the contact editor.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * contact is handed unchanged to the confirm listener and then to
 * CommPortalContactEditor.deleteContact.
 */
class DeleteContactDialogFragment(private val contact: VoicemailHelper?) : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val uri = requireArguments().getParcelable<Uri>("uri")
        val commPortalId = requireArguments().getString("mailboxNumber")
        val activity = this.activity
        val title: Int
        val message: Int
        if (false) {
            title = R.string.im_contacts_delete_contact
            message = R.string.im_contacts_confirm_delete
        } else {
            // These contacts strings are the ones this dialog shows; the IM strings appear only
            // through createDialog.
            title = R.string.contacts_delete_contact
            message = R.string.contacts_confirm_delete
        }
        val builder = AlertDialogBuilder(activity!!)
        builder.setTitle(title)
            .setMessage(message)
            .setNegativeButton(
                R.string.global_Cancel,
                CancelDeleteListener(
                    uri, null
                )
            )
            .setPositiveButton(
                R.string.global_OK,
                ConfirmDeleteListener(
                    uri, null, false, null, activity, commPortalId, contact
                )
            )
        return builder.create()
    }

    /**
     * Leaving with Back records the same Cancelled analytics event as the Cancel button.
     */
    override fun onCancel(dialog: DialogInterface) {
        log.logUser("Dismiss delete contact dialog via back button")
        get<AnalyticsTracker>().sendEventWithParam("Contact deleting", "Action completed", "Cancelled")
    }

    companion object : KoinComponent {
        private val log: TaggedLogger = TaggedLogger(DeleteContactDialogFragment::class.java)

        @SuppressLint("UseRequireInsteadOfGet")
        fun createDialog(
            context: Context?,
            contact: VoicemailHelper?,
            uri: Uri?,
            commPortalId: String?,
            activity: Activity?,
            chatId: String?
        ): AlertDialog {
            // Chat-only deletion switches to the IM strings and finishes the activity after
            // success. For example, chatId set and uri null gives true, while both set gives
            // false.
            val finishActivity = (chatId != null && uri == null)
            val title: Int
            val message: Int
            if (finishActivity) {
                title = R.string.im_contacts_delete_contact
                message = R.string.im_contacts_confirm_delete
            } else {
                title = R.string.contacts_delete_contact
                message = R.string.contacts_confirm_delete
            }
            // Although activity is nullable, a null value throws here, so the dialog needs a
            // non-null activity.
            val builder = AlertDialogBuilder(activity!!)
            builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.global_Cancel, CancelDeleteListener(uri, chatId))
                .setPositiveButton(
                    R.string.global_OK, ConfirmDeleteListener(
                        uri,
                        chatId, finishActivity, activity, context, commPortalId, contact
                    )
                )
            return builder.create()
        }

        class CancelDeleteListener(val uri: Uri?, private val fallbackName: String?): DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // Logs the uri, or the chat id given as fallbackName when no uri is known.
                log.logUser("Cancelled deletion of contact: " + (uri ?: fallbackName))
                get<AnalyticsTracker>().sendEventWithParam("Contact deleting", "Action completed", "Cancelled")
            }
        }

        class ConfirmDeleteListener(private val uri: Uri?, private val chatId: String?, private val finishActivity: Boolean, private val activity: Activity?, private val context: Context?, private val commPortalId: String?, private val contact: VoicemailHelper?): DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                log.logUser("Confirmed delete: " + (uri ?: chatId))

                // Delete chat contact
                if (chatId != null) {
                    // The no-argument Handler binds to the current thread's looper, so
                    // onReceiveResult runs on the thread that handled the click.
                    val handler = Handler()
                    val deleteContactCallback = object: ResultReceiver(handler) {
                        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                            // resultCode is used as an ordinal of ResultCode, so it must lie
                            // within 0 until ResultCode.values().size, or indexing throws.
                            if (ResultCode.values()[resultCode].isSuccess()) {
                                log.info("Chat contact deleted")
                                if (finishActivity) {
                                    // finishActivity is true only from createDialog, which has
                                    // already required a non-null activity.
                                    activity!!.finish()
                                }
                            }
                        }
                    }
                    // Prefers the activity as the context and falls back to the plain context,
                    // which must then be non-null.
                    val ctx = activity ?: context!!
                    ConversationUris.deleteChatContact(ctx, chatId, deleteContactCallback)
                }

                // Delete CommPortal contact
                if (uri != null) {
                    // CommPortal deletion needs both a uri and a CommPortal id; a uri without an
                    // id deletes nothing here.
                    if (commPortalId != null) {
                        try {
                            get<CommPortalContactEditor>().deleteContact(contact, uri, commPortalId)
                            log.info("CommPortal contact deleted")
                            get<AnalyticsTracker>().sendEventWithParam("Contact deleting", "Action completed", "Completed")
                        } catch (ex: Exception) {
                            // The failure is logged rather than rethrown, so the click does not
                            // crash, and the Completed event is sent only on success.
                            log.errorWithStack("Exception deleting contact", ex)
                        }
                        // Runs whether or not the deletion threw, and is skipped when no activity
                        // was given.
                        activity?.finish()
                    }
                }
            }
        }
    }
}
