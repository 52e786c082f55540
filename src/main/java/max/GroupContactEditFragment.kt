package max

import androidx.loader.app.LoaderManager

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.disposables.Disposables

import io.reactivex.disposables.Disposable

import io.reactivex.Observable

import androidx.appcompat.app.AlertDialog

import android.app.Activity
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup


import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.IMProvider

import java.util.ArrayList
import java.util.HashSet

/**
 * Fragment shown when creating a new group contact or editing an existing one.
 */
class GroupContactEditFragment : BaseGroupRecipientsFragment(), SetGroupNameDialogFragment.SetNameListener {
    /**
     * Created in onCreate before the edit-mode lookup, so it is set even when that path finishes
     * the activity early.
     */
    private lateinit var helper: GroupContactActions

    /** Set to true if creation of a new group contact, false if editing an existing one. */
    private var createMode: Boolean = false

    /** In "edit" mode, the ID of the group contact being edited. */
    internal var groupContactId = 0L

    /** The group name currently being edited. */
    internal var groupName: String? = null

    /** The group name entry dialog is open and we need to save the group contact when it closes. */
    private var awaitingName: Boolean = false

    override val titleResId = R.string.im_add_participants_title

    override val emptyMessageResId = StringResources.resolveStringId(R.string.you_have_no_im_contacts)

    /**
     * Replaced in onAttach when the activity supplies its own search observable; otherwise this
     * default is used.
     */
    private var searchObservable: Observable<String> = Observable.empty()

    private var searchDisposable: Disposable = Disposables.disposed()
    private var searchFilter: String = ""

    companion object {
        private val LOG = TaggedLogger(GroupContactEditFragment::class.java)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Take the search text observable from the activity, if it provides one.
        if (activity is ContactsPickerListener) {
            searchObservable = activity.searchTextObservable()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Get recipients from the activity's stored state, from saved instance state if the
        // activity was recreated, or from arguments on first creation.
        var mState = (activity as ChooseContactsActivity).savedState

        // Precedence: the activity's stored state, then saved instance state, then arguments.
        // Without any of them the !! throws.
        val bundle = if (mState != null) mState
            else savedInstanceState ?: arguments!!

        // The bundle must hold "recipients" or this throws.
        val recipients: java.util.ArrayList<ImRecipient> = bundle.getParcelableArrayList<ImRecipient>(
                "recipients")!!
        val mAction = bundle.getString("action")

        // Reset the filter state.
        filterText = null
        // Reset before super.onCreate() so the base class starts from an unfiltered, incomplete
        // state.
        filterCompleted = false

        super.onCreate(savedInstanceState)

        // The activity keeps the first saved state it sees, which later takes precedence over
        // savedInstanceState.
        if (savedInstanceState != null && mState == null) {
            (context as ChooseContactsActivity).savedState = savedInstanceState
        }

        helper = GroupContactActions(context)

        // Any other action, including none, is treated as edit mode. That mode reads
        // GROUP_CONTACT_ID, which defaults to 0 if absent.
        if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.CREATE_GROUP_CONTACT" == mAction) {
            // Start with no group contact
            createMode = true
            LOG.debug("Start in New Group Contact mode")
            groupName = bundle.getString("GROUP_CONTACT_NAME")
        } else {
            // Start with a pre-existing group contact being edited.
            createMode = false
            groupContactId = bundle.getLong("GROUP_CONTACT_ID")
            LOG.debug("Start in Edit mode, group contact ID: $groupContactId")

            // If the group contact no longer exists, the activity closes and onRecipientsUpdated
            // is never called.
            val contact: GroupContact = GroupContactManager.getGroupContact(context, groupContactId) ?: run {
                // Nothing to edit!
                requireActivity().finish()
                return
            }

            groupName = contact.name

            // Add the members of the existing group contact to the new recipients list.
            val contactMembers = GroupContactManager.getGroupContactMembers(context, groupContactId)
            // Existing members are appended after the passed recipients. A member in both lists
            // appears twice here; save builds a set from them.
            recipients.addAll(contactMembers)
        }

        onRecipientsUpdated(recipients)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val viewGroup = super.onCreateView(inflater, container, savedInstanceState)

        emptyView.visibility = View.GONE

        return viewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listen for any changes to the name filter and update as appropriate
        searchDisposable = searchObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { string ->
                    // Save the filter
                    searchFilter = string

                    // Trigger a new search
                    LoaderManager.getInstance(this).restartLoader(0, null, this)
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop listening for changes to the search string
        searchDisposable.dispose()
    }

    override fun initContactsLoader() {
        // Init the loader for contacts to be added to the group.
        showFragment(ContactSelectionFragment())
    }

    override fun createLoader(filter: String): ContactSearchLoader {
        val selectionProperties = ContactQueryParameters(false, true, true, false, false, false,
                false, false)
        // The search text comes from searchFilter, which the search observable updates. The filter
        // argument is not used.
        return ContactSearchLoader(requireContext(), searchCallback!!, searchFilter, 0L, selectionProperties)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.group_contact_edit_set_name -> {
                LOG.logUser("Set Group Contact name")
                showNameDialog(null)
            }

            R.id.group_contact_edit_change_name -> {
                LOG.logUser("Change Group Contact name")
                showNameDialog(groupName)
            }

            R.id.group_contact_edit_delete -> {
                LOG.logUser("Delete Group Contact")
                with(android.os.Bundle(1)) {
                    putLong("groupContactId", groupContactId)

                    helper.deleteGroupContact(fragmentManager, groupContactId, activity)
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Resulting menus: create with no name shows "set name"; create with a name shows "change
     * name"; edit shows "change name" and "delete".
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.group_contact_edit_menu, menu)

        // Choose which options to show based on whether we are creating or editing a Group
        // Contact, and whether it has a name.
        if (createMode) {
            // We started with no Group Contact, so don't have the delete option.
            menu.removeItem(R.id.group_contact_edit_delete)
        }

        if (createMode) {
            if (groupName.isNullOrEmpty()) {
                // Still no group contact, so allow user to set a name
                menu.removeItem(R.id.group_contact_edit_change_name)
            } else {
                menu.removeItem(R.id.group_contact_edit_set_name)
            }
        } else {
            // A Group Contact already exists and already has a name, so allow user to edit it only
            menu.removeItem(R.id.group_contact_edit_set_name)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun updateSelectionButton() {
        val numRecipients = recipients.size
        doneButton.text = resources.getQuantityString(R.plurals.group_contact_edit_contact_count,
                                                      numRecipients, numRecipients)

        // We want this button to be active even when there are no recipients
        doneButton.isEnabled = true
    }

    override fun onDoneClicked() {
        if (recipients.isNotEmpty() || !createMode) {
            if (groupName.isNullOrEmpty()) {
                // No name yet. Save the group contact once we have a name.
                awaitingName = true
                showNameDialog(null)
            } else {
                // Name already exists, so just save group contact immediately.
                saveGroupContact()
            }
        }
    }

    private fun saveGroupContact() {
        var success: Boolean
        var errorTitle: Int
        var errorMessage: Int

        if (createMode) {
            // Create a new group contact with no members yet
            val name = groupName
            val contentResolver: ContentResolver = context!!.contentResolver
            val values = ContentValues(2)
            values.put("display_name", name)
            values.put("num_members", 0)
            // Throws if insert returns null or the last path segment is not numeric. A parsed ID
            // of 0 or less becomes the create error below.
            val newId = java.lang.Long.parseLong(
                    contentResolver.insert(IMProvider.GROUP_CONTACTS_URI, values)!!.lastPathSegment)
            val contact: GroupContact? = if (newId > 0L) GroupContact(newId, name, 0) else null

            if (contact == null) {
                errorMessage = R.string.group_contact_create_error_dialog_message
                errorTitle = R.string.group_contact_create_error_dialog_title
                success = false
            } else {
                groupContactId = contact.id
                success = true
                errorTitle = 0
                errorMessage = 0
            }
        } else {
            success = GroupContactManager.renameGroupContact(context, groupContactId, groupName)
            if (!success) {
                errorTitle = R.string.group_contact_edit_error_dialog_title
                errorMessage = R.string.group_contact_edit_error_dialog_message
            } else {
                errorTitle = 0
                errorMessage = 0
            }
        }

        // Membership is replaced in one batch: the update expects exactly one group row, then all
        // members are deleted and re-inserted. For example, 3 distinct members give 5 operations.
        if (success) {
            // Replace the members of the group contact with the current recipients
            val contactId = groupContactId
            val members = HashSet<ImContactDetails>(recipients.size)
            for (recipient in recipients) {
                val imContactId = recipient.contactId
                val jid = recipient.jid
                members.add(ImContactDetails(imContactId, jid))
            }

            val operations = ArrayList<ContentProviderOperation>(members.size + 2)
            val groupValues = ContentValues(1)
            groupValues.put("num_members", members.size)
            operations.add(ContentProviderOperation.newUpdate(GroupContactManager.getGroupContactUri(contactId))
                    .withValues(groupValues).withExpectedCount(1).build())
            operations.add(ContentProviderOperation.newDelete(GroupContactManager.getMembersUri(contactId)).build())

            for (member in members) {
                val memberValues = ContentValues(3)
                memberValues.put("group_contact_id", contactId)
                memberValues.put("im_contact_id", member.imContactId)
                memberValues.put("jid", member.jid)
                operations.add(ContentProviderOperation.newInsert(IMProvider.GROUP_CONTACT_MEMBERS_URI)
                        .withValues(memberValues).build())
            }

            // A failed batch clears success, so the error dialog is shown and the user stays on
            // this screen.
            if (!GroupContactManager.applyBatch(context, operations)) {
                GroupContactManager.LOG.errorAll("Failed to set group contact members for group contact ID: ", contactId)
                // The group contact now exists, so a retry updates it rather than creating another.
                createMode = false
                success = false
                errorTitle = R.string.group_contact_edit_error_dialog_title
                errorMessage = R.string.group_contact_edit_error_dialog_message
            }
        }

        if (success) {
            // Closes this screen first, then opens the saved group contact by its ID. In create
            // mode that is the new ID.
            requireActivity().finish()
            helper.viewGroupContact(groupContactId, false)
        } else {
            LOG.infoAll("Show an error dialog, title: ", errorTitle, ", message: ", errorMessage)

            // Error dialog built from the title and message resources chosen above. OK only
            // dismisses it, and the user stays on this screen.
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(errorTitle)
            builder.setMessage(errorMessage)
            builder.setPositiveButton(R.string.global_OK) { _, _ -> }
            builder.create().show()
        }
    }

    private fun showNameDialog(displayName: String?) {
        // Create and show dialog to enter a group contact name
        val nameDialog = SetGroupNameDialogFragment()

        nameDialog.listener = this
        nameDialog.groupName = displayName
        // Not cancelable, so the dialog ends only through onNameConfirmed or onCancelled.
        nameDialog.setCancelable(false)
        nameDialog.show(requireFragmentManager(), "set_group_contact_name")
    }

    override fun onNameConfirmed(newName: String) {
        // User confirmed a new name in the dialog. Either trigger a save,
        // or store the new name if we're only updating the name of an existing contact.
        groupName = newName

        // An empty name never saves. It clears awaitingName, and the next Done opens the dialog
        // again.
        if (awaitingName && newName != "") {
            // We got the name we need to save the group contact
            saveGroupContact()
        } else {
            // We need to refresh the options menu to reflect we now have a name
            requireActivity().invalidateOptionsMenu()
            awaitingName = false
        }
    }

    override fun onCancelled() {
        // Clearing the flag stops a later name change from triggering a save.
        awaitingName = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

        searchDisposable.dispose()
    }

    override fun initExtraLoaders() {}

}
