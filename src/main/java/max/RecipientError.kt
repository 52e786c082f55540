/*
 * Lists the reasons a recipient can be rejected, each with a title string, message strings for one
 * and for several recipients, and a sort rank. showReasonDialog picks the message by recipient
 * count. When that resource is 0 it shows only the title as a toast; otherwise it opens
 * InvalidChatAddressDialog with the title, message and joined recipient names as arguments.
 * ORDER_COMPARATOR ranks errors by ascending sortOrder.
 */
package max

import android.os.Bundle
import android.text.TextUtils
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

enum class RecipientError(
    val titleRes: Int,
    var singleMessageRes: Int,
    var multiMessageRes: Int,
    val sortOrder: Int
) {
    NO_PHONE_NUMBER(
        R.string.integrated_chat_add_participant_no_phone_number_title,
        R.string.integrated_chat_add_participant_no_phone_number_message,
        0
    ),
    RECIPIENT_ALREADY_SELECTED(
        R.string.integrated_chat_add_participant_one_chat_address_only_title,
        R.string.integrated_chat_add_participant_one_chat_address_only_message,
        R.string.integrated_chat_add_multi_participants_one_chat_address_only_message,
        0
    ),
    NO_CHAT_ADDRESS(
        R.string.integrated_chat_add_participant_no_chat_address_title,
        R.string.integrated_chat_add_participant_no_chat_address_message,
        0
    ),
    NO_CHAT_ADDRESS_OR_NUMBER(
        R.string.integrated_chat_add_participant_no_chat_address_or_phone_title,
        R.string.integrated_chat_add_participant_no_chat_address_or_phone_message,
        0
    ),
    /**
     * Built with the two-argument constructor, so both messages are 0 and it always shows as a
     * toast.
     */
    MEETING_CONTACT_OFFLINE(
        R.string.meeting_invite_offline_contact,
        2
    ),
    GROUP_CONTACT_EMPTY(
        R.string.group_contact_empty_dialog_title,
        R.string.group_contact_empty_dialog_message,
        1
    ),

    INVALID_PHONE_NUMBER(
        R.string.invalid_integrated_chat_second_sms_recipient_title,
        R.string.invalid_integrated_chat_second_sms_recipient_message,
        R.string.invalid_integrated_chat_multi_sms_recipients_message,
        0
    ),
    INVALID_FIRST_IM_RECIPIENT(
        R.string.invalid_integrated_chat_first_recipient_title,
        R.string.invalid_integrated_chat_first_recipient_message,
        R.string.invalid_integrated_chat_multi_recipients_message,
        0
    ),
    INVALID_SECOND_IM_RECIPIENT(
        R.string.invalid_integrated_chat_second_im_recipient_title,
        R.string.invalid_integrated_chat_second_im_recipient_message,
        R.string.invalid_integrated_chat_group_im_recipients_message,
        0
    ),
    INVALID_ADDRESS(
        R.string.invalid_im_address_title,
        R.string.invalid_im_address_message,
        R.string.invalid_im_multi_addresses_message,
        0
    ),
    INVALID_NUMBER(
        R.string.invalid_im_number_title,
        R.string.invalid_im_number_message,
        R.string.invalid_im_multi_numbers_message,
        0
    ),

    MEETING_NO_MATCHING_CONTACT(
        R.string.meeting_invalid_address_title,
        R.string.meeting_invalid_address_body,
        R.string.meeting_invalid_multi_addresses_message,
        0
    ),
    ;

    /**
     * Reuses the single-recipient message for the multi case, so the text does not change with
     * recipient count.
     */
    constructor(titleRes: Int, singleMessageRes: Int, sortOrder: Int)
            : this(titleRes, singleMessageRes, singleMessageRes, sortOrder)

    /**
     * Sets both message resources to 0, which showReasonDialog treats as "toast the title only".
     */
    constructor(titleRes: Int, sortOrder: Int)
            : this(titleRes, 0, 0, sortOrder)

    object OrderComparator : Comparator<RecipientError> {
        override fun compare(a: RecipientError, b: RecipientError): Int {
            // Ascending by rank; ranks here are 0 to 2, so the subtraction cannot overflow.
            // Example: GROUP_CONTACT_EMPTY (1) vs MEETING_CONTACT_OFFLINE (2) gives -1, so the
            // group error sorts first.
            return a.sortOrder - b.sortOrder
        }
    }

    fun showReasonDialog(activity: LifecycleLoggingActivity?, recipients: List<ImRecipient>?) {
        // Nothing is shown for a null, destroyed or finishing activity, since a toast or fragment
        // transaction needs a live one; only a warning is logged.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            LOG.warn("Unable to show toast/dialog for $this since activity is null.")
            return
        }

        LOG.info("Showing toast/dialog for $this in activity ${activity.localClassName}")
        // Only more than one recipient selects the multi message; null, empty or a single
        // recipient gets the single message.
        val messageRes = if (recipients != null && recipients.size > 1)
            multiMessageRes
        else
            singleMessageRes

        if (messageRes == 0) {
            Toaster(activity).showToastById(titleRes)
        } else {
            val bundle = Bundle()
            bundle.putInt("title", titleRes)
            bundle.putInt("message", messageRes)
            val addresses = ArrayList<Any?>()
            if (recipients != null) {
                for (recipient in recipients) {
                    addresses.add(recipient.displayName)
                }
                // Example: names Ann, Bob, Cy join to "Ann, Bob, Cy" and become "Ann, Bob and Cy";
                // with one name there is no comma and the text stays as is.
                val recipientAddresses = StringBuilder(TextUtils.join(", ", addresses))
                // Join the last two addresses with " and" instead of a comma
                if (recipientAddresses.toString().contains(",")) {
                    val lastIndex = recipientAddresses.lastIndexOf(",")
                    recipientAddresses.replace(lastIndex, lastIndex + 1, " and")
                }
                // Put only when recipients is non-null, so a null list leaves the "recipient"
                // argument absent.
                bundle.putString("recipient", recipientAddresses.toString())
            }
            val dialog = InvalidChatAddressDialog()
            dialog.arguments = bundle
            // The title and message resource ids and the name text travel as fragment arguments
            // under the keys "title", "message" and "recipient".
            dialog.show(activity.supportFragmentManager, "dialog")
        }
    }

    companion object {
        val LOG = TaggedLogger(RecipientError::class.java)
        val ORDER_COMPARATOR: Comparator<RecipientError> = OrderComparator
    }
}
