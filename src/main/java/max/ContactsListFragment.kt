/*
 * Shows the contact list with a favourites strip, and builds and handles the context menu for each
 * row and the screen's options menu. A long press or tap runs onCreateContextMenu, which finds the
 * row's ContactsListData and inflates a menu for its kind. For a contact, populateContextMenu
 * queries the contact's data and stores the preferred phone, SMS and email values in fields.
 * onContextItemSelected later reads those fields, so it depends on the menu having just been built
 * for the same row. Helpers are created in onActivityCreated, while the meeting and voicemail
 * helpers, the mailbox number and the display-options receiver only exist after
 * onServiceConnected. A stored flag shows a one-time notice about deleted contacts from onResume,
 * onContactsUpdated or onServiceConnected, whichever reaches it first.
 */
package max

import android.app.ActivityManager
import androidx.appcompat.app.AlertDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.contacts.frontend.ContactsSettingsActivity
import com.cysadex.util.frontend.ContextMenuRecyclerView
import org.koin.android.ext.android.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

class ContactsListFragment : BaseContactsListFragment() {
    /**
     * Set by populateContextMenu to the contact's preferred phone, or by onCreateContextMenu to a
     * large BG row's first number. It keeps the value from the last menu built until another menu
     * overwrites it.
     */
    private var phoneNumber: String? = null
    /**
     * Type label that goes with phoneNumber; when null, the call title falls back to the "no type"
     * string.
     */
    private var phoneType: String? = null
    /**
     * Picked from the same phone rows as phoneNumber but with ContactDataComparator.altPriority,
     * so it can differ from the call number.
     */
    private var smsNumber: String? = null
    private var emailAddress: String? = null
    /**
     * Read from the account's mailbox values under "number" in onServiceConnected and stays null
     * until then. The delete action unwraps it with !!, so the service must be connected first.
     */
    private var contactNumber: String? = null
    private var emailHelper: EmailIntentHelper? = null
    private var smsHelper: SmsHelper? = null
    private var callHelper: CallHelper? = null
    /**
     * Exists only between onServiceConnected and onServiceDisconnected. Every caller null-checks
     * it and treats null as meetings being unavailable.
     */
    private var meetingHelper: MeetingInviteHelper? = null
    private var messageHelper: Toaster? = null
    /**
     * Comes from the service binder and is handed to the delete-contact dialog.
     */
    private var voicemailHelper: VoicemailHelper? = null
    private var groupContactActions: GroupContactActions? = null

    // This flag indicates that we shouldn't navigate to the next Activity.
    private var suppressNextNavigation = false
    /**
     * Registered in onServiceConnected. It is unregistered and nulled both on disconnect and in
     * onDestroy, and nulling it makes the second unregister a no-op through the safe call.
     */
    private var displayOptionsReceiver: DisplayOptionsReceiver? = null

    /**
     * Resolved lazily by Koin on first access, which is the first time a contact's context menu is
     * populated.
     */
    private val contactDataParser by inject<ContactDataParser>()

    /**
     * Its SMS-integration and IM flags decide whether SMS is offered directly or through the chat
     * item.
     */
    private val favouritesHelper by inject<ImHelper>()

    /**
     * Starts empty so onDestroy can dispose it even if onActivityCreated never subscribed.
     */
    private var disposable: Disposable = Disposables.empty()

    /**
     * True only when the account and its mailbox values exist and the boolean stored under this
     * key is true. A missing account or missing values gives false, and false is also passed as
     * the default.
     */
    override val isSearchEnabled: Boolean
        get() = account?.mailboxValues?.let {
            ContactValuesReader.getBoolean(it, "only_show_contacts_with_numbers", false)
        } ?: false

    /**
     * Makes one data query, takes three preferred picks from it, and stores them in fields before
     * adjusting the menu. Each pick is indexed with 0 as the type label and 1 as the value. A
     * ContactNotFoundException from the query is left to onCreateContextMenu, which clears the
     * menu.
     */
    @Throws(ContactNotFoundException::class)
    private fun populateContextMenu(menu: ContextMenu, selectedLookupUri: Uri) {
        val rawContacts =
                syncManager.queryContactData(selectedLookupUri)
        // Find out some info about each entry we're adding to the menu so we have it
        // in case the user selects a relevant option.
        val (phoneData, smsData, emailData) = rawContacts.use {
            Triple(
                contactDataParser.getPreferredData(rawContacts, Phone.CONTENT_ITEM_TYPE, ContactDataComparator.phonePriority),
                contactDataParser.getPreferredData(rawContacts, Phone.CONTENT_ITEM_TYPE, ContactDataComparator.altPriority),
                contactDataParser.getPreferredData(rawContacts, Email.CONTENT_ITEM_TYPE, ContactDataComparator.otherPriority)
            )
        }
        // These fields are the only way onContextItemSelected learns which number or address the
        // user was shown.
        phoneType = phoneData[0]
        phoneNumber = phoneData[1]
        smsNumber = smsData[1]
        emailAddress = emailData[1]
        // Obtain the relevant menu items so we can configure their name and visibility
        val callMenuItem = menu.findItem(R.id.contacts_context_menu_call)
        val integratedChatMenuItem = menu.findItem(R.id.contacts_context_menu_integrated_chat)
        val smsMenuItem = menu.findItem(R.id.contacts_context_menu_sms)
        val emailMenuItem = menu.findItem(R.id.contacts_context_menu_email)
        val editMenuItem = menu.findItem(R.id.contacts_context_menu_edit_contact)
        val delMenuItem = menu.findItem(R.id.contacts_context_menu_delete_contact)
        val meetingMenuItem = menu.findItem(R.id.contacts_context_menu_meeting)
        val addToGroupContactMenuItem = menu.findItem(R.id.contacts_context_menu_add_to_group_contact)

        // For example, phoneType "Mobile" formats contacts_call_phone with "Mobile"; a null type
        // uses the untyped title.
        phoneNumber?.let {
            PrivacyHasher.hashWithSalt(it)
            if (phoneType != null) {
                callMenuItem.title = getString(R.string.contacts_call_phone, phoneType)
            } else {
                callMenuItem.title = getString(R.string.contacts_call_phone_no_type)
            }
        }
        // Hidden when the feature gate disallows calling or no phone was found. This is why the
        // call handler can unwrap phoneNumber with !!.
        callMenuItem.isVisible = get<CosFeatureGate>().isCallingAvailable && phoneNumber != null

        // SMS is offered only when a phone exists and SMS is not integrated into chat. When it is
        // integrated, messaging goes through the chat item set below.
        phoneNumber?.let {
            if (!favouritesHelper.isSmsIntegrated()) {
                smsMenuItem.title = if (smsData[0] != null) getString(R.string.contacts_sms_phone, smsData[0])
                    else getString(R.string.contacts_sms_phone_no_type)
                smsMenuItem.isVisible = smsHelper!!.isSmsAvailable()
            } else {
                smsMenuItem.isVisible = false
            }
        } ?: run { smsMenuItem.isVisible = false }

        // Only whether the lookup throws matters here: any return counts as reachable, and a
        // ProcessingException counts as not reachable.
        val contactIsReachable = try {
            get<RawContactResolver>().getChatContactRawId(selectedLookupUri, contactNumber)
            true
        } catch (l: ProcessingException) {
            false
        }

        // Shown either when SMS is integrated and a phone exists, or when the chat lookup
        // succeeded and IM is enabled. For example, with integration off, IM on and a successful
        // lookup, the item is visible.
        integratedChatMenuItem.isVisible =
                (favouritesHelper.isSmsIntegrated() && phoneNumber != null) ||
                    (contactIsReachable && favouritesHelper.isImEnabled())
        // Email needs both an address and at least one installed client that can handle the email
        // intent; otherwise the item is hidden.
        emailAddress?.let {
            val pm = parentActivity.packageManager
            val emailClients = EmailIntentHelper.queryEmailClients(pm)
            if (!emailClients.isEmpty()) {
                PrivacyHasher.hashWithSalt(it)
                if (emailData[0] != null) {
                    emailMenuItem.title = getString(R.string.contacts_email, emailData[0])
                } else {
                    emailMenuItem.title = getString(R.string.contacts_email_no_type)
                }
                emailMenuItem.isVisible = true
            } else {
                emailMenuItem.isVisible = false
            }
        } ?: run { emailMenuItem.isVisible = false }
        // For a device contact, Edit and Delete depend on the account. Otherwise Edit is
        // only offered for a synced contact and Delete is never offered.
        var isDevice = false
        var isSynced = false
        try {
            val resolver = get<RawContactResolver>()
            val contactId = resolver.contactUtils.getContactId(selectedLookupUri)

            // A contact with a raw contact is treated as a device contact; any other contact
            // counts as synced.
            when {
                resolver.hasRawContactForContact(contactId) -> isDevice = true
                else -> isSynced = true
            }
        } catch (e: ContactNotFoundException) {
            logger.errorWithStack("contact does not exist", e)
        }
        // Decides Edit visibility. A device contact asks accountService.isCallable with true as
        // its last argument, and any other contact uses isSynced.
        val addMenuItem: Boolean = if (isDevice) {
            accountService.isCallable(selectedLookupUri, account, true)
        } else {
            isSynced
        }
        editMenuItem.isVisible = addMenuItem
        // Delete is offered only for device contacts, based on accountService.isOutgoingBlocked
        // for this account.
        delMenuItem.isVisible = if (isDevice) {
            accountService.isOutgoingBlocked(selectedLookupUri, account)
        } else {
            false
        }
        meetingMenuItem.isVisible = meetingHelper?.isMeetingAvailable() ?: false

        // Always hidden in this fragment, whatever IM addresses the contact has.
        addToGroupContactMenuItem.isVisible = false
    }

    /**
     * Does nothing unless the stored ContactDeleted flag is set. It shows the notice with the
     * feature gate's maxConcurrentCalls as the count, then clears the flag on both the dialog and
     * toast paths, so the notice appears once for each time the flag is set.
     */
    private fun showContactDeletedDialog() {
        if (AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ContactDeleted", false)) {
            val fragmentManager = requireFragmentManager()
            val transaction = fragmentManager.beginTransaction()
            // The dialog is shown through this transaction, so it goes on the back stack.
            transaction.addToBackStack(null)

            val maxNumContacts = get<CosFeatureGate>().maxConcurrentCalls

            val fragment = SilentContactDeletionDialog()
            fragment.arguments = Bundle().apply { putInt(SilentContactDeletionDialog.MAX_NUM_CONTACTS_ARG, maxNumContacts) }
            // Links the dialog to this fragment as its target, with request code 0.
            fragment.setTargetFragment(this, 0)

            // If show throws, a toast carries the text instead. message is only assigned in
            // onCreateDialog, so when that has not run the same string is formatted here.
            try {
                fragment.show(transaction, "SilentContactDeletionDialog")
            } catch (e: Exception) {
                // Fall back to a toast with the dialog's message.
                logger.warn("Got exception " + e + " trying to show dialog")
                val toaster = Toaster(requireActivity())
                toaster.showToast(fragment.message ?: getString(
                        R.string.contacts_deleted_excess,
                        getString(R.string.BRAND_NAME),
                        maxNumContacts
                ))
            }

            // Runs after either the dialog or the toast, so later calls skip the notice.
            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ContactDeleted", false)
        }
    }

    /**
     * Lets the base class refresh first, then checks for a pending deletion notice.
     */
    override fun onContactsUpdated() {
        logger.info("onContactsUpdated")
        super.onContactsUpdated()
        showContactDeletedDialog()
    }

    /**
     * Helpers need the parent activity, so they are built here rather than in onCreate.
     * contactsAdapter must already exist for the subscription.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        emailHelper = EmailIntentHelper(parentActivity)
        callHelper = get<CallHelper> { parametersOf(parentActivity) }
        smsHelper = get<SmsHelper> { parametersOf(parentActivity) }
        messageHelper = Toaster(parentActivity)
        groupContactActions = GroupContactActions(parentActivity)
        // hide() exposes the subject only as an Observable. The debounce keeps just the last click
        // inside each 300 ms window, and observeOn brings it back to the main thread because
        // debounce emits on RxJava's computation scheduler.
        disposable = contactsAdapter!!.favouritesAdapter.onItemClickSubject.hide()
                .debounce(DEBOUNCE_WINDOW_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val groupContactId = it.groupId
                    val lookupKey = it.lookupUri
                    // Group favourites open the group view; any other favourite parses its stored
                    // lookupUri string and views the contact.
                    if (it.isGroupContact) {
                        groupContactActions!!.viewGroupContact(groupContactId, false)
                    } else {
                        accountService.viewContact(activity, Uri.parse(lookupKey))
                    }
                }
    }

    /**
     * Finds the row again from menuInfo and acts on the fields populateContextMenu stored. Once
     * past the visibility check it returns true for every item, including ids it does not handle.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Only the visible instance of this fragment responds to a context menu event.
        if (!userVisibleHint) {
            return false
        }

        var contactData: ContactsListData?
        val itemId = item.itemId
        val menuInfo = item.menuInfo
        // Main-list rows carry AdapterContextMenuInfo and favourites carry
        // RecyclerContextMenuInfo. Any other menuInfo type fails the cast.
        if (menuInfo is AdapterView.AdapterContextMenuInfo) {
            contactData = contactsAdapter!!.getItem(menuInfo.position) as ContactsListData
        } else {
            contactData = contactsAdapter!!.favouritesAdapter
                    .getData((menuInfo as ContextMenuRecyclerView.RecyclerContextMenuInfo).position)
        }
        contactData?.also { data ->
            when (data.contactKind) {
                ContactsListData.ContactKind.CONTACT -> {
                    // Same choice as in onCreateContextMenu: the main list builds the uri from the
                    // adapter position, while favourites keep a full lookup uri string in
                    // lookupKey.
                    val selectedLookupUri =
                            if (menuInfo is AdapterView.AdapterContextMenuInfo) {
                                getContactUri(menuInfo.position)
                            } else {
                                Uri.parse(data.lookupKey)
                            }
                    val contactId = data.id
                    val name = data.displayName
                    when (itemId) {
                        R.id.contacts_context_menu_view_contact -> {
                            logger.logUser("Clicked 'View contact'")
                            accountService.viewContact(activity, selectedLookupUri)
                        }
                        R.id.contacts_context_menu_call -> {
                            logger.logUser("Clicked 'Call'")
                            // The label is the bare name when phoneType is null or empty, and
                            // otherwise contacts_type formatted with the name and the type.
                            callHelper!!.makeCall(phoneNumber!!, if (phoneType.isNullOrEmpty()) name else getString(R.string.contacts_type, name, phoneType), selectedLookupUri, Tab.CONTACTS.name, true)
                            get<AnalyticsTracker>().sendEvent("Contact call")
                        }

                        R.id.contacts_context_menu_edit_contact -> {
                            logger.logUser("Clicked 'Edit contact'")
                            accountService.editContact(activity, selectedLookupUri)
                        }

                        R.id.contacts_context_menu_meeting -> {
                            logger.logUser("Clicked 'Invite to Meeting'")
                            // After the service disconnects, meetingHelper is null and this item
                            // does nothing.
                            if (meetingHelper != null) {
                                meetingHelper!!.inviteParticipant(
                                    name,
                                    contactNameFormatter.value.format(contactId),
                                    "Contact"
                                )
                            }
                        }
                        R.id.contacts_context_menu_sms -> {
                            logger.logUser("Clicked 'SMS'")
                            // The item is visible only when a phone exists, but the number sent is
                            // the altPriority pick stored in smsNumber.
                            smsHelper!!.sendSms(contactId, smsNumber!!)
                        }
                        R.id.contacts_context_menu_email -> {
                            logger.logUser("Clicked 'Email'")
                            emailHelper!!.sendEmail(emailAddress!!)
                        }
                        R.id.contacts_context_menu_integrated_chat -> {
                            logger.logUser("Clicked 'Reply with Chat'")
                            ChatLauncher.openContactChat(requireActivity(), contactId, null)
                        }
                        R.id.contacts_context_menu_add_to_group_contact -> {
                            logger.logUser("Clicked 'Add IM Contact to Group Contact'")
                            // Uses the first IM address, so the contact needs at least one.
                            val uri = contactRepository.getImAddresses(selectedLookupUri)[0]
                            groupContactActions!!.addToGroupContact(ImRecipient.fromJid(name, uri))
                        }
                        R.id.contacts_context_menu_delete_contact -> {
                            val permission = ContactPermission.DELETE
                            // Monkey test runs may only delete contacts if explicitly allowed.
                            val blockedForMonkey = ActivityManager.isUserAMonkey() &&
                                    !AccountTypes.getSharedPreferences().getBoolean("Banana-" + permission.name, false)
                            // When deletion is allowed, the dialog gets the lookup uri and the
                            // mailbox number as its arguments.
                            if (!blockedForMonkey) {
                                logger.logUser("Clicked 'Delete contact'")
                                val mailboxNumber = contactNumber!!
                                val dialog = DeleteContactDialogFragment(voicemailHelper)
                                // Sized for exactly the two arguments the dialog reads.
                                dialog.arguments = Bundle(2).apply {
                                    putParcelable("uri", selectedLookupUri)
                                    putString("mailboxNumber", mailboxNumber)
                                }
                                dialog.show(requireFragmentManager(), "DeleteContactDialog")
                            }
                        }
                    }
                }
                // Group rows use the row id as the group contact id for every action.
                ContactsListData.ContactKind.GROUP_CONTACT -> {
                    val groupContactId = data.id
                    when (itemId) {
                        R.id.group_contact_context_menu_view -> {
                            logger.logUser("Clicked 'View Group Contact'")
                            groupContactActions!!.viewGroupContact(groupContactId, false)
                        }
                        R.id.group_contact_context_menu_edit -> {
                            logger.logUser("Clicked 'Edit Group Contact'")
                            groupContactActions!!.editGroupContact(groupContactId, null)
                        }
                        R.id.group_contact_context_menu_delete -> {
                            logger.logUser("Clicked 'Delete Group Contact'")
                            groupContactActions!!.deleteGroupContact(fragmentManager, groupContactId, null)
                        }
                        R.id.group_contact_context_menu_start_group_chat -> {
                            logger.logUser("Clicked 'Start Group Chat with Group Contact'")
                            groupContactActions!!.startChat(requireActivity(), groupContactId)
                        }
                        R.id.group_contact_context_menu_start_meeting -> {
                            logger.logUser("Clicked 'Start Meeting with Group Contact'")
                            meetingHelper?.inviteGroupContact(groupContactId)
                        }
                    }
                }
                // These handlers use phoneNumber as set by onCreateContextMenu for this row, which
                // is the row's first number.
                ContactsListData.ContactKind.LARGE_BG_CONTACT -> {
                    val name = data.displayName
                    when (itemId) {
                        R.id.large_bg_contact_context_menu_add_contact -> {
                            logger.logUser("Clicked 'Add large BG contact'")
                            // Passes -1 and the row's name along with the number, so a new contact
                            // is prefilled.
                            accountService.createContact(activity, phoneNumber, -1, name)
                        }
                        R.id.large_bg_contact_context_menu_call -> {
                            logger.logUser("Clicked 'Call large BG contact'")
                            callHelper!!.makeCall(phoneNumber!!, null, null, Tab.CONTACTS.name, true)
                            get<AnalyticsTracker>().sendEvent("Contact call")
                        }
                        R.id.large_bg_contact_context_menu_sms -> {
                            logger.logUser("Clicked 'SMS large BG contact'")
                            // Passes 0 as the contact id because a large BG row has no stored
                            // contact.
                            smsHelper!!.sendSms(0, phoneNumber!!)
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Consumes the event even when no branch matched.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Favourites must be enabled before the list is built.
        setShowFavourites(true)
        // This is how we define for the action bar what options (i.e. what menu) we are using.
        setHasOptionsMenu(true)
    }

    /**
     * FAVOURITES rows get no menu. Other kinds get the display name as header and a menu chosen by
     * kind. A null or unknown menuInfo leaves the menu empty.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View,
                            menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        var contactData: ContactsListData? = null
        if (menuInfo is AdapterView.AdapterContextMenuInfo) {
            contactData = contactsAdapter!!.getItem(menuInfo.position) as ContactsListData
        } else if (menuInfo is ContextMenuRecyclerView.RecyclerContextMenuInfo) {
            contactData = contactsAdapter!!.favouritesAdapter
                    .getData(menuInfo.position)
        }
        contactData?.also { data ->
            if (data.contactKind != ContactsListData.ContactKind.FAVOURITES) {
                val inflater = parentActivity.menuInflater
                val name = data.displayName
                menu.setHeaderTitle(name)
                when (data.contactKind) {
                    ContactsListData.ContactKind.CONTACT -> {
                        logger.logUser("Show context menu for contact " + PrivacyHasher.hashWithSalt(name))

                        // Built from id and lookupKey for main-list rows; favourites already keep
                        // a full uri string in lookupKey.
                        val uri =
                                if (menuInfo is AdapterView.AdapterContextMenuInfo) {
                                    ContactsContract.Contacts.getLookupUri(data.id,
                                                                            data.lookupKey)
                                } else {
                                    Uri.parse(data.lookupKey)
                                }
                        inflater.inflate(R.menu.contact_list_context_menu, menu)
                        try {
                            populateContextMenu(menu, uri)
                        } catch (e: ContactNotFoundException) {
                            logger.error("Failed to populate context menu items $e")
                            reloadContactData(fullReload = true, restartLoader = false, reason = "Failed to populate context menu items")
                            menu.clear()
                            suppressNextNavigation = true // suppress the tap on the context menu.
                            messageHelper!!.showToastById(R.string.contact_not_found)
                        }
                    }
                    ContactsListData.ContactKind.GROUP_CONTACT -> {
                        logger.logUser("Show context menu for group contact $name")
                        inflater.inflate(R.menu.contact_list_group_context_menu, menu)
                        // If no group is found, a placeholder with 0 members is used, which hides
                        // both the chat and meeting items below.
                        val contacts = GroupContactManager.getGroupContact(activity, data.id) ?: GroupContact(data.id, name, 0)
                        val startGroupChatItem = menu.findItem(R.id.group_contact_context_menu_start_group_chat)
                        startGroupChatItem.setVisible(contacts.memberCount != 0)
                        val inviteToMeetingItem = menu.findItem(R.id.group_contact_context_menu_start_meeting)
                        // The meeting item needs members and a connected service whose helper
                        // reports meetings available.
                        val inviteToMeetingAvailable = contacts.memberCount != 0 &&
                            (meetingHelper?.isMeetingAvailable() ?: false)

                        inviteToMeetingItem.setVisible(inviteToMeetingAvailable)
                    }
                    ContactsListData.ContactKind.LARGE_BG_CONTACT -> {
                        logger.logUser("Show context menu for large BG contact $name")
                        inflater.inflate(R.menu.contact_list_large_bg_context_menu, menu)
                        val smsItem = menu.findItem(R.id.large_bg_contact_context_menu_sms)
                        // smsHelper must exist, so this requires onActivityCreated to have run.
                        smsItem.isVisible = smsHelper!!.isSmsAvailable()
                        // Stored for the large BG handlers, so the row must have at least one
                        // number.
                        phoneNumber = data.phoneNumbers[0]
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the options menu from XML
        inflater.inflate(R.menu.contact_list_menu, menu)

        // Show the search icon on the contacts screen
        val searchIcon = menu.findItem(R.id.searchIcon)
        // The safe call tolerates a menu without a search item.
        searchIcon?.isVisible = true

        // Hide Add Group Contact icon.
        val addGroupContactIcon = menu.findItem(R.id.contact_list_add_group_contact)
        // Hidden, so the add-group action is not offered from this menu.
        addGroupContactIcon.isVisible = false
    }

    /**
     * The receiver is unregistered and the click subscription disposed before the base class tears
     * down.
     */
    override fun onDestroy() {
        displayOptionsReceiver?.unregister()
        displayOptionsReceiver = null
        disposable.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {

    }

    /**
     * Handled ids return true; anything else goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.contact_list_new_contact -> {
                logger.logUser("Selected new contact from menu")
                accountService.createContact(activity, null, -1, null)
                return true
            }
            R.id.contact_list_add_group_contact -> {
                logger.logUser("Selected Add Group Contact from menu")
                groupContactActions!!.createGroupContact(null, null)
                return true
            }
            R.id.contact_settings -> {
                logger.logUser("Selected Contacts To Display from menu")
                startActivity(Intent(parentActivity, ContactsSettingsActivity::class.java))
                return true
            }
        }

        // Passes unhandled items to the base class.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // The notice is only checked once an account is known; before that, onServiceConnected
        // performs the check.
        if (account != null) {
            logger.info("onResume")
            showContactDeletedDialog()
        }
        super.onResume()
    }

    /**
     * Assumes the binder implements ServiceBinderInterface and that account is set. It then
     * creates the service-bound helpers, reads the mailbox number and registers the receiver.
     * Finally it checks for the deletion notice and invalidates the options menu so it is rebuilt.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)

        val binder = service as ServiceBinderInterface
        meetingHelper = MeetingInviteHelper(parentActivity, binder)
        voicemailHelper = binder.getVoicemailHelper()

        // contactNumber keeps its previous value when the account has no mailbox values.
        account!!.mailboxValues?.let {
            contactNumber = it.getAsString("number")
        }

        displayOptionsReceiver = DisplayOptionsReceiver()
        displayOptionsReceiver!!.register()
        showContactDeletedDialog()
        parentActivity.invalidateOptionsMenu()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Meeting items are hidden or ignored until the next connection. voicemailHelper and
        // contactNumber keep their values.
        meetingHelper = null
        displayOptionsReceiver?.unregister()
        displayOptionsReceiver = null
        super.onServiceDisconnected(name)
    }

    override val isSelectionEnabled: Boolean
        get() = true

    override val isPresenceEnabled: Boolean
        get() = true

    /**
     * A failed context menu sets the flag, which swallows exactly one navigation; the flag is then
     * reset.
     */
    override fun onContactLookupSelected(lookupUri: Uri) {
        if (suppressNextNavigation) {
            suppressNextNavigation = false
        } else {
            accountService.viewContact(activity, lookupUri)
        }
    }

    override fun onContactClicked(view: View?, contactsListData: ContactsListData) {
        // This opens a context menu
        requireActivity().openContextMenu(view)
    }

    override fun onGroupContactClicked(groupContactId: Long) {
        // groupContactActions is created in onActivityCreated, so this needs the activity to
        // exist.
        groupContactActions!!.viewGroupContact(groupContactId, false)
    }

    override fun supportsContextMenu(): Boolean {
        return true
    }

    /**
     * Inner class, so onReceive can call the fragment's reloadContactData.
     */
    private inner class DisplayOptionsReceiver : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CONTACTS_DISPLAY_OPTIONS_CHANGED") {
        override fun onReceive(context: Context, intent: Intent) {
            // Each display-options broadcast triggers a full reload without restarting the loader.
            logger.info("Received contacts display options changed broadcast")

            // The data is reloaded after a display option change. All phone contact
            // data is reread in full (fullReload), and the loader is not restarted.
            reloadContactData(fullReload = true, restartLoader = false,
                    reason = "Received contacts display options changed broadcast")
        }
    }

    /**
     * Dialog which tells the user that contacts over the maximum number have been deleted.
     */
    class SilentContactDeletionDialog : BaseDialogFragment() {
        /**
         * Assigned only when the dialog is built, so the fragment's toast fallback can reuse the
         * text.
         */
        var message: String? = null
            private set

        /**
         * Dismisses the dialog when it is cancelled with Back.
         */
        override fun onCancel(dialog: DialogInterface) {
            logger.logUser("Clicked 'Back' to dismiss contact deletion dialog")
            dialog.dismiss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            // Falls back to 1000 when the argument is missing, although the fragment always
            // supplies it.
            val maxNumContacts = requireArguments().getInt(MAX_NUM_CONTACTS_ARG, 1000)
            val builder = AlertDialog.Builder(requireActivity())
            builder.setIcon(R.drawable.alert_dialog_icon)
            builder.setTitle(R.string.contacts_deleted_excess_title)
            // Saved in message as well as shown, so the same text is available outside the dialog.
            message = getString(
                    R.string.contacts_deleted_excess,
                    getString(R.string.BRAND_NAME),
                    maxNumContacts
            )
            builder.setMessage(message)
            // Uses a stateless shared listener that only logs and dismisses.
            builder.setPositiveButton(R.string.global_OK, OkClickListener)
            return builder.create()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onViewDestroyed() {

        }

        /**
         * Holds no state, so one instance serves every dialog.
         */
        private object OkClickListener : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                logger.logUser("Dismissing contact deletion dialog via OK button")
                dialog.dismiss()
            }
        }

        companion object {
            /**
             * Argument key shared by the fragment, which writes it, and onCreateDialog, which
             * reads it.
             */
            const val MAX_NUM_CONTACTS_ARG = "maxNumContacts"
        }
    }

    companion object {
        private val logger = TaggedLogger(ContactsListFragment::class.java)

        /**
         * Width of the debounce window for favourite clicks in onActivityCreated; taps closer
         * together than this collapse into one.
         */
        private const val DEBOUNCE_WINDOW_MS = 300L
    }
}
