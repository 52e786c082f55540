/*
 * Shows the message log of one or more conversations as a list, with a toolbar for the contact
 * name and presence, option and context menus, and a sibling TextSender fragment for composing.
 * Data comes from two loaders: id 0 loads message rows for the joined conversation ids into
 * IMAdapter, and id 1 looks up the single remote JID as a contact. Both loaders start from
 * onServiceConnected only when arguments2 is set, so arguments2 must be assigned before the
 * service connects. Group and one-to-one chats take separate branches, chosen by
 * isGroupConversation. Resend, delete, leave and acknowledge are sent to AppService as intents.
 */
package com.cysadex.im.frontend

import org.koin.core.Koin

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ResultReceiver
import android.provider.ContactsContract
import android.text.format.DateUtils
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.im.IMProvider
import com.cysadex.im.frontend.textsender.TextSender
import kotlinx.coroutines.launch
import max.AnalyticsTracker
import max.ImSessionManager
import max.BaseListFragment
import max.CallHelper
import max.CallNumberListener
import max.JidCodecFactory
import max.ChatsLifecycleListener
import max.ChooseNumberDialogFragment
import max.ConfirmDialogFragment
import max.ContactInfo
import max.ContactIntents
import max.ContactLookupLoader
import max.ContactLookupResult
import max.ContactsChangeReceiver
import max.ConversationType
import max.ConversationUris
import max.ExportHistoryTask
import max.GroupChatListener
import max.GroupChatManager
import max.GroupContactActions
import max.GroupConversationObserver
import max.IMAdapter
import max.IMLoader
import max.ConversationRepository
import max.ImHelper
import max.ImRecipient
import max.LifecycleLoggingActivity
import max.ServiceBinderInterface
import max.AttachmentMediaType
import max.MeetingInviteHelper
import max.PresenceListener
import max.PresenceObserver
import max.PresenceState
import max.RecipientError
import max.ResultCode
import max.ContactsRepository
import max.PrivacyHasher
import max.SetSubjectDialogFragment
import max.StringResources
import max.TaggedLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Fragment that displays an IM chat log.
 */
class IMFragment : BaseListFragment(),
    SetSubjectDialogFragment.SubjectChangeListener,
    GroupChatListener, PresenceListener,
    ChatsLifecycleListener {

    /**
     * Hosting activity, captured in onCreate; being lateinit, any use before onCreate (a loader or
     * observer) throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Activity
    /**
     * Found in onActivityCreated through the fragment manager, so code that can run earlier, such
     * as updateSenderEnabledState, checks isInitialized before using it.
     */
    private lateinit var textSender: TextSender
    /**
     * Loader arguments: the cursor loader reads the "conversation ids" array and the contact
     * loader reads "remote jids". While this is null, no loader is started.
     */
    var arguments2: Bundle? = null

    /**
     * Read only by onPrepareOptionsMenu, where ONE_TO_ONE_WITH_MULTIPLE_CONTACTS hides both the
     * add-contact and the view-contact items.
     */
    var chatType: ConversationType? = null
    /**
     * Used for the call and contact menu items, the SMS add-contact number and the invalid-address
     * dialog. Exactly one entry enables the call item; null only logs a warning in
     * onPrepareOptionsMenu.
     */
    var remoteJids: Array<String>? = null
    /**
     * Copied from IMActivity in onCreate. Index 0 is the conversation used for group actions,
     * observer URIs and the group check, so the array must not be empty.
     */
    lateinit var conversationIds: Array<String>
    /**
     * Set to true in onCreate and never cleared here. It is one of the three inputs to the sending
     * state and also gates meetings and adding participants.
     */
    private var groupEnabled: Boolean = false
    /**
     * Gates both the presence lookup in refreshPresence and sending in updateSenderEnabledState.
     */
    var hasPresence: Boolean = false
    var hasChatAddress: Boolean = false
    /**
     * Address used as the presence lookup key and as the chat id for meeting invites.
     * refreshPresence does nothing while it is null.
     */
    var remoteAddress: String? = null
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Every meeting menu item
     * and action checks it first.
     */
    private var meetingService: MeetingInviteHelper? = null


    /**
     * Roster observer for one-to-one chats. It is registered in onResume and unregistered and
     * cleared in onPause, so one is never registered twice.
     */
    private var conversationObserver: ContentObserver? = null
    private var groupObserver: ContentObserver? = null
    /**
     * Recomputed on each cursor load. It controls list stacking, the export and delete items, and
     * whether participants can be added.
     */
    private var isSingleSms: Boolean = false
    private var toolbar: MaxToolbar? = null
    var contactName: TextView? = null
    private var presenceView: TextView? = null
    private var presenceIcon: ImageView? = null
    private var presenceContainer: LinearLayout? = null
    /**
     * Zero means no contact is known. A contact lookup result with a null id also stores zero,
     * which shows "add contact" instead of "view contact".
     */
    private var contactId: Long = 0
    /**
     * Cleared in onStart and set only when the contact loader returns a result while attached. It
     * gates the add-contact and view-contact items.
     */
    private var contactFound: Boolean = false

    /**
     * Callbacks for loader id 0, the message rows shown in the list.
     */
    private val cursorLoaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Every conversation id is joined into one path segment; for example ["a","b"] becomes
            // "a,b", appended to CONVERSATION_URI. Missing arguments throw here.
            val ids = args!!.getStringArray("conversation ids")!!
                    .joinToString(separator = ",")
            val uri = Uri.withAppendedPath(IMProvider.CONVERSATION_URI,
                    ids)
            LOG.info("onCreateLoader $id $uri")
            return IMLoader(context, uri, isGroupConversation)
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            val cursor = data
            if (cursor == null) {
                LOG.info("onLoadFinished with null cursor")
                return
            }

            LOG.info("onLoadFinished with " + loader.id +
                " size " + cursor.count)

            // Column 6 holds the message type
            isSingleSms = cursor.moveToFirst() && cursor.count == 1 &&
                    cursor.getInt(6) == 2

            // make sure the list view starts from the bottom up
            listView.setStackFromBottom(!isSingleSms)

            if (conversationManager.isSmsIntegrated()) {
                // Populate the recipient picker with the conversation of the last message
                val pos = cursor.position

                // On an empty cursor moveToLast fails and leaves the position at -1, which the
                // next check filters out.
                cursor.moveToLast()

                if (cursor.position != -1 && cursor.getInt(6) != 1) {
                    // Column 9 of the last row is its conversation id, which becomes the picker's
                    // recipient.
                    val conversationId = cursor.getString(9)
                    val sender = textSender

                    // The picker is only changed when integrated messaging is on, the conversation
                    // is not a chatroom, and the user has not locked the recipient.
                    if (sender.chatSettings.isIntegratedMessagingEnabled() &&
                            !GroupChatManager.isChatroomJid(conversationId) &&
                            !sender.lockRecipient) {
                        TextSender.logger.info("Set picker to: $conversationId")

                        // Phone-number conversations become phone recipients and all others become
                        // JID recipients, so the array always holds exactly one entry.
                        sender.recipients = arrayOf(
                                if (sender.imSystem.isPhoneNumberConversation(conversationId))
                                    ImRecipient.fromPhoneNumber(null, conversationId)
                                else
                                    ImRecipient.fromJid(null, conversationId)
                        )

                        // The text box is made focusable again once a recipient is known.
                        sender.textBox.isFocusableInTouchMode = true
                        sender.textBox.isFocusable = true

                        sender.recipientsEmpty = false

                        sender.pickerSelection = sender.recipients.firstOrNull()
                        // The chat state receives the same single recipient and conversation id as
                        // the picker, then the picker and hint redraw from these values.
                        sender.chatState.setRecipients(sender.recipients, conversationId)

                        sender.setIntegratedChatPicker()
                        sender.updateHint()
                    }
                }

                cursor.moveToPosition(pos)
            }

            // The adapter must exist (created in onAttach); swapping replaces the shown rows
            // without closing the old cursor through this call.
            adapter!!.swapCursor(cursor)

        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            LOG.info("onLoaderReset " + loader.id)
            // Clears the list when the loader's data is no longer valid, so the adapter never
            // holds a released cursor.
            adapter!!.swapCursor(null)
        }
    }

    /**
     * Callbacks for loader id 1, which resolves the contact behind the chat's first remote JID.
     */
    private val contactLoaderCallbacks = object : LoaderManager.LoaderCallbacks<ContactLookupResult> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ContactLookupResult> {
            LOG.info("onCreateLoader $id")
            val jids = args!!.getStringArray("remote jids")!!
            // Only the first JID is looked up; startContactDetailsLoader starts this loader only
            // when exactly one JID is present.
            return ContactLookupLoader(context, jids[0])
        }

        override fun onLoadFinished(loader: Loader<ContactLookupResult>, data: ContactLookupResult?) {
            val name = data
            LOG.info("onLoadFinished " + loader.id)
            val currActivity = activity
            // A null result or a detached fragment leaves the name, contactId and contactFound
            // unchanged.
            if (name == null) {
                LOG.warn("No contact result")
            } else if (currActivity == null) {
                LOG.warn("No longer attached to activity")
            } else {
                // The display name is logged only in hashed form, along with the contact id.
                LOG.info("onLoadFinished, dispName: ${PrivacyHasher.hashWithSalt(name.displayName)}" +
                            ", contactID:${name.contactId}")
                contactName!!.text = name.displayName
                setHasOptionsMenu(true)
                contactId = name.contactId ?: 0L
                contactFound = true
                // Invalidating the menu reruns onPrepareOptionsMenu, so the contact items reflect
                // the new contactFound and contactId. Presence is then refreshed for the same
                // chat.
                currActivity.invalidateOptionsMenu()
                refreshPresence()
            }
        }

        override fun onLoaderReset(loader: Loader<ContactLookupResult>) {
            LOG.info("onLoaderReset " + loader.id)
        }
    }

    /**
     * Injected through Koin on first access.
     */
    val conversationManager: ImHelper by inject()
    val presenceManager: ContactsRepository by inject()

    /**
     * Created in onAttach; the loader callbacks, context menus and onDestroy dereference it with
     * !!.
     */
    private var adapter: IMAdapter? = null

    /**
     * Created in onCreate by JidCodecFactory. It is used for recipient lookups, contact names and
     * the IM-enabled check.
     */
    lateinit var imSystem: ConversationRepository
    private lateinit var callHelper: CallHelper

    /**
     * The most recent export. A new export cancels it, and onDestroy cancels it as well.
     */
    private var exportTask: ExportHistoryTask? = null

    /**
     * Whether the current picker mode is IM.
     */
    private var imMode: Boolean = true

    /**
     * Created in onCreate with this fragment as its listener. Its disposable is disposed in
     * onDestroy.
     */
    private var contactWatcher: PresenceObserver? = null
    private lateinit var contactsChangeReceiver: ContactsChangeReceiver
    /**
     * Set once the contact loader is started and never cleared. onContactsUpdated only restarts
     * the loader when this is true.
     */
    private var contactDetailsLoaderStarted: Boolean = false

    fun updateSenderEnabledState() {
        if (::textSender.isInitialized) {
            // All three conditions must hold to send. For example, with groupEnabled and imMode
            // true but hasPresence false, sending is disabled.
            textSender.setSendingEnabled(groupEnabled && imMode && hasPresence)
        }
    }

    fun updateExportMenuItem(menu: Menu) {
        val exportItem = menu.findItem(R.id.chat_export_history)
        exportItem.setTitle(StringResources.getString(R.string.menu_export_chat_history))
        // The export item is hidden for a single-SMS log.
        exportItem.isVisible = !isSingleSms
    }

    /**
     * Looks up the current presence info and shows it.
     */
    fun refreshPresence() {
        // Returns early when detached, because the presence views belong to this fragment's
        // toolbar.
        if (activity == null) {
            LOG.warn("No fragment activity found")
            return
        }

        if (hasPresence && remoteAddress != null) {
            LOG.info("Looking up presence for address: $remoteAddress")
            // A null presence result leaves the previously shown status text and icon in place.
            val presenceInfo: PresenceState? = presenceManager.getPresence(remoteAddress!!)

            if (presenceInfo != null) {
                presenceView!!.text = presenceInfo.statusText
                presenceIcon!!.setImageResource(presenceInfo.iconResId)
            }
        }
    }

    /**
     * Called when contacts have been updated; restarts the contact details loader if it was started.
     */
    override fun onContactsUpdated() {
        LOG.info("Contacts updated - restart loader? added:" + isAdded + " removing:" + isRemoving
                + " contactDetailsLoaderInitialized: $contactDetailsLoaderStarted")
        // The loader is restarted only if it was started before and the fragment is still attached
        // and not being removed.
        if (contactDetailsLoaderStarted && isAdded && !isRemoving) {
            // restartLoader discards the previous contact result and looks the contact up again
            // with the same arguments.
            loaderManager.restartLoader(1, arguments2, contactLoaderCallbacks)
        }
    }

    /**
     * Called when presence information may have changed.
     */
    override fun onPresenceUpdated() {
        refreshPresence()
    }

    /**
     * Called when the picker mode changes between IM and non-IM.
     */
    override fun onPickerModeChanged(isIM: Boolean) {
        // Stores the new mode and immediately recomputes whether sending is allowed.
        imMode = isIM
        updateSenderEnabledState()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val listView = listView
        // In normal transcript mode the list scrolls to a new item only when the bottom is already
        // visible.
        listView.transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL

        listView.setStackFromBottom(true)

        // grab text sender reference; group conversations start with it disabled
        textSender = requireFragmentManager().findFragmentById(R.id.textChat) as TextSender
        if (isGroupConversation) {
            textSender.setSendingEnabled(false)
            presenceContainer!!.visibility = View.GONE
        }

        // "you left" title
        val leftConversationTitle = requireActivity().findViewById<TextView>(R.id.leftConversationText)

        // The composer is shown and the left-conversation text hidden, unless this is a group chat
        // the user is no longer in.
        if (!isGroupConversation || GroupChatManager.isInRoom(activity, conversationIds[0])) {
            leftConversationTitle.visibility = View.INVISIBLE
            textSender.requireView().visibility = View.VISIBLE
        } else {
            leftConversationTitle.visibility = View.VISIBLE
            textSender.requireView().visibility = View.INVISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any request returning RESULT_OK closes the screen, including both participant activities
        // started with codes 101 and 1001.
        if (resultCode == Activity.RESULT_OK) {
            // then we should close this conversation
            requireActivity().finish()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        LOG.logLifecycle("onAttach: " + activity)
        // The adapter is created here, before onCreate, so the list has an adapter before the
        // loaders deliver data.
        adapter = IMAdapter(activity)
        listAdapter = adapter
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {

        // Check the current fragment is visible - if not, the menu items don't apply.
        if (!userVisibleHint) {
            // Returning false lets other fragments handle the item when this one is not visible to
            // the user.
            return false
        }

        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        // The adapter returns its cursor already moved to the long-pressed row, so the columns
        // read below belong to that message.
        val cursor = adapter!!.getItem(info.position) as Cursor
        return when (item.itemId) {
            R.id.chat_context_forward -> {
                LOG.logUser("Forward message")
                // Column 1 holds the message text, which is passed to a new-message screen as
                // EXTRA_TEXT.
                val messageText = cursor.getString(1)
                val intent = Intent(activity, IMNewActivity::class.java)
                intent.putExtra(Intent.EXTRA_TEXT, messageText)
                requireActivity().startActivity(intent)
                true
            }
            R.id.chat_context_copy -> {
                val messageText = cursor.getString(1)
                val am = requireActivity().getSystemService(ClipboardManager::class.java)
                // Copies the message text to the clipboard as plain text with no label.
                am!!.setPrimaryClip(ClipData.newPlainText(null, messageText))
                LOG.logUser("Copy message")
                get<AnalyticsTracker>().sendEvent("IM copy message")
                true
            }
            R.id.chat_context_resend -> {
                LOG.logUser("Resend message")
                val messageId = cursor.getLong(0)
                val conversationIdForMessage = cursor.getString(9)
                val messageText = cursor.getString(1)

                var fileSize = 0L
                var mimeType = AttachmentMediaType.NONE

                // The message is queried again for its attachment. With no matching row, the size
                // stays 0 and the type stays NONE.
                val c = context.contentResolver.query(ConversationUris.buildUri(messageId),
                        arrayOf(
                                "_id",
                                "mime_type"
                        ), null, null, null)

                // use closes the query cursor even if reading it throws.
                c?.use {
                    if (it.moveToFirst()) {
                        val id = it.getLong(0)
                        fileSize = ImSessionManager.sizeOfAttachment(context,
                                ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI, id))
                        mimeType = AttachmentMediaType.fromMimeType(it.getString(1))
                    }
                }

                val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                        // The result code is taken as an index into ResultCode's declaration
                        // order; a code outside that range throws.
                        val resultCodeEnum = ResultCode.values()[resultCode]
                        if (!resultCodeEnum.isSuccess()) {
                            // The failure size is the text length plus the attachment bytes. For
                            // example, 5 characters plus 1000 bytes reports 1005, narrowed to Int.
                            val messageSize = messageText.length +
                                    fileSize
                            ConversationUris.showSendFailure(context,
                                    resultCodeEnum,
                                    messageSize.toInt(),
                                    null)
                        }
                    }
                }

                // The resend is done by AppService. The receiver reports the outcome on the main
                // looper, and only failures show a dialog.
                val resendIntent = Intent(activity, AppService::class.java)
                resendIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.RESEND_MESSAGE"
                resendIntent.putExtra("message id",
                        messageId)
                resendIntent.putExtra("conversation id",
                        conversationIdForMessage)
                resendIntent.putExtra("receiver",
                        resultReceiver)
                requireActivity().startService(resendIntent)

                true
            }
            R.id.chats_context_delete -> {
                val messageId = cursor.getLong(0)
                LOG.logUser("Delete message with ID $messageId")
                get<AnalyticsTracker>().sendEvent("IM delete message")

                var fileTransferId: Long = 0
                // The file-transfer id equals the message id only when the type column is 4;
                // otherwise it is sent as 0.
                if (cursor.getInt(6) == 4) {
                    fileTransferId = messageId
                }
                val intent = Intent(activity, AppService::class.java)
                intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.DELETE_MESSAGE"
                intent.putExtra("message id",
                        messageId)
                intent.putExtra("file transfer id",
                        fileTransferId)
                intent.putExtra("conversation id",
                        cursor.getString(9))
                requireActivity().startService(intent)
                true
            }
            else -> super.onContextItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragmentActivity = requireActivity()
        this.context = fragmentActivity
        // The host activity must be IMActivity, which supplies the conversation ids; any other
        // host throws here.
        val activity = fragmentActivity as IMActivity
        conversationIds = activity.conversationIds
        groupEnabled = true
        // Koin builds the call helper with the activity as its parameter.
        callHelper = get { parametersOf(context) }
        imSystem = JidCodecFactory.create()

        contactWatcher = PresenceObserver(context, this)

        // The receiver is registered here and unregistered in onDestroy, so the pair spans the
        // fragment's whole life.
        contactsChangeReceiver = ContactsChangeReceiver(this, 5L).apply {
            register()
        }

        // A retained instance survives configuration changes, so onCreate and onDestroy run once
        // per conversation rather than once per rotation.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View,
                                     menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val info = menuInfo as AdapterView.AdapterContextMenuInfo?
        val cursor = adapter!!.getItem(info!!.position) as Cursor

        // Messages whose type value is 3 get no context menu.
        if (cursor.getInt(6) == 3) {
            return // no menu for this message type
        }

        LOG.logUser("Show context menu for message")

        val timestamp = cursor.getLong(3)
        // The header shows the message timestamp from column 3, formatted with both date and time.
        menu.setHeaderTitle(DateUtils.formatDateTime(requireActivity(), timestamp, DateUtils.FORMAT_SHOW_TIME or
                DateUtils.FORMAT_SHOW_DATE))
        val inflater = requireActivity().menuInflater
        inflater.inflate(R.menu.chat_context_menu, menu)

        if (imSystem.isImEnabled()) {
            val forwardItem = menu.findItem(R.id.chat_context_forward)
            // Forward is only shown when IM is enabled.
            forwardItem?.isVisible = true
        }

        // Resend is only offered with SMS integration and when column 8 is non-zero.
        if (conversationManager.isSmsIntegrated() && cursor.getInt(8) != 0) {
            val resendItem = menu.findItem(R.id.chat_context_resend)
            resendItem?.isVisible = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Group chats inflate their own menu; onPrepareOptionsMenu then sets visibility per
        // branch.
        if (isGroupConversation) {
            inflater.inflate(R.menu.im_group_chat_menu, menu)
        } else {
            inflater.inflate(R.menu.chat_menu, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.im_log, null)
        toolbar = view.findViewById(R.id.chat_fragment_toolbar)
        presenceView = view.findViewById(R.id.toolbar_chat_presence_status)
        contactName = view.findViewById(R.id.toolbar_chat_contact_name)
        presenceIcon = view.findViewById(R.id.toolbar_chat_presence_icon)
        presenceContainer = view.findViewById(R.id.toolbar_presence_container)
        val activity = activity as AppCompatActivity
        // The fragment's toolbar becomes the activity's action bar with its title hidden, and back
        // navigation finishes the activity.
        activity.setSupportActionBar(toolbar)
        val actionBar = activity.supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
        toolbar!!.setBackNavigation()
        toolbar!!.setNavigationOnClickListener {
            requireActivity().finish()
        }
        return view
    }

    override fun onDestroy() {
        // The export is cancelled and the receiver and presence subscription released before the
        // adapter handler's pending work is dropped.
        exportTask?.cancel()
        contactsChangeReceiver.unregister()
        contactWatcher?.apply {
            disposable.dispose()
        }
        contactWatcher = null
        // Pending callbacks and messages on the adapter's handler are removed so none run after
        // the fragment is destroyed.
        adapter!!.handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onDetach() {
        LOG.logLifecycle("onDetach")
        // Observers may still be registered if onPause did not run. groupObserver is never
        // cleared, so it is unregistered here as well.
        if (conversationObserver != null) {
            context.contentResolver.unregisterContentObserver(conversationObserver!!)
        }
        if (groupObserver != null) {
            context.contentResolver.unregisterContentObserver(groupObserver!!)
        }
        // Both loaders (contact id 1 and messages id 0) are destroyed on detach.
        loaderManager.destroyLoader(1)
        loaderManager.destroyLoader(0)
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (isGroupConversation) {
            when (item.itemId) {
                R.id.chat_create_group_contact -> {
                    LOG.logUser("Create Group Contact")
                    GroupContactActions(context).apply {
                        // Creates a group contact from the chat subject and the conversation's
                        // recipients.
                        createGroupContact(GroupChatManager.getGroupChatSubject(context, conversationIds[0]),
                            ConversationUris.recipientsForConversation(context, conversationIds[0], false))
                    }
                    return true
                }

                R.id.chat_add_participants -> {
                    LOG.logUser("Add Participants")
                    val intent = Intent(activity, IMAddParticipantsActivity::class.java)
                    intent.putExtra("conversation id",
                            conversationIds[0])
                    // Code 101; on RESULT_OK, onActivityResult finishes the screen.
                    startActivityForResult(intent, 101)
                    return true
                }
                R.id.chat_view_participants -> {
                    val intent = Intent(context, IMViewParticipantsActivity::class.java)
                    intent.putExtra("conversation id",
                            conversationIds[0])
                    startActivityForResult(intent, 1001)
                    return true
                }

                R.id.chat_change_subject -> {
                    LOG.logUser("Update Subject")
                    // The dialog reports the new subject back through this fragment as its
                    // listener.
                    val setSubjectDialog = SetSubjectDialogFragment.newInstance(this, conversationIds[0],
                            GroupChatManager.getGroupChatSubject(activity, conversationIds[0]))
                    setSubjectDialog.show(requireFragmentManager(),
                            "set_conversation_subject")
                    return true
                }

                R.id.chat_mute_conversation -> {
                    LOG.logUser("Mute Conversation")
                    // The mute flag is written as 1 for mute and 0 for unmute.
                    GroupChatManager.setGroupChatMuted(activity, conversationIds[0], 1)
                    return true
                }

                R.id.chat_unmute_conversation -> {
                    LOG.logUser("Unmute Conversation")
                    GroupChatManager.setGroupChatMuted(activity, conversationIds[0], 0)
                    return true
                }

                R.id.chat_invite_to_meeting -> {
                    LOG.logUser("Invite to Meeting")
                    // Without a connected service this item does nothing but still reports as
                    // handled.
                    if (meetingService != null) {
                        val conversationDisplayName = GroupChatManager.getGroupChatSubject(context,
                                conversationIds[0])
                        meetingService!!.inviteParticipant(
                                conversationDisplayName,
                                conversationIds[0],
                                "Group Chat"
                        )
                    }

                    return true
                }

                R.id.chat_leave_conversation -> {
                    LOG.logUser("Leave Conversation maybe")
                    // The dialog takes a preference key; confirmIfNeeded may run the leave action
                    // directly, after which the activity finishes.
                    ConfirmDialogFragment.newInstanceFromResources(this, R.string.menu_leave_conversation,
                        R.string.im_confirm_leave_conversation_dialog_text,
                        R.string.im_confirm_leave_conversation_dialog_yes_button_text,
                        DialogInterface.OnClickListener { _, _ ->
                            leaveConversation(requireActivity(), conversationIds[0])
                            requireActivity().finish()
                        }, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskLeaveConversation").confirmIfNeeded()

                    return true
                }

                R.id.chat_delete_conversation -> {
                    LOG.logUser("Delete Conversation maybe")
                    // The ids are copied into a new array for the confirm callback.
                    val conversationsToDelete = Array(conversationIds.size) { i -> conversationIds[i] }
                    ConfirmDialogFragment.newInstanceFromResources(this, R.string.menu_delete_conversation,
                        R.string.im_confirm_delete_group_conversation_dialog_text,
                        R.string.im_confirm_delete_conversation_dialog_yes_button_text,
                        DialogInterface.OnClickListener { _, _ ->
                            deleteConversations(requireActivity(), conversationsToDelete)
                            requireActivity().finish()
                        }, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskDeleteConversation").confirmIfNeeded()
                    return true
                }
                R.id.chat_export_history -> {
                    exportConversation(conversationIds)
                    return true
                }
                else -> return super.onOptionsItemSelected(item)
            }
        } else {
            // The recipient list is rebuilt from every conversation on each item selection in the
            // one-to-one branch.
            val recipients = conversationIds.flatMap { imSystem.loadConversationContacts(it) }
            when (item.itemId) {
                R.id.chat_add_contact -> {
                    LOG.logUser("Save to Contacts")
                    // Stop the contact details loader while the contact is saved
                    if (isAdded) {
                        // The contact loader stays destroyed until onStart or a contacts update
                        // calls initLoader or restartLoader again.
                        loaderManager.destroyLoader(1)
                    }
                    val number: String?
                    if (conversationManager.isSmsIntegrated()) {
                        number = imSystem.getNumberForJid(remoteJids!![0])
                    } else {
                        number = imSystem.expandRecipients(recipients).firstOrNull()
                    }

                    val activity = activity as IMActivity
                    get<ContactIntents>().createContact(activity,
                            number, 0, null)
                    return true
                }
                R.id.chat_call -> {
                    val contactId = recipients.first().unreadCount
                    val contactJid = recipients.first().jid

                    // A null or zero value falls back to a direct call, only for an SMS address.
                    // Otherwise the user picks one of the contact's numbers.
                    if (contactId == null || contactId.toLong() == 0L) {
                        // if no contact, we might be an SMS conversation to a person not in contacts
                        if (conversationManager.isSmsIntegrated() && ConversationUris.isSmsAddress(contactJid)) {
                            LOG.logUser("Call non-contact from SMS conversation")
                            callHelper.makeCall(contactJid!!, null, null, "SMS", true)
                        }
                    } else {
                        // Let the user choose a number of the contact
                        val contactUri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, contactId)
                        val listener = CallNumberListener(this)
                        ChooseNumberDialogFragment.pickContact(hostActivity, contactUri, listener, false)
                    }
                    return true
                }
                R.id.chat_view_contact -> {
                    LOG.logUser("Clicked View Contact, contactID $contactId")
                    val context = requireActivity()
                    get<ContactIntents>().viewContact(context, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))
                    return true
                }
                R.id.chat_add_participants -> {
                    LOG.logUser("Add Participants")
                    val chatName = if (isGroupConversation) conversationIds[0] else remoteAddress
                    val activity = activity
                    startActivityForResult(
                            Intent(activity, IMAddParticipantsActivity::class.java)
                                    .putExtra("conversation id", chatName),
                            101)
                    return true
                }

                R.id.chat_invite_to_meeting -> {
                    LOG.logUser("Invite to Meeting")
                    // An empty recipient list shows an invalid-address dialog built from the first
                    // remote JID.
                    if (recipients.isEmpty()) {
                        // We should never come here.
                        LOG.warn("User tried to start meeting with invalid IM contact - we should never get here")
                        RecipientError.INVALID_ADDRESS.showReasonDialog(activity as LifecycleLoggingActivity?, listOf(ImRecipient.fromJid(remoteJids!![0], remoteJids!![0])))
                    } else {
                        // The first recipient's JID and remoteAddress go to the meeting helper,
                        // which is skipped if the service is not connected.
                        meetingService?.inviteParticipant(
                            recipients[0].jid,
                            remoteAddress,
                            "Chat"
                        )
                    }

                    return true
                }

                R.id.chat_delete_conversation -> {
                    LOG.logUser("Delete Conversation maybe")
                    val conversationsToDelete = Array(conversationIds.size) { i -> conversationIds[i] }
                    ConfirmDialogFragment.newInstanceFromResources(this, R.string.menu_delete_conversation,
                        R.string.im_confirm_delete_conversation_dialog_text,
                        R.string.im_confirm_delete_conversation_dialog_yes_button_text,
                        DialogInterface.OnClickListener { _, _ ->
                            deleteConversations(requireActivity(), conversationsToDelete)
                            requireActivity().finish()
                        }, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskDeleteConversation").confirmIfNeeded()

                    return true
                }
                R.id.chat_export_history -> {
                    exportConversation(conversationIds)
                    return true
                }
                else -> {
                    return super.onOptionsItemSelected(item)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Stop listening for changes to the db.
        if (conversationObserver != null) {
            context.contentResolver.unregisterContentObserver(conversationObserver!!)
            conversationObserver = null
        }

        // The group observer is unregistered only for an enabled chatroom. The field itself is not
        // cleared here.
        if (conversationManager.isGroupChatEnabled() && GroupChatManager.isChatroomJid(conversationIds[0]) && groupObserver != null) {
            context.contentResolver.unregisterContentObserver(groupObserver!!)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (isGroupConversation) {

            // Leave, add participants, change subject, mute and unmute all depend on current
            // membership. The create-group-contact item is always hidden.
            val isJoined = GroupChatManager.isInRoom(activity, conversationIds[0])

            val leaveItem = menu.findItem(R.id.chat_leave_conversation)
            leaveItem.isVisible = isJoined

            val addParticipantsItem = menu.findItem(R.id.chat_add_participants)
            addParticipantsItem.isVisible = isJoined

            val updateSubjectItem = menu.findItem(R.id.chat_change_subject)
            updateSubjectItem.isVisible = isJoined

            val createGroupContact = menu.findItem(R.id.chat_create_group_contact)
            createGroupContact.isVisible = false

            if (isJoined) {
                val isMuted = GroupChatManager.isGroupChatMuted(activity, conversationIds[0])
                val muteItem = menu.findItem(R.id.chat_mute_conversation)
                // When joined, exactly one of mute and unmute is shown; when not joined, both are
                // hidden.
                muteItem.isVisible = !isMuted

                val unmuteItem = menu.findItem(R.id.chat_unmute_conversation)
                unmuteItem.isVisible = isMuted
            } else {
                val muteItem = menu.findItem(R.id.chat_mute_conversation)
                muteItem.isVisible = false

                val unmuteItem = menu.findItem(R.id.chat_unmute_conversation)
                unmuteItem.isVisible = false
            }

            val inviteToMeetingItem = menu.findItem(R.id.chat_invite_to_meeting)
            // Meetings need a connected service that reports meetings as available.
            inviteToMeetingItem.isVisible = meetingService != null && meetingService!!.isMeetingAvailable()

        } else {
            // For one-to-one chats, contactId 0 marks an unknown contact, which drives the
            // meeting, add and view items below.
            val noContact = contactId == 0L
            val recipients = conversationIds.flatMap { imSystem.loadConversationContacts(it) }

            // Adding participants needs group chat enabled and a known contact
            val addParticipantsItem = menu.findItem(R.id.chat_add_participants)
            // For example, a known contact with group chat enabled and a log that is not a single
            // SMS shows "add participants".
            addParticipantsItem.isVisible = !isSingleSms && conversationManager.isGroupChatEnabled() &&
                    contactId != 0L && groupEnabled

            // Enables meeting stuff
            val meetingEnabled: Boolean = !noContact && groupEnabled &&
                    meetingService?.isMeetingAvailable() == true

            val inviteToMeetingItem = menu.findItem(R.id.chat_invite_to_meeting)
            inviteToMeetingItem.isVisible = meetingEnabled

            if (remoteJids == null) {
                LOG.warn("onPrepareOptionsMenu - no jids!")
            } else if (remoteJids!!.size == 1) {
                val callItem = menu.findItem(R.id.chat_call)
                callItem.isVisible = imSystem.expandRecipients(recipients).isNotEmpty()
                // With exactly one remote JID, the call item needs at least one expandable
                // recipient, and the toolbar name is refreshed from the lookup.
                contactName!!.text = imSystem.lookupContact(remoteJids!![0]).name
            } else {
                // call menu item is for 1-1 chats only
                val callItem = menu.findItem(R.id.chat_call)
                callItem.isVisible = false
            }

            val deleteConversation = menu.findItem(R.id.chat_delete_conversation)
            deleteConversation.isVisible = !isSingleSms

            val canAddContact = contactFound && chatType != ConversationType.ONE_TO_ONE_WITH_MULTIPLE_CONTACTS

            val addContact = menu.findItem(R.id.chat_add_contact)
            // With contactFound true and contactId 0, "add contact" shows and "view contact"
            // hides; a non-zero id reverses this.
            addContact.isVisible =  noContact && canAddContact


            val viewContact = menu.findItem(R.id.chat_view_contact)
            viewContact.isVisible = !noContact && canAddContact

            val viewParticipants = menu.findItem(R.id.chat_view_participants)
            // View participants is shown only when there is more than one remote JID.
            viewParticipants.isVisible = remoteJids?.let { it.size > 1 } == true
        }

        // The export item is updated in both branches, so its title and visibility are always set.
        updateExportMenuItem(menu)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // Presence updates are only watched for 1-to-1 chats

        if (!isGroupConversation) {
            // The observer runs on the main looper and refreshes presence only once a contact is
            // known.
            conversationObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    if (contactId != 0L) {
                        LOG.info("Presence info may have changed")
                        refreshPresence()
                    }
                }
            }
            val resolver = context.contentResolver
            // The conversation id is URI-encoded into one path segment under the roster URI, and
            // descendants are observed as well.
            val rosterUri = Uri.withAppendedPath(IMProvider.ROSTER_URI,
                    Uri.encode(conversationIds[0]))
            resolver.registerContentObserver(rosterUri,
                    true,
                    conversationObserver!!)

            // Calling onChange once shows the current presence right away instead of waiting for
            // the first change.
            conversationObserver!!.onChange(false)
        } else {
            LOG.info("Register group conversation change listener for " +
                    conversationIds[0])
            val uri = Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI,
                    conversationIds[0])
            // The group observer gets this fragment and is triggered once at resume to load the
            // current group state.
            groupObserver = GroupConversationObserver(this, Handler(Looper.getMainLooper()))
            context.contentResolver.registerContentObserver(uri, true, groupObserver!!)
            groupObserver!!.onChange(false)
        }

        // Sending state is recomputed on each resume, since presence or the picker mode may have
        // changed.
        updateSenderEnabledState()

        // AppService is told that these conversations were seen, on every resume.
        val intent = Intent(context, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.ACK_CHATS"
        intent.putExtra("conversation ids",
                conversationIds)
        context.startService(intent)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)

        // The service binder must be a ServiceBinderInterface; the helper built from it enables
        // the meeting items.
        meetingService = MeetingInviteHelper(context, service as ServiceBinderInterface)
        if (arguments2 != null) {
            startContactDetailsLoader()
            // initLoader reuses an existing message loader, so repeated connections do not reload
            // from scratch.
            loaderManager.initLoader(0, arguments2, cursorLoaderCallbacks)
        }

        // Menu visibility depends on meetingService, so the menu is rebuilt once it exists.
        requireActivity().invalidateOptionsMenu()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        meetingService = null
        super.onServiceDisconnected(name)
    }

    override fun onStart() {
        super.onStart()
        // Clearing contactFound hides the contact items until the contact loader reports again.
        contactFound = false
        startContactDetailsLoader()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerForContextMenu(listView)
    }

    override fun onCreateGroupChat(conversationId: String, subject: String) {
        conversationManager.setSubject(requireActivity(), conversationId, subject)
    }

    /**
     * This starts an async-loader to grab the contact details.
     */
    fun startContactDetailsLoader() {
        val args = arguments2
        if (args != null) {
            // Only a single JID needs the contact name, so the loader is only
            // started in that case.
            val jidCount = args.getStringArray("remote jids")!!.size
            // The loader starts only when there is exactly one JID in a non-group chat; initLoader
            // returns the existing loader if it already runs.
            if (jidCount == 1 && !isGroupConversation) {
                loaderManager.initLoader(1, args,
                        contactLoaderCallbacks)
                contactDetailsLoaderStarted = true
            }
        }
    }

    /**
     * Returns true if the current conversations displayed is a group one.
     */
    val isGroupConversation: Boolean
        get() = (conversationManager.isGroupChatEnabled()
                && GroupChatManager.isChatroomJid(conversationIds[0]))

    fun onConversationsChanged() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Only one export runs at a time: a previous task is cancelled before the new one starts.
     */
    fun exportConversation(newConversationIds: Array<String>) {
        LOG.logUser("Export conversation")
        exportTask?.cancel()
        val task = ExportHistoryTask(requireContext(), newConversationIds)
        // The export runs as a coroutine in the task's own scope, so cancelling the task can stop
        // it.
        task.scope.launch { task.export() }
        exportTask = task
    }

    fun onListRefresh() {}

    /**
     * Implementing KoinComponent lets the static helpers below resolve AnalyticsTracker with
     * get().
     */
    companion object : KoinComponent {

        val LOG = TaggedLogger(IMFragment::class.java)

        /**
         * Records an analytics event, then asks AppService to delete every given conversation in
         * one intent.
         */
        fun deleteConversations(activity: Activity,
                                     conversationIds: Array<String>) {
            get<AnalyticsTracker>().sendEvent("IM delete conversation")

            val intent = Intent(activity, AppService::class.java)
            intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.DELETE_CONVERSATION"
            intent.putExtra("conversation ids", conversationIds)
            activity.startService(intent)
        }

        /**
         * Records an analytics event, then asks AppService to leave the given group chat. The id
         * may be null.
         */
        fun leaveConversation(activity: Activity, conversationId: String?) {
            get<AnalyticsTracker>().sendEvent("IM leave conversation")

            val intent = Intent(activity, AppService::class.java)
            intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LEAVE_GROUP_CHAT"
            intent.putExtra("conversation id", conversationId)
            activity.startService(intent)
        }
    }
}
