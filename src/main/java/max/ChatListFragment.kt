/*
 * Shows the user's chat conversations in a list backed by a cursor loader, with per-conversation
 * actions in a long-press context menu and a sign-out option in the options menu. onCreate builds
 * the adapter and registers a contacts-change receiver and a logout receiver. onActivityCreated
 * starts loader 0, and onLoadFinished swaps each result into the adapter. Contact updates restart
 * the loader, but while a load is running they only set a pending flag that onLoadFinished
 * consumes, so a burst of updates becomes one reload. onCreateContextMenu picks the visible items
 * from the pressed row and records contactName, which onContextItemSelected later reads for add
 * participants.
 */
package max

import android.app.ActivityManager
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.global.frontend.SplashScreenActivity
import com.cysadex.im.IMProvider
import com.cysadex.im.frontend.IMAddParticipantsActivity
import com.cysadex.im.frontend.IMViewParticipantsActivity

import java.util.Arrays

class ChatListFragment :
    BaseListFragment(),
    LoaderManager.LoaderCallbacks<Cursor>,
    SetSubjectDialogFragment.SubjectChangeListener,
    ChatsLifecycleListener,
    KoinComponent {
    /**
     * Built in onCreate and handed to the list; every row lookup in this class casts its item to
     * ChatsCursor.
     */
    private lateinit var adapter: ChatListAdapter
    internal lateinit var contactsChangeReceiver: ContactsChangeReceiver
    internal lateinit var imLogoutReceiver: ImLogoutReceiver
    /**
     * Holds at most one running export; a new export cancels the old one first, and onDestroy
     * cancels whatever is left.
     */
    internal var exportTask: ExportHistoryTask? = null

    private val conversationSource by inject<ContactRepository>()

    private val chatManager by inject<ImHelper>()

    /**
     * Becomes true only after initLoader in onActivityCreated; refreshConversations ignores
     * updates until then, and they are dropped rather than queued.
     */
    internal var listReady: Boolean = false
    /**
     * Filled by onCreateContextMenu with the first IM address of the row's local contact, or reset
     * to null, and then read when add participants is chosen.
     */
    private var contactName: String? = null
    /**
     * True from onCreateLoader until onLoadFinished or onLoaderReset, so contact updates that
     * arrive mid-load are deferred.
     */
    private var isLoading = false
    /**
     * Set when an update arrives during a load; onLoadFinished clears it and restarts once, so
     * three updates during one load cause a single extra reload.
     */
    private var reloadPending = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Removes the separators between rows.
        listView.divider = null

        // Loader id 0 is the only loader; refreshConversations restarts the same id, and each
        // start runs onCreateLoader again.
        LoaderManager.getInstance(this).initLoader(0, null, this)
        listReady = true
    }

    /**
     * Called through the contacts-change receiver. It either restarts the loader now or, if a load
     * is in flight, marks a reload to run when that load finishes.
     */
    override fun onContactsUpdated() {
        LOG.debug("onContactsUpdate")
        if (isLoading) {
            LOG.debug("onContactsUpdate: Already refreshing chats - refresh after current load done")
            reloadPending = true
        } else {
            LOG.debug("onContactsUpdate: Not currently refreshing chats - refresh chats immediately")
            refreshConversations()
        }
    }

    /**
     * Context-item callbacks reach every fragment until one returns true, so a hidden fragment
     * returns false and lets the visible one handle it. Each branch acts on the first conversation
     * id of the pressed row.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (!userVisibleHint) {
            return false
        }
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val cursor = adapter.getItem(info.position) as ChatsCursor
        val conversationInfo = cursor.getConversationIds()
        if (cursor.count < 1) {
            return super.onContextItemSelected(item)
        }

        when (item.itemId) {
            R.id.chats_context_add_participants -> {
                LOG.info("Add participants")
                val tempGroupConversationId = conversationInfo[0]
                // A chatroom id is used directly when group chat is on. Otherwise contactName from
                // onCreateContextMenu is used; that menu shows this item for a 1-1 row only when
                // an IM address was found, so contactName is set in that case.
                val conversationId = if (chatManager.isGroupChatEnabled() &&
                    GroupChatManager.isChatroomJid(tempGroupConversationId))
                    tempGroupConversationId
                else
                    contactName
                val intent = Intent(activity, IMAddParticipantsActivity::class.java)
                intent.putExtra("conversation id", conversationId)
                activity?.startActivity(intent)
            }
            R.id.chats_context_change_subject -> {
                LOG.info("Update subject")
                val conversationId = conversationInfo[0]
                // The current subject prefills the dialog; this fragment is passed as its
                // listener, so a confirmed subject comes back through onCreateGroupChat.
                val subject = GroupChatManager.getGroupChatSubject(activity, conversationId)
                val dialog = SetSubjectDialogFragment.newInstance(
                    this,
                    conversationId,
                    subject
                )
                dialog.show(activity?.supportFragmentManager!!, "set_conversation_subject")
            }

            R.id.chats_context_create_group_contact -> {
                LOG.info("Create group contact")
                val conversationId = conversationInfo[0]
                // Column 1 of the row is used as the key for looking up participant ids, and each
                // id becomes a recipient with a null name.
                val subject = cursor.getString(1)
                val messageStore = ChatMessageStore.getConversationRepository()
                val participants = ArrayList(messageStore.getParticipantJids(subject).map { ImRecipient.fromJid(null, it) })
                val participantName = GroupChatManager.getGroupChatSubject(activity, conversationId)
                val groupContactActions = GroupContactActions(activity)
                groupContactActions.createGroupContact(participantName, participants)
            }

            R.id.chats_context_delete -> {
                LOG.info("Delete conversation maybe")

                // Group rows get their own confirmation text; the other dialog arguments are the
                // same for both cases.
                val messageId: Int
                messageId = if (cursor.isGroupConversation()) {
                    R.string.im_confirm_delete_group_conversation_dialog_text
                } else {
                    R.string.im_confirm_delete_conversation_dialog_text
                }

                // The handler receives every conversation id of the row, not only the first, and
                // performs the delete when the dialog is confirmed.
                val clickHandler: DeleteConversationClickHandler = DeleteConversationClickHandler(
                    this,
                    conversationInfo
                )
                ConfirmDialogFragment.newInstanceFromResources(
                    this,
                    R.string.menu_delete_conversation,
                    messageId,
                    R.string.im_confirm_delete_conversation_dialog_yes_button_text,
                    clickHandler,
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskDeleteConversation")
                    .confirmIfNeeded()
            }

            R.id.chats_context_export_history -> {
                LOG.info("Export conversation")
                exportTask?.cancel()
                // The export runs as a coroutine in the task's own scope, so cancel() on the
                // stored task can stop it.
                exportTask = ExportHistoryTask(requireActivity(), conversationInfo)
                    .also { task ->
                        task.scope.launch { task.export() } }
            }

            R.id.chats_context_leave -> {
                LOG.info("Leave conversation maybe")
                val conversationId = conversationInfo[0]

                val clickHandler: LeaveConversationClickHandler = LeaveConversationClickHandler(
                    this,
                    conversationId)
                ConfirmDialogFragment.newInstanceFromResources(
                    this,
                    R.string.menu_leave_conversation,
                    R.string.im_confirm_leave_conversation_dialog_text,
                    R.string.im_confirm_leave_conversation_dialog_yes_button_text,
                    clickHandler,
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskLeaveConversation")
                    .confirmIfNeeded()
            }

            R.id.chats_context_mute_conversation -> {
                LOG.info("Mute conversation")
                val conversationId = conversationInfo[0]
                // Flag 1 mutes the conversation; the unmute branch passes 0.
                GroupChatManager.setGroupChatMuted(activity, conversationId, 1)
            }

            R.id.chats_context_save_contact -> {
                LOG.info("Save contact")
                val conversationId = cursor.getConversationIds()[0]
                get<ContactIntents>()
                    .createContact(requireActivity(), conversationId, -1, null)
            }

            R.id.chats_context_unmute_conversation -> {
                LOG.info("Unmute conversation")
                val conversationId = conversationInfo[0]
                GroupChatManager.setGroupChatMuted(activity, conversationId, 0)
            }

            R.id.chats_context_view_contact -> {
                LOG.info("View contact")
                val contactId = cursor.getContactId()
                // The SMS flag of the row is passed in the argument slot this variable is named
                // for.
                val mimeType = cursor.isSmsConversation()
                val isGroupContact = cursor.isGroupConversation()
                // A null or zero contact id means no local contact, and then nothing is opened.
                if (contactId != null && contactId.toLong() != 0L) {
                    ContactViewer.viewContact(
                        requireActivity(),
                        contactId,
                        null,
                        mimeType,
                        isGroupContact,
                        false)
                }
            }

            R.id.chats_context_view_participants -> {
                LOG.info("View participants")
                val conversationId = conversationInfo[0]
                val intent = Intent(activity, IMViewParticipantsActivity::class.java)
                intent.putExtra("conversation id", conversationId)
                activity?.startActivity(intent)
            }

            else -> return super.onContextItemSelected(item)
        }

        // Every handled branch consumes the event, including the view-contact case when no contact
        // was opened.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter shares the injected contact repository and chat helper with this fragment.
        adapter = ChatListAdapter(requireActivity(), conversationSource, chatManager)
        listAdapter = adapter

        setHasOptionsMenu(true)

        // The receiver calls back into onContactsUpdated through this fragment.
        contactsChangeReceiver = ContactsChangeReceiver(this, 5L).also { it.register() }

        // Both receivers are registered here and unregistered in onDestroy, so each is registered
        // exactly once per fragment instance.
        imLogoutReceiver = ImLogoutReceiver(requireActivity()).also { it.register() }

        LOG.info("View conversations")
        get<AnalyticsTracker>()
            .sendEvent("IM view conversations")
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)

        // Only long-presses on the list registered in onViewCreated build this menu; contactName
        // is reset so a previous row's value cannot carry over.
        if (v.id == android.R.id.list) {
            val inflater = requireActivity().menuInflater
            inflater.inflate(R.menu.chats_context_menu, menu)

            val info = menuInfo as AdapterView.AdapterContextMenuInfo
            val cursor = adapter.getItem(info.position) as ChatsCursor
            contactName = null

            val conversationInfo = cursor.getConversationIds()

            // Chatroom rows with group chat enabled take the group branch; every other row,
            // including group MMS, takes the contact branch.
            if (chatManager.isGroupChatEnabled() && GroupChatManager.isChatroomJid(conversationInfo[0])) {
                val conversationId = conversationInfo[0]
                val subject = GroupChatManager.getGroupChatSubject(
                    activity,
                    conversationId
                )
                menu.setHeaderTitle(subject)

                var menuItem = menu.findItem(R.id.chats_context_view_contact)
                menuItem.isVisible = false

                menuItem = menu.findItem(R.id.chats_context_save_contact)
                menuItem.isVisible = false

                // Column 11 holds the group membership status
                val membershipStatus = cursor
                        .getInt(11)
                // Membership statuses 0 and 1 both count as being in the chat; any other value
                // hides leave, change subject, add participants and both mute items.
                val userIsInChat = ((membershipStatus == 1)
                        || (membershipStatus == 0))

                menuItem = menu.findItem(R.id.chats_context_leave)
                menuItem.isVisible = userIsInChat

                menuItem = menu.findItem(R.id.chats_context_change_subject)
                menuItem.isVisible = userIsInChat

                menuItem = menu.findItem(R.id.chats_context_add_participants)
                menuItem.isVisible = userIsInChat

                menuItem = menu.findItem(R.id.chats_context_create_group_contact)
                menuItem.isVisible = false

                if (userIsInChat) {
                    // Column 10 holds the muted flag
                    val isMuted = (cursor.getInt(
                        10
                    )
                            != 0)

                    menuItem = menu.findItem(R.id.chats_context_mute_conversation)
                    menuItem.isVisible = !isMuted

                    menuItem = menu.findItem(R.id.chats_context_unmute_conversation)
                    menuItem.isVisible = isMuted
                } else {
                    menuItem = menu.findItem(R.id.chats_context_mute_conversation)
                    menuItem.isVisible = false

                    menuItem = menu.findItem(R.id.chats_context_unmute_conversation)
                    menuItem.isVisible = false
                }
                LOG.info("Show context menu for group chat: " +
                        conversationId + ",subject: " +
                        PrivacyHasher.hashWithSalt(subject))
            } else {
                val conversationId = conversationInfo[0]
                var participantName: String?
                var participants = cursor.getParticipants()
                val isGroupContact = cursor.isGroupContact()

                // Column 22 holds the conversation type
                val conversationType = ConversationType.values()[
                        cursor.getInt(22)]
                val isGroupMMS =
                    conversationType == ConversationType.ONE_TO_ONE_WITH_MULTIPLE_CONTACTS
                val contactId = cursor.getContactId()

                // A non-null, non-zero contact id marks a locally saved contact, and only then is
                // the contacts provider queried.
                val hasLocalContact = contactId != null && contactId.toLong() != 0L
                var hasDeviceContacts = false

                if (hasLocalContact) {
                    val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId!!)
                    try {
                        participantName = conversationSource.getDisplayName(contactUri)
                        val deviceContactIdArray = conversationSource.getImAddresses(contactUri)
                        if (!deviceContactIdArray.isEmpty()) {
                            hasDeviceContacts = true
                            // Only the first IM address is kept, and finding any address is what
                            // allows add participants below.
                            contactName = deviceContactIdArray[0]
                        }
                    } catch (e: ContactNotFoundException) {
                        LOG.error("Contact not found, finishing. Look-up key: " + contactUri)
                        // A missing contact leaves an empty header name instead of failing the
                        // menu.
                        participantName = ""
                    }
                } else {
                    // Without a local contact, a group MMS is named after its first participant
                    // and other rows get a name built from the conversation id and participants.
                    participantName = if (isGroupMMS)
                        participants!![0].displayName
                    else
                        ConversationUris.getDisplayName(conversationId, participants)
                }

                if (participants != null && participants.size > 1) {
                    LOG.debug("onPrepareContextMenuGeneral, group MMS")
                    // Joins the display names with commas, for example participants A, B and C
                    // give "A, B, C", which replaces the header name.
                    val participantList = participants
                            .fold("") { s, p ->
                                "${if (s.isNotEmpty()) "$s, " else ""}${p.displayName}" }
                    participantName = participantList
                    LOG.debug("contactName: $participantList")
                    menu.setHeaderTitle(participantList)
                    var menuItem = menu.findItem(R.id.chats_context_view_participants)
                    menuItem.isVisible = true
                } else {
                    menu.setHeaderTitle(participantName)
                    var menuItem = menu.findItem(R.id.chats_context_view_participants)
                    menuItem.isVisible = false
                }

                // Add participants needs group chat support, a local contact
                // and a known address for that contact
                val hideAddParticipants = !chatManager.isGroupChatEnabled() ||
                        isGroupContact ||
                        !hasLocalContact ||
                        !hasDeviceContacts
                var menuItem = menu.findItem(R.id.chats_context_add_participants)
                menuItem.isVisible = !hideAddParticipants

                menuItem = menu.findItem(R.id.chats_context_delete)
                menuItem.isVisible = !isGroupContact

                // Only display the save contact option for a 1-1
                // conversation with someone not in our contacts
                menuItem = menu.findItem(R.id.chats_context_save_contact)
                // For example, a 1-1 chat with an unsaved number shows save contact and hides view
                // contact; once the number is saved, the two swap.
                val showSaveContact = !isGroupContact &&
                        !hasLocalContact &&
                        !isGroupMMS &&
                        participants!!.size <= 1
                menuItem.isVisible = showSaveContact

                // Disable view contact if it is part of a group conversation
                menuItem = menu.findItem(R.id.chats_context_view_contact)
                menuItem.isVisible = hasLocalContact && !isGroupMMS

                // Hide inapplicable group menu options
                menuItem = menu.findItem(R.id.chats_context_leave)
                menuItem.isVisible = false
                menuItem = menu.findItem(R.id.chats_context_change_subject)
                menuItem.isVisible = false
                menuItem = menu.findItem(R.id.chats_context_mute_conversation)
                menuItem.isVisible = false
                menuItem = menu.findItem(R.id.chats_context_unmute_conversation)
                menuItem.isVisible = false
                menuItem = menu.findItem(R.id.chats_context_create_group_contact)
                menuItem.isVisible = false

                LOG.info("Show context menu for 1-1 chat, conversationId: " +
                        conversationId + ", " +
                        ", name: " + PrivacyHasher.hashWithSalt(participantName))
            }

            // Export is offered in both branches unless the row is a group contact.
            val menuItem = menu.findItem(R.id.chats_context_export_history)
            val isGroupContact = cursor.isGroupContact()
            menuItem.isVisible = !isGroupContact
        }
    }

    override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<Cursor> {
        LOG.debug("onCreateLoader $loaderId")
        isLoading = true
        // Keeps only rows with a date. The sort puts rows with null status_joined and
        // item_table_type 2 first (sort key 0), then newer dates first, then conversation ids
        // compared case-insensitively; so an older row of that kind still sorts above a newer row
        // of any other kind.
        return ConversationSummaryLoader(
            requireActivity(),
            IMProvider.CHAT_URI,
            ConversationColumns.PROJECTION,
            "date IS NOT NULL",
            null,
            "(CASE WHEN status_joined IS NULL AND item_table_type = 2 THEN 0 ELSE 1 END),date DESC, conversation_id COLLATE NOCASE")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chats_menu, menu)
        val menuItem = menu.findItem(R.id.chats_sign_out)
        if (menuItem != null) {
            menuItem.isVisible = true
            // The sign-out title comes from the string resources at run time, replacing whatever
            // the menu resource holds.
            menuItem.title = StringResources.getString(R.string.menu_sign_out_of_chat)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The result of the base call is discarded; the chat_list layout is what is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.chat_list, container, false)
    }

    override fun onDestroy() {
        imLogoutReceiver.unregister()
        contactsChangeReceiver.unregister()
        exportTask?.cancel()
        // Passing null removes every pending callback and message on the adapter's handler, so
        // none runs after the fragment is gone.
        adapter.handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onViewDetached() {
    }

    /**
     * Swapping the cursor clears isLoading first, so a pending reload started here is not deferred
     * again; the empty view is only updated while resumed, since onResume updates it anyway.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        LOG.debug("onLoadFinished " + loader.id + " size " + data?.count)
        isLoading = false
        adapter.swapCursor(data)
        if (isResumed) {
            updateEmptyView()
        }
        if (reloadPending) {
            reloadPending = false
            refreshConversations()
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        LOG.debug("onLoaderReset ${loader.id}")
        // Clearing the flag lets the next contacts update restart the loader at once.
        isLoading = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        var consumed = true
        when (item.itemId) {
            android.R.id.home -> {
                LOG.info("Home selected")
                val homeIntent: Intent = Intent(activity, SplashScreenActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(homeIntent)
            }

            R.id.chats_sign_out -> {
                val permission = ContactPermission.LOGOUT
                // Monkey test runs may only sign out when explicitly allowed
                var blocked = false
                // Under a monkey run, sign-out proceeds only if a shared preference, keyed by the
                // prefix and the permission's name, is true.
                if (ActivityManager.isUserAMonkey()) {
                    val key = "Banana-" + permission.name
                    if (!AccountTypes.getSharedPreferences().getBoolean(key, false)) {
                        blocked = true
                    }
                }
                if (!blocked) {
                    LOG.info("Sign out from IM")
                    get<AnalyticsTracker>()
                        .sendEvent("IM sign out")
                    // Sign-out is handed to the app service as an intent action, flagged as a user
                    // request; this fragment does not wait for the result.
                    val serviceIntent = Intent(activity, AppService::class.java)

                    serviceIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGOUT"
                    serviceIntent.putExtra("user signed out", true)
                    activity?.startService(serviceIntent)
                }
            }

            else -> consumed = super.onOptionsItemSelected(item)
        }
        return consumed
    }

    override fun onResume() {
        super.onResume()
        // The message store is told the list is visible each time the fragment resumes, and the
        // empty view is refreshed for the current adapter contents.
        ChatMessageStore.onChatListShown()
        updateEmptyView()
    }

    override fun onStart() {
        super.onStart()
        // Set here because the list view exists by onStart.
        listView.contentDescription = getString(R.string.chat_list_view_contdesc)
        updateEmptyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering the list makes long-presses call onCreateContextMenu with the list's id.
        registerForContextMenu(listView)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val cursor = adapter.getItem(position) as ChatsCursor
        // The conversation type is the enum entry whose position equals the value in column 22.
        val conversationType =
            ConversationType.values()[cursor.getInt(22)]
        val conversationInfo = cursor.getConversationIds()
        LOG.debug("Conversation Ids: ${Arrays.toString(conversationInfo)}")
        val conversationId = conversationInfo[0]
        // The contact id is looked up from the conversation id, not read from the row as in the
        // context menu.
        val contactId = ContactIdLookup.contactIdFor(conversationId)

        LOG.info(
            "Clicked to chat with conversationId: $conversationId, contactId: $contactId conversationType: $conversationType")

        // With no single contact for the address (0), the conversation opens by its id alone.
        ChatLauncher.openChat(
            requireActivity(),
            cursor.isSmsConversation(),
            if (contactId == 0L && conversationType == ConversationType.ONE_TO_ONE_WITH_CONTACT)
                ConversationType.ONE_TO_ONE_NO_CONTACT else conversationType,
            contactId,
            null,
            null,
            conversationId)
    }

    /**
     * Forwards a conversation id and subject to the chat helper, using the host activity.
     */
    override fun onCreateGroupChat(conversationId: String, subject: String) {
        chatManager.setSubject(requireActivity(), conversationId, subject)
    }

    private fun refreshConversations() {
        LOG.debug("Refresh list of IM conversations")
        // Without a ready list or an attached activity the request is dropped; otherwise
        // restartLoader runs onCreateLoader again, which sets isLoading.
        if (listReady && activity != null) {
            LoaderManager.getInstance(this).restartLoader(0, null, this)
        }
    }

    /**
     * The empty image and text are shown together when the adapter has no rows and hidden together
     * otherwise; missing views are skipped.
     */
    private fun updateEmptyView() {
        if (!adapter.isEmpty) {
            view?.findViewById<ImageView>(R.id.emptyMessageList)?.let { ViewHelper.setShown(it, false) }
            view?.findViewById<TextView>(R.id.emptyText)?.let { ViewHelper.setShown(it, false) }
        } else {
            view?.findViewById<ImageView>(R.id.emptyMessageList)?.let { ViewHelper.setShown(it, true) }
            view?.findViewById<TextView>(R.id.emptyText)?.let { ViewHelper.setShown(it, true) }
        }
    }

    companion object {
        private val LOG = TaggedLogger(ChatListFragment::class.java)
    }
}
