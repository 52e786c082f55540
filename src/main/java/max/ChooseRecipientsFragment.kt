package max

import android.app.Activity
import android.widget.Button
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ChooseRecipientsFragment : ContactsFragment<ContactPickerPresenter>(), ContactPickerPresenter.PickerListener {
    companion object {
        private val LOG = TaggedLogger(ChooseRecipientsFragment::class.java)
        val PLACEHOLDER: ChooseRecipientsFragment? = null
    }

    private val selectedRecipients: MutableList<ImRecipient> get() = G
    private val selectButton: Button? get() = M

    override val titleResId: Int = R.string.forward_as_voicemail_choose_recipients_from_list_activity_title

    override val emptyMessageResId: Int = R.string.forward_as_voicemail_choose_recipients_from_list_no_contact

    override fun returnSelection() {
        // Extras go onto the activity's own launch intent, which is then returned as the result.
        requireActivity().intent.apply {
            // The ArrayList copy fixes the recipients as they stand at return time.
            putParcelableArrayListExtra(
                "recipients", ArrayList(selectedRecipients)
            )
            putExtra("clear_draft", false)
        }.also {
            requireActivity().setResult(Activity.RESULT_OK, it)
            requireActivity().finish()
        }
    }

    override fun updateSelectionButton() {
        // The count both picks the plural form and fills the number, so 3 selected shows "3" in
        // the plural wording.
        selectButton?.text = resources.getQuantityString(
            R.plurals.group_contact_edit_contact_count, selectedRecipients.size, selectedRecipients.size
        )
        // The button stays enabled even when no recipients are selected.
        selectButton?.isEnabled = true
    }

    override fun isSelected(contact: ContactsListData): Boolean {
        // A contact counts as selected when any one of its numbers is among the chosen recipients.
        return contact.numbers.any { number ->
            selectedRecipients.contains(ImRecipient.forJid(contact.id, number))
        }
    }

    override fun onNumberSelected(contact: ContactsListData, number: String) {
        LOG.logUser("Contact selected $contact")
        selectedRecipients.add(ImRecipient.forJid(contact.id, number))
        updateSelectionButton()
    }

    override fun onContactUnselected(contact: ContactsListData) {
        LOG.logUser("Contact unselected $contact")
        // Selection is stored per number, so every number of the contact is removed. Each remove
        // drops one matching entry.
        contact.numbers.map { ImRecipient.forJid(contact.id, it) }.also { toUnselect ->
            toUnselect.forEach { selectedRecipients.remove(it) }
        }
        updateSelectionButton()
    }

    override fun initAdapter() {
        ContactPickerPresenter(requireActivity(), this).also {
            presenter = it
        }.also {
            attachPresenter(it)
        }
    }

    override fun createSearchLoader(filter: String): ContactSearchLoader {
        return ContactSearchLoader(
            requireContext(), searchCallback!!, filter, 0, ContactQueryParameters(true)
        )
    }

    override fun onSelectionReset() {
        // No-op
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
