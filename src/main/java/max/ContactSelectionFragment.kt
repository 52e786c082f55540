/*
 * Lists contacts with a check mark and toggles each one in the selection held by the parent
 * fragment. The parent must implement `ContactSelectionListener`. The adapter is created in
 * `onActivityCreated`, and `setContacts` does nothing before then. Each row's check mark is read
 * from the listener on every redraw, so `selectRecipient` only has to refresh the adapter after
 * the host changes its selection. A click removes a selected contact; otherwise it adds the only
 * candidate recipient, or opens `RecipientPickerDialog` when there are several.
 */
package max

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ListView
import androidx.fragment.app.ListFragment

/**
 * Contact list with a check mark per row, shown inside a ContactsFragment. Ticking a row adds the
 * contact (or group contact) to the host's selection; a contact with several addresses first asks
 * which one through RecipientPickerDialog.
 */
class ContactSelectionFragment : ListFragment() {

    /** What the list asks of and tells its host about the selection. */
    interface ContactSelectionListener {
        /**
         * When true, phone numbers are not offered as candidates and only the chat address is.
         */
        val meetingModeCached: Boolean
        fun showIncompatibleReasons(reasons: List<RecipientError>)
        fun containsContact(smsNumbers: HashMap<String, String>, jid: String?): Boolean
        fun containsGroupContact(groupContactId: Long): Boolean
        fun removeContact(smsNumbers: HashMap<String, String>, jid: String?)
        fun removeGroupContact(groupContactId: Long)
        fun addParticipant(recipient: ImRecipient)
        fun notifyRecipientAdded(recipient: ImRecipient)
        fun hasSelectedRecipients(): Boolean
        fun clearSelection()
        fun isSmsEnabled(): Boolean
    }

    /** The row ticked while the picker dialog is open; cleared when the pick is cancelled. */
    var selectedCheckBox: Checkable? = null

    /**
     * The parent is cast on every access, and a parent that does not implement the interface
     * throws `ClassCastException`.
     */
    private val listener: ContactSelectionListener
        get() = parentFragment as ContactSelectionListener

    private lateinit var adapter: ArrayAdapter<ContactsListData>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The multiple-choice layout's root is a `CheckedTextView`, which is why `getView` can
        // cast the row.
        adapter = object : ArrayAdapter<ContactsListData>(requireContext(), android.R.layout.simple_list_item_multiple_choice) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent) as CheckedTextView
                val contact = getItem(position)!!
                row.text = contact.displayName
                // The check state comes from the host rather than the list's choice mode, so a
                // redraw always shows the current selection.
                row.isChecked = isSelected(contact)
                return row
            }
        }
        listAdapter = adapter
    }

    /** Shows the loaded contacts. */
    fun setContacts(contacts: List<ContactsListData>) {
        // Contacts passed in before the adapter exists are dropped.
        if (!::adapter.isInitialized) return
        // Notifications are turned off so that the clear and the add cause a single refresh below.
        adapter.setNotifyOnChange(false)
        adapter.clear()
        // Rows of kind `FAVOURITES` are never listed here.
        adapter.addAll(contacts.filter { it.contactKind != ContactsListData.ContactKind.FAVOURITES })
        adapter.notifyDataSetChanged()
    }

    /** A recipient was added by the host: the check marks are redrawn. */
    fun selectRecipient(recipient: ImRecipient) {
        LOG.debug("Recipient selected: $recipient")
        // No row is waiting for a pick any more.
        selectedCheckBox = null
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    /**
     * Each number maps to itself, so duplicates collapse, e.g. ["123","123","456"] gives two
     * entries.
     */
    private fun smsNumbers(contact: ContactsListData): HashMap<String, String> {
        val numbers = HashMap<String, String>()
        for (number in contact.phoneNumbers) {
            numbers[number] = number
        }
        return numbers
    }

    private fun isSelected(contact: ContactsListData): Boolean =
        if (contact.contactKind == ContactsListData.ContactKind.GROUP_CONTACT) {
            listener.containsGroupContact(contact.id)
        } else {
            // A person contact counts as selected by its numbers and chat address, while a group
            // contact counts by its id.
            listener.containsContact(smsNumbers(contact), contact.jid)
        }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val contact = adapter.getItem(position) ?: return
        val host = listener
        if (contact.contactKind == ContactsListData.ContactKind.GROUP_CONTACT) {
            if (host.containsGroupContact(contact.id)) {
                host.removeGroupContact(contact.id)
            } else {
                // A group contact is added as a recipient built from its name and id, with no
                // picker.
                host.addParticipant(ImRecipient.fromId(contact.displayName, contact.id))
            }
            return
        }
        // This map is built once and used for the check, the removal and the candidates.
        val numbers = smsNumbers(contact)
        if (host.containsContact(numbers, contact.jid)) {
            host.removeContact(numbers, contact.jid)
            return
        }
        // Chat addresses come first; phone numbers only outside meetings.
        val candidates = ArrayList<ImRecipient>()
        // When a chat address is present, it is always the first candidate.
        contact.jid?.let { candidates.add(ImRecipient.fromJid(contact.displayName, it)) }
        // For example, a chat address and two numbers outside meeting mode give 3 candidates and
        // open the picker; in meeting mode they give 1, which is added directly.
        if (!host.meetingModeCached) {
            for (number in numbers.values) {
                candidates.add(ImRecipient.fromPhoneNumber(contact.displayName, number))
            }
        }
        when {
            // This happens when there is no chat address and either no numbers or meeting mode is
            // on.
            candidates.isEmpty() -> host.showIncompatibleReasons(arrayListOf(RecipientError.NO_CHAT_ADDRESS_OR_NUMBER))
            candidates.size == 1 -> host.addParticipant(candidates[0])
            else -> {
                // The row is ticked at once so it shows while the dialog is open;
                // `selectedCheckBox` keeps it so a cancelled pick can untick it.
                val row = v as? Checkable
                row?.isChecked = true
                selectedCheckBox = row
                // If the parent is not a `RecipientsListener`, the method returns with the row
                // ticked and no dialog shown.
                val pickListener = parentFragment as? RecipientsListener ?: return
                RecipientPickerDialog.newInstance(candidates, pickListener).show(parentFragmentManager, "recipient picker")
            }
        }
    }

    companion object {
        /**
         * This logger is tagged with this class and used for selection debug messages.
         */
        private val LOG = TaggedLogger(ContactSelectionFragment::class.java)
    }
}
