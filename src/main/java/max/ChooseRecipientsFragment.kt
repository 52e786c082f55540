/*
 * A contact-picker screen that collects one recipient per selected phone number and hands the list
 * back to the hosting activity. Selection callbacks add or remove recipients, then refresh the
 * done button's count label. Pressing done writes the list into the activity's own intent, sets it
 * as the OK result and finishes the activity. initContactsLoader installs a ContactPickerPresenter
 * as the list fragment, and createLoader needs searchCallback to be set first.
 */
package max

import android.app.Activity
import android.widget.Button
import androidx.loader.app.LoaderManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ChooseRecipientsFragment : ContactsFragment<ContactPickerPresenter>(), ContactPickerPresenter.PickerListener {
    companion object {
        private val LOG = TaggedLogger(ChooseRecipientsFragment::class.java)
        val PLACEHOLDER: ChooseRecipientsFragment? = null
    }

    /**
     * This getter returns the base class's recipients list itself, so adding or removing here
     * changes the shared selection.
     */
    private val selectedRecipients: MutableList<ImRecipient> get() = recipients
    private val selectButton: Button? get() = doneButton

    override val titleResId: Int = R.string.forward_as_voicemail_choose_recipients_from_list_activity_title

    override val emptyMessageResId: Int = R.string.forward_as_voicemail_choose_recipients_from_list_no_contact

    /**
     * The starting intent is reused as the result, and the extra holds a copy of the list, so
     * later changes to the selection do not reach it.
     */
    override fun onDoneClicked() {
        requireActivity().intent.apply {
            putParcelableArrayListExtra(
                "recipients", ArrayList(selectedRecipients)
            )
            putExtra("clear_draft", false)
        }.also {
            requireActivity().setResult(Activity.RESULT_OK, it)
            requireActivity().finish()
        }
    }

    /**
     * The button stays enabled even at zero recipients; with 2 selected, the count 2 both picks
     * the plural form and fills it in.
     */
    override fun updateSelectionButton() {
        selectButton?.text = resources.getQuantityString(
            R.plurals.group_contact_edit_contact_count, selectedRecipients.size, selectedRecipients.size
        )
        selectButton?.isEnabled = true
    }

    /**
     * A contact shows as selected when any one of its numbers matches a chosen recipient.
     */
    override fun isSelected(contact: ContactsListData): Boolean {
        return contact.phoneNumbers.any { number ->
            selectedRecipients.contains(ImRecipient.fromPhoneNumber(contact.displayName, number))
        }
    }

    override fun onNumberSelected(contact: ContactsListData, number: String) {
        LOG.logUser("Contact selected $contact")
        selectedRecipients.add(ImRecipient.fromPhoneNumber(contact.displayName, number))
        updateSelectionButton()
    }

    override fun onContactUnselected(contact: ContactsListData) {
        LOG.logUser("Contact unselected $contact")
        // Recipients are built for every number of the contact, not only the one picked, and each
        // remove drops just one matching entry.
        contact.phoneNumbers.map { ImRecipient.fromPhoneNumber(contact.displayName, it) }.also { toUnselect ->
            toUnselect.forEach { selectedRecipients.remove(it) }
        }
        updateSelectionButton()
    }

    override fun initContactsLoader() {
        ContactPickerPresenter().also {
            listFragment = it
        }.also {
            showFragment(it)
        }
    }

    override fun createLoader(filter: String): ContactSearchLoader {
        return ContactSearchLoader(
            requireContext(), searchCallback!!, filter, 0, ContactQueryParameters(true)
        )
    }

    override fun loadRecipients() {
        // Loader id 0 matches the id passed to the search loader, and initLoader reuses an
        // existing loader with that id.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onSelectionReset() {
        // No-op
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
