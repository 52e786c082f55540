/*
 * Keeps the recipient list for a group call or conversation in step with the contact picker. Each
 * add or remove edits the inherited recipients list, then calls updateRecipientFlags and, except
 * for addParticipant's duplicate case, refreshRecipientViews. A contact is matched by equality of
 * ImRecipient values built from a JID, a phone number or a group contact ID. The conversation ID
 * is read from the launching intent before the parent's onActivityCreated runs. The recipients,
 * the ID and the meeting flag are written to the saved state.
 */
package max

import android.os.Bundle
import androidx.loader.app.LoaderManager
import java.util.Collections

/*
 * Used as base class for starting a group call or conversation
 */
abstract class BaseGroupRecipientsFragment : ContactsFragment<ContactSelectionFragment>(), RecipientsListener, ContactSelectionFragment.ContactSelectionListener {

    /**
     * Conversation ID passed in the launching intent
     */
    protected var conversationId: String? = null

    /**
     * When true, this outranks every other case in updateRecipientFlags.
     */
    var meetingMode = false

    private var hasRecipients = false

    private var smsEnabled = false

    override val meetingModeCached = meetingMode

    override fun onRecipientsUpdated(newRecipients: ArrayList<ImRecipient>) {
        super.onRecipientsUpdated(newRecipients)
        updateRecipientFlags()
    }

    /**
     * Checks run in order. Meeting mode means selected with SMS off; an entered number means
     * selected with SMS on. Otherwise SMS follows only the first recipient: [number, jid] gives
     * SMS on, [jid, number] gives SMS off, and an empty list leaves both flags false.
     */
    fun updateRecipientFlags() {
        if (meetingMode) {
            hasRecipients = true
            smsEnabled = false
        } else if (this.hasEnteredNumber) {
            hasRecipients = true
            smsEnabled = true
        } else {
            hasRecipients = false
            smsEnabled = false
            if (recipients.isNotEmpty()) {
                hasRecipients = true
                smsEnabled = recipients.first().isPhoneNumber
            }
        }
    }

    override fun loadRecipients() {
        // Uses loader ID 0 with no arguments and this fragment as callbacks; initLoader reuses an
        // existing loader with that ID.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun showIncompatibleReasons(reasons: List<RecipientError>) {
        val hostActivity = activity
        RecipientError.LOG.logUser("Checked incompatible contact, reasons: $reasons")
        // Sorts the passed list in place, and only the first reason after sorting is shown. The
        // list must be non-empty, or reasons[0] throws.
        Collections.sort(reasons, RecipientError.ORDER_COMPARATOR)
        reasons[0].showReasonDialog(hostActivity as? LifecycleLoggingActivity, null)
    }

    /**
     * Returns true if the JID or any of the map's values matches a recipient; the map's keys are
     * not used.
     */
    override fun containsContact(smsNumbers: HashMap<String, String>, jid: String?): Boolean {
        // Check for the JID
        if (jid != null && recipients.contains(ImRecipient.fromJid(null, jid))) {
            return true
        }
        // Check for sms numbers
        val numbers = smsNumbers.values
        if (numbers.isNotEmpty()) {
            for (number in numbers) {
                if (recipients.contains(ImRecipient.fromPhoneNumber(null, number))) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Checks if the group contact is selected.
     */
    override fun containsGroupContact(groupContactId: Long): Boolean {
        return recipients.contains(ImRecipient.fromId(null, groupContactId))
    }

    override fun removeContact(smsNumbers: HashMap<String, String>, jid: String?) {
        LOG.logUser("Remove contact with: $smsNumbers and $jid")
        if (jid != null) {
            // List.remove drops only the first equal entry for each address.
            recipients.remove(ImRecipient.fromJid(null, jid))
        }
        for (number in smsNumbers.values) {
            recipients.remove(ImRecipient.fromPhoneNumber(null, number))
        }

        updateRecipientFlags()
        refreshRecipientViews()
    }

    override fun removeGroupContact(groupContactId: Long) {
        LOG.logUser("Remove group contact with ID: $groupContactId")
        recipients.remove(ImRecipient.fromId(null, groupContactId))

        updateRecipientFlags()
        refreshRecipientViews()
    }

    override fun addParticipant(recipient: ImRecipient) {
        // A recipient already in the list is not added again, but the views are refreshed either
        // way.
        if (!recipients.contains(recipient)) {
            LOG.logUser("Add participant: $recipient")
            recipients.add(recipient)
            updateRecipientFlags()
        }
        refreshRecipientViews()
    }

    override fun notifyRecipientAdded(recipient: ImRecipient) {
        (listFragment as ContactSelectionFragment?)?.selectRecipient(recipient)
    }

    override fun hasSelectedRecipients() = hasRecipients

    /**
     * Unticks the checkbox the selection fragment last stored and forgets it, so a later pick
     * starts with no stored checkbox.
     */
    override fun clearSelection() {
        val contactSelectionFragment = listFragment as ContactSelectionFragment?
        if (contactSelectionFragment != null) {
            val cb = contactSelectionFragment.selectedCheckBox
            cb?.setChecked(false)
            contactSelectionFragment.selectedCheckBox = null
        }
    }

    override fun isSmsEnabled() = smsEnabled

    /** The number picked for a contact with several addresses is added. */
    override fun onRecipientPicked(recipient: ImRecipient) = addParticipant(recipient)

    /** No number picked: the ticked row is cleared again. */
    override fun onPickerCancelled() = clearSelection()

    override fun onPickerClosed() {}

    override fun onPickerReset() = clearSelection()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Set before calling super, so the ID is already populated while the parent's
        // onActivityCreated runs.
        conversationId = requireActivity().intent.getStringExtra("conversation id")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies the list into a new ArrayList because the Bundle API takes an ArrayList. The ID
        // key is left out when it is null.
        outState.putParcelableArrayList("recipients", ArrayList(recipients))
        conversationId?.let { outState.putString("conversation id", it) }
        outState.putBoolean("is meeting", meetingMode)
    }

    companion object {
        val LOG = TaggedLogger(BaseGroupRecipientsFragment::class.java)
    }
}
