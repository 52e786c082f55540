/*
 * Runs the chat text-entry bar: the text box, the send and attachment buttons, the IM/SMS picker
 * button, per-conversation drafts and file sending. Recipients arrive through setConversation,
 * setRecipients or setRecipientsWithListener, which resolve a conversation id and pass it to the
 * chat-state controller. A send goes from onSendClick through sendMessage to sendToRecipients,
 * which starts AppService with a SendResultReceiver; the receiver later opens the chat or puts the
 * failed text back. pendingSendCount and draftRestored are shared between those paths and are read
 * and written under a lock on the fragment. UI updates wait until onViewCreated has set
 * viewCreated, and drafts are saved on pause and reloaded on resume through DraftStore.
 */
package com.cysadex.im.frontend.textsender

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.im.frontend.IMNewActivity
import com.cysadex.im.frontend.NewImSelectContactsBarFragment
import com.cysadex.util.tinted.TintedImageButton
import max.AccountSettings
import max.AnalyticsTracker
import max.AccountTypes
import max.BaseServiceFragment
import max.IMCannotAddContactsDialogFragment
import max.ChatLauncher
import max.JidCodecFactory
import max.ChatStateController
import max.ChatStateListener
import max.ContactNameFormatter
import max.ContactsRepository
import max.SetSubjectDialogFragment
import max.ConversationIdObserver
import max.ConversationType
import max.ConversationUris
import max.FilePicker
import max.FileShareDialog
import max.FileShareListener
import max.GroupChatListener
import max.GroupChatManager
import max.ConversationRepository
import max.ImRecipient
import max.InvitationHelper
import max.KeyValueStore
import max.NetworkRepository
import max.PresenceListener
import max.PresenceObserver
import max.RecipientPickerDialog
import max.RecipientsListener
import max.ResultCode
import max.TaggedLogger
import max.TextChangedWatcher
import max.TextLinkUtils
import max.Toaster
import androidx.lifecycle.MutableLiveData
import org.jivesoftware.smackx.ChatState
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * The fragment is its own listener for the cannot-add-contacts dialog, the recipient picker, the
 * subject dialog, the contacts bar and presence, and it pulls settings, network and contact
 * repositories from Koin.
 */
class TextSender : BaseServiceFragment(), IMCannotAddContactsDialogFragment.IMCannotAddContactsDialogFragmentListener, RecipientsListener,
        SetSubjectDialogFragment.SubjectChangeListener, NewImSelectContactsBarFragment.SenderListener,
        PresenceListener, KoinComponent {

    /**
     * Holds everything about one send so that its result can be handled after the fragment has
     * moved on. draftKey is taken when the send starts, isNewChat is whether the send came from
     * the IM new-message activity, and startChat is false when one message goes out as several
     * individual sends.
     */
    inner class SendResultReceiver internal constructor(val context: Context,
                                                        handler: Handler,
                                                        val draftKey: String,
                                                        val isNewChat: Boolean,
                                                        val messageText: String,
                                                        val jids: Array<String>,
                                                        val sendConversationId: String,
                                                        val contactId: Long,
                                                        val startChat: Boolean) : ResultReceiver(handler) {

        /**
         * Puts the unsent text back exactly once per send click. If the fragment still has an
         * activity, the text is appended to the text box on a new line after any existing text, so
         * a box holding "hi" and a failed "msg" ends up as "hi\nmsg". Without an activity it is
         * merged into the stored draft instead. draftRestored stops the later failures of a
         * multi-recipient send from adding the same text again.
         */
        fun reportSendFailure() {
            if (activity != null) {
                logger.info("Unable to send message at this time to: $jids")
                if (!draftRestored) {
                    val text = textBox.text
                    if (!(text == null || text.isEmpty())) textBox.append("\n")
                    textBox.append(messageText)
                }
                draftRestored = true
            } else {
                logger.info("Unable to send message at this time: $jids and activity destroyed")
                // This runs without a live activity, so the lock keeps the read and merge of the
                // stored draft from overlapping with other sends that touch the same state.
                synchronized(this@TextSender) {
                    if (!draftRestored) {
                        val previousDraft = draftStore.loadDraft(draftKey)
                        // With an empty stored draft the failed text is saved on its own, with no
                        // leading newline.
                        val draft = if (previousDraft.isEmpty()) messageText else previousDraft + "\n" + messageText
                        draftStore.saveDraft(draft)
                    }
                    draftRestored = true
                }
            }
        }

        /**
         * Called once for each send intent. The count goes down before anything else, so the
         * checks below see only the sends that are still outstanding.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            synchronized(this@TextSender) {
                pendingSendCount--
                try {
                    // The int code is used as an ordinal into ResultCode. An out-of-range code
                    // throws here, but the finally block still refreshes the send button.
                    val resultCodeEnum = ResultCode.values()[resultCode]
                    if (resultCodeEnum.isSuccess()) {
                        // Navigation and finishing happen only for sends started from the
                        // new-message activity; a send from inside an existing chat only clears
                        // the draft.
                        if (isNewChat) {
                            if (startChat && activity != null) {
                                // A chatroom id opens the group chat. A known contact (non-zero
                                // id) opens that contact's chat. Anything else opens the
                                // conversation by its id.
                                if (GroupChatManager.isChatroomJid(sendConversationId)) {
                                    ChatLauncher.openGroupChat(activity!!, null, sendConversationId)
                                } else if (contactId != 0L) {
                                    ChatLauncher.openContactChat(activity!!, contactId, null)
                                } else {
                                    ChatLauncher.openConversation(activity!!, sendConversationId)
                                }
                            }
                            groupChatListener?.onMessageSent(jids)
                            // The new-message screen closes only after the last outstanding send
                            // has succeeded and no failed text was put back. For example, three
                            // individual SMS sends take the count from 3 to 0, and the screen
                            // closes only on the result that reaches 0.
                            if (pendingSendCount == 0 && !draftRestored) {
                                val activity = activity
                                activity?.finish()
                            }
                        }
                        // Clears the draft under the store's current key once the message has gone
                        // out.
                        draftStore.saveDraft("")
                    } else {
                        // The send failed: report it and keep the text
                        ConversationUris.showSendFailure(context, resultCodeEnum, messageText.length, null)
                        reportSendFailure()
                        // Only has an effect while a group subject is still awaited; it then
                        // cancels the invitation in progress.
                        cancelPendingInvitation()
                    }
                } finally {
                    // pendingSendCount has changed, so the send button is re-evaluated whatever
                    // the result was, including when an exception was thrown.
                    updateSendButton()
                }
            }
        }
    }

    /**
     * These are lazy Koin injections; each repository is resolved the first time its value is
     * read.
     */
    val settingsLazy = inject<AccountSettings>()
    val networkStateLazy = inject<NetworkRepository>()
    val presenceRepositoryLazy = inject<ContactsRepository>()
    /**
     * This needs the fragment's activity and conversation id when the key is first built, so it
     * must not be read before the fragment is attached.
     */
    val draftStore = DraftStore()
    val stateListener = ChatStateListener(this)
    /**
     * Only the IM new-message activity observes this value (see onCreate); setConversation pushes
     * each new jid into it.
     */
    val conversationIdLiveData = MutableLiveData<String>()
    lateinit var presenceObserver: PresenceObserver

    /**
     * Stores draft text in a key-value store named "DraftMessages". Each key is the account IM
     * address joined to the conversation id by "_", with "/" changed to "_". For example, address
     * "a@b/res" with id "c/d" gives "a@b_res_c_d", and with a null id it gives "a@b_res_null".
     */
    inner class DraftStore : KeyValueStore() {
        val preferencesName: String = "DraftMessages"

        val imAddress: String? = AccountTypes.getString("im_address", "")
        var cachedKey: String? = null

        override fun getStoreName(): String = preferencesName

        /**
         * The key is built on the first read and cached, so later changes of conversationId do not
         * move it. In the IM new-message activity the conversation part is always null, so all
         * new-message drafts share one key.
         */
        val draftKey: String
            get() {
                if (cachedKey == null) {
                    cachedKey = if (isImActivity) {
                        buildDraftKey(imAddress, null)
                    } else {
                        buildDraftKey(imAddress, conversationId)
                    }
                }
                return cachedKey!!
            }

        fun buildDraftKey(prefix: String?, suffix: String?): String {
            return "${prefix}_${suffix}".replace('/', '_')
        }

        /**
         * A null key means the current cached key. A key with nothing stored gives "".
         */
        fun loadDraft(key: String?): String {
            val resolvedKey = key ?: draftKey
            logger.info("Get draft text for key $resolvedKey")
            return getString(resolvedKey, "")
        }

        /**
         * Without an explicit key the text goes to the cached key. Passing a key lets a draft be
         * moved to another conversation.
         */
        fun saveDraft(text: String, key: String = draftKey) {
            logger.info("Save draft text for key $key")
            putString(key, text)
        }
    }

    /**
     * When set, it is scrolled to its last row after each send.
     */
    var chatHistoryListView: ListView? = null
    /**
     * True from a multi-recipient send click until the subject dialog result, so that confirmed
     * contacts reopen the subject dialog instead of being invited straight away.
     */
    var awaitingSubject = false
    lateinit var imSystem: ConversationRepository
    lateinit var chatState: ChatStateController
    /**
     * Becomes true once a failed send's text has been put back. onSendClick resets it to false for
     * each new send.
     */
    var draftRestored = false
    lateinit var integratedChatPickerButton: TintedImageButton
    var lockRecipient = false
    lateinit var rootView: View
    /**
     * Passed to AppService as "send_as". It is set by onSendClick and sendMessage before each
     * send.
     */
    var sendAs = 0
    var conversationId: String? = null
    var conversationJid: String? = null
    /**
     * Number of sends started but not yet answered by their SendResultReceiver. It is read and
     * written under the fragment lock, and a non-zero value blocks new sends.
     */
    var pendingSendCount = 0
    lateinit var handler: Handler
    var groupRecipients = false
    var groupChatListener: GroupChatListener? = null
    /**
     * The address chosen in the IM/SMS picker. One-to-one conversations send only to it.
     */
    var pickerSelection: ImRecipient? = null
    /**
     * Set by setRecipients from whether the new array is empty. onSenderEvent also sets it to true
     * so that typed numbers keep replacing the recipient.
     */
    var recipientsEmpty = true
    lateinit var invitationHelper: InvitationHelper
    var pickerChangedListener: GroupChatListener? = null
    var conversationType: ConversationType? = null
    lateinit var sendButton: TintedImageButton
    lateinit var attachmentButton: TintedImageButton
    lateinit var textBox: EditText
    lateinit var lengthIndicator: TextView
    /**
     * These are the last window height, box height and line count measured by resizeTextBox. -1
     * means nothing has been measured yet.
     */
    var heightCache = -1
    var maxHeightCache = -1
    var lineCountCache = -1
    /**
     * Tracks whether the empty text box is in single-line, ellipsized mode, so that updateHint
     * switches mode only on a change between empty and non-empty.
     */
    var hintSingleLine = false
    /**
     * Maps labels to addresses for the contact. Entries containing "@" still count toward the
     * picker being clickable but are left out of its options.
     */
    var smsNumbers: HashMap<String, String>? = null
    lateinit var filePicker: FilePicker
    val presenceRepository: ContactsRepository
        get() = presenceRepositoryLazy.value

    override fun onPickerCancelled() {
        // Nothing to do here
    }

    /**
     * Closing the picker can change the selected address, so the attachment button's online tint
     * is refreshed.
     */
    override fun onPickerClosed() {
        updateAttachmentButton()
    }

    override fun onPickerReset() {
        // Nothing to do here
    }

    /**
     * Closes the dialog and continues with the contacts that are online. If the group subject is
     * still pending, the subject dialog is shown again; otherwise any pending invitations are
     * replaced with these contacts. An empty list does nothing after the dismiss.
     */
    override fun onContactsConfirmed(frag: IMCannotAddContactsDialogFragment, onlineBuddies: List<ImRecipient>) {
        frag.dismiss()
        if (!onlineBuddies.isEmpty()) {
            if (awaitingSubject) {
                showSubjectDialog()
            } else {
                val buddies = onlineBuddies.toTypedArray()
                invitationHelper.clearPending()
                invitationHelper.invite(buddies, null)
            }
        }
    }

    /**
     * The picked address becomes the only recipient while the current conversation id is kept, and
     * setRecipients then refreshes the UI.
     */
    override fun onRecipientPicked(recipient: ImRecipient) {
        pickerSelection = recipient
        lockRecipient = true
        setRecipients(arrayOf(recipient), conversationId)
    }

    /**
     * Stops the chat-state runnable by clearing its running flag and removing it from its handler.
     * It also shuts down the invitation helper and the presence subscription before the base class
     * tears down.
     */
    override fun onDestroy() {
        ChatStateController.logger.info("Stop")
        chatState.running = false
        chatState.handler.removeCallbacks(chatState)
        invitationHelper.destroy()
        presenceObserver.disposable.dispose()
        super.onDestroy()
    }

    /**
     * The draft is saved before the state changes to gone, so text typed up to the pause survives
     * and can be restored on resume.
     */
    override fun onPause() {
        draftStore.saveDraft(textBox.text.toString())
        chatState.setState(ChatState.gone)
        super.onPause()
    }

    /**
     * The draft is reloaded from the current key, so text saved by a failed send while the
     * fragment was away reappears.
     */
    override fun onResume() {
        super.onResume()
        restoreDraft(draftStore.loadDraft(null))
        chatState.setState(ChatState.active)
    }

    /**
     * Connects the text box and send button once the activity exists, and sizes the box for the
     * first time.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        resizeTextBox()

        // Send on return pressed
        textBox.setOnEditorActionListener { v, actionId, _ ->
            var handled = true
            // Only the IME send action or IME_NULL, which a hardware Enter key reports, is
            // handled. When the send button is disabled the action is still consumed but nothing
            // is sent.
            if (actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_NULL) {
                handled = false
            } else if (sendButton.isEnabled) {
                // In full-screen IME mode the keyboard covers the chat, so it is hidden before
                // sending.
                val inputMethodManager = requireActivity().getSystemService(InputMethodManager::class.java)!!
                if (inputMethodManager.isFullscreenMode) {
                    inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                }
                onSendClick(true)
            }
            handled
        }

        // Ensure that the text box is resized in response to other UI changes
        val listener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> resizeTextBox() }
        // The same listener is placed on the box, the root and up to two ancestors, so any layout
        // change around the bar makes it measure again.
        textBox.addOnLayoutChangeListener(listener)
        rootView.addOnLayoutChangeListener(listener)
        (rootView.parent as? ViewGroup)?.addOnLayoutChangeListener(listener)
        (rootView.parent?.parent as? ViewGroup)?.addOnLayoutChangeListener(listener)

        // Typing switches the chat state between composing and active. Each edit re-evaluates the
        // send button, clears the length indicator and resizes the box to fit the new line count.
        textBox.addTextChangedListener(TextChangedWatcher(
                onTextChanged = { text: String ->
                    chatState.setState(if (text.isNotEmpty()) ChatState.composing else ChatState.active)
                },
                afterTextChanged = { editable: Editable? ->
                    updateSendButton()
                    lengthIndicator.text = ""

                    // Resize to fit added/removed line
                    logger.info("chars ${editable?.length} lines ${textBox.lineCount}")
                    resizeTextBox()
                }))

        sendButton.setOnClickListener { onSendClick(true) }
    }

    /**
     * Handles the file picker result. A file is sent only when the result is OK, a URI came back
     * and there is a first recipient. In the IM new-message activity, a recipient that matches a
     * contact then moves the draft to that contact's conversation, opens it and closes this
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_PICKER_REQUEST_CODE) {
            val picker = filePicker
            val recipientsLocal = recipients
            val imSystem = imSystem
            val remoteJid: String?
            if (resultCode == Activity.RESULT_OK) {
                val fileUri = data!!.data
                if (fileUri == null) {
                    FilePicker.logger.info("File pick - null returned")
                    Toaster(picker.context).showToastById(R.string.ft_file_selection_failed)
                    remoteJid = null
                } else {
                    // Only the first recipient receives the file, even when several are selected.
                    val recipient = if (recipientsLocal.isNotEmpty()) recipientsLocal[0] else null
                    if (recipient != null) {
                        FilePicker.logger.logUser("Selected $fileUri for transfer")
                        remoteJid = recipient.getImAddress(imSystem)!!
                        val context = picker.context
                        val intent = Intent(context, AppService::class.java)
                        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SEND_FILE"
                        intent.putExtra("remote jid", remoteJid)
                        intent.putExtra("file uri", fileUri)
                        // AppService carries out the transfer; this fragment only passes the
                        // remote jid and the file URI.
                        context.startService(intent)
                    } else {
                        FilePicker.logger.error("Attempted to start file transfer to null recipient: $fileUri")
                        remoteJid = null
                    }
                }
            } else {
                FilePicker.logger.info("Picker activity returned $resultCode")
                remoteJid = null
            }
            if (remoteJid != null) {
                // A null contact id means the jid has no matching contact, so the user stays on
                // the current screen.
                val contactId = get<ContactNameFormatter>().getContactId(remoteJid)
                if (isImActivity && contactId != null) {
                    val draft = draftStore.loadDraft(null)
                    if (draft.isNotEmpty()) {
                        // Move the draft to the key of the contact's conversation
                        val imAddress = draftStore.imAddress
                        // Phone numbers are added before the IM address, so the new draft key uses
                        // the contact's first phone number when there is one. For example, numbers
                        // {"mobile": "123"} plus IM "x@y" give a key ending in "_123".
                        val lookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                        val addresses = ArrayList<String>()
                        addresses.addAll(imSystem.contactDisplayUtils.getNumbers(lookupUri).values)
                        val imAddressOfContact = imSystem.contactDisplayUtils.getImAddresses(lookupUri).firstOrNull()
                        if (imAddressOfContact != null) {
                            addresses.add(imAddressOfContact)
                        }
                        draftStore.saveDraft(draft, draftStore.buildDraftKey(imAddress, addresses.toTypedArray()[0]))
                        // The box is cleared and the old key emptied so the draft is not also left
                        // on the new-message screen.
                        textBox.setText("")
                        draftStore.saveDraft("")
                    }
                    groupChatListener?.onFileTransferStarted(remoteJid)

                    logger.info("Successfully started a file transfer to new conversation with $remoteJid. Switching to that conversation")
                    ChatLauncher.openContactChat(requireActivity(), contactId, null)
                    activity?.finish()
                }
            }
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)

        val visibility = config.keyboardHidden
        // Only a change to the keyboard's hidden state resizes the box; other configuration
        // changes are ignored.
        if (visibility == Configuration.KEYBOARDHIDDEN_NO || visibility == Configuration.KEYBOARDHIDDEN_YES) {
            resizeTextBox()
        }
    }

    /**
     * The instance is retained so the handler, helpers and send state survive configuration
     * changes. The Handler is bound to the looper of the thread running onCreate. Only the IM
     * new-message activity listens for conversation id changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        retainInstance = true
        handler = Handler()
        imSystem = JidCodecFactory.create()
        chatState = ChatStateController(this, imSystem, handler)
        filePicker = FilePicker(this)
        invitationHelper = InvitationHelper(this, imSystem, handler)

        presenceObserver = PresenceObserver(requireActivity(), this)

        if (isImActivity) {
            conversationIdLiveData.observe(this, ConversationIdObserver<String>(this))
        }
    }

    /**
     * Resetting the line cache makes the next resizeTextBox call measure again instead of matching
     * old values.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.text_send, null)
        lineCountCache = -1
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {}

    /**
     * Looks up the views and sets up the attachment button. It then catches up on state that may
     * have changed while there was no view, and applies the recipients that were stored before the
     * view existed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sendButton = view.findViewById(R.id.chat_send)
        attachmentButton = view.findViewById(R.id.integrated_attachment_picker)
        integratedChatPickerButton = view.findViewById(R.id.integrated_chat_picker)
        textBox = view.findViewById(R.id.chat_entry)
        lengthIndicator = view.findViewById(R.id.chat_text_length)
        lengthIndicator.text = ""

        // The attachment dialog opens only with a network connection and an online conversation
        // contact; otherwise a toast explains why it did not open.
        attachmentButton.setOnClickListener {
            if (networkStateLazy.value.isDisconnected()) {
                Toaster(requireActivity()).showToastById(R.string.ERROR_NETWORK_ERROR)
            } else if (!presenceRepository.isOnline(conversationJid)) {
                Toaster(requireActivity()).showToastById(R.string.ft_offline_recipient)
            } else {
                FileShareDialog().apply {
                    clickListener = FileShareListener(this@TextSender)
                    show(this@TextSender.parentFragmentManager, "com.cysadex.im.fileshare.FileShareDialog")
                }
            }
            refreshUi()
        }

        // Manually trigger an update of the state, since we may have missed some
        //   changes while we weren't there
        updateSendButton()
        setIntegratedChatPicker()
        updateHint()

        // This must be set before the recipient calls below, because they skip the chat-state and
        // UI work while it is false.
        viewCreated = true
        val conversationId = conversationId

        // A known conversation keeps its id. Without one, the stored group flag and listener are
        // applied again and the id is left to be resolved later.
        if (conversationId != null) {
            setRecipients(recipients, conversationId)
        } else {
            setRecipientsWithListener(recipients, groupRecipients, groupChatListener)
        }
    }

    val isImActivity: Boolean
        get() = activity is IMNewActivity

    var viewCreated = false

    var recipients: Array<ImRecipient> = emptyArray()

    /**
     * Does nothing unless integrated messaging is on. It requires conversationJid to be non-null,
     * makes that jid the only recipient and selection, and redraws the picker and hint.
     */
    fun forcePickerToIm() {
        if (chatSettings.isIntegratedMessagingEnabled()) {
            logger.info("Force picker to IM: $conversationJid")
            textBox.isFocusableInTouchMode = true
            textBox.isFocusable = true
            recipientsEmpty = false
            lockRecipient = false
            pickerSelection = ImRecipient.fromJid(null, conversationJid!!)
            recipients = arrayOf(pickerSelection!!)
            chatState.setRecipients(recipients, conversationId)
            setIntegratedChatPicker()
            updateHint()
        }
    }

    fun setAttachmentVisible(visible: Boolean) {
        attachmentButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Stores the conversation details. When the view already exists it refreshes at once;
     * otherwise onViewCreated applies the values. Setting the live data notifies the IM activity's
     * observer.
     */
    fun setConversation(newConversationType: ConversationType?,
                        newSmsNumbers: HashMap<String, String>?,
                        jid: String?,
                        newPickerSelection: ImRecipient?,
                        lockInitialPickerRecipient: Boolean,
                        newPickerChangedListener: GroupChatListener?,
                        newChatHistoryListView: ListView?) {
        conversationType = newConversationType
        smsNumbers = newSmsNumbers
        conversationIdLiveData.value = jid
        conversationJid = jid
        logger.info("Setting up conversation of type: $newConversationType with jid: $jid ")
        lockRecipient = lockInitialPickerRecipient
        pickerSelection = newPickerSelection
        pickerChangedListener = newPickerChangedListener
        chatHistoryListView = newChatHistoryListView

        // If we're attached, we need to update the view now. Otherwise we'll do it in onViewCreated()
        if (viewCreated) {
            refreshUi()
            updateHint()
        }
    }

    /**
     * With exactly one recipient the result follows that recipient's presence, and an unknown
     * presence counts as sendable. A chatroom conversation is always sendable. Zero or several
     * recipients also give true, so two offline recipients still allow sending.
     */
    val canSendMessage: Boolean
        get() {
            var online = true
            if (recipients.size == 1) {
                // Use the recipient's availability if we have only one recipient
                val presenceRepository = presenceRepository
                online = presenceRepository.getPresence(recipients.first().getImAddress(imSystem)!!)?.isAvailable() ?: true
            }

            // A group conversation can always be sent to
            if (conversationId != null) {
                if (GroupChatManager.isChatroomJid(conversationId!!)) {
                    return true
                }
            }
            return online
        }

    /**
     * The button stays clickable but its active tint shows the contact's presence; the click
     * handler checks presence again and shows a toast if the contact is offline.
     */
    fun updateAttachmentButton() {
        val isRecipientOnline = presenceRepository.isOnline(conversationJid)
        attachmentButton.isEnabled = true
        attachmentButton.active = isRecipientOnline
        attachmentButton.refreshTint()
    }

    /**
     * Chooses the placeholder text from the recipient mix. In integrated mode outside a group
     * chatroom, no recipients gives the no-participants hint and one phone number gives the SMS
     * hint with the name. One offline IM recipient gives the not-enabled hint, and several
     * recipients led by a phone number give the broadcast hint. Anything else keeps the IM
     * participant hint.
     */
    fun updateHint() {
        // Update hint label of text box
        val hint: String
        if (chatSettings.isIntegratedMessagingEnabled()) {
            var integratedHint = getString(R.string.send_hint_integrated_sms_im_participant)
            val noParticipantsHint = getString(R.string.send_hint_integrated_sms_no_participants)
            val smsBroadcastHint = getString(R.string.send_hint_integrated_sms_sms_broadcast)
            val imNotEnabledHint = getString(R.string.im_not_enabled)
            // A group conversation keeps the IM participant hint
            if (!chatSettings.isGroupChatEnabled() || !GroupChatManager.isChatroomJid(conversationId)) {
                if (recipients.isEmpty()) {
                    integratedHint = noParticipantsHint
                } else if (recipients.size == 1 && isSingleSmsRecipient) {
                    integratedHint = getString(R.string.send_hint_integrated_sms_sms_participant,
                            recipients.first().displayName)
                } else if (recipients.size != 1 || isSingleSmsRecipient || !canSendMessage) {
                    if (recipients.size == 1 && !isSingleSmsRecipient && !canSendMessage) {
                        integratedHint = imNotEnabledHint
                    } else if (isSingleSmsRecipient) {
                        integratedHint = smsBroadcastHint
                    }
                }
            }
            hint = integratedHint
        } else if (canSendMessage) {
            hint = getString(R.string.send_hint)
        } else {
            hint = getString(R.string.im_not_enabled)
        }
        textBox.hint = hint

        // An empty box shows the hint on one ellipsized line. Once text appears the box becomes
        // multi-line again and the cursor is put back at the end of the text.
        if (textBox.length() == 0 && !hintSingleLine) {
            textBox.ellipsize = TextUtils.TruncateAt.END
            hintSingleLine = true
            textBox.setSingleLine(true)
        } else if (textBox.length() != 0 && hintSingleLine) {
            textBox.ellipsize = null
            hintSingleLine = false
            textBox.setSingleLine(false)
            textBox.setSelection(textBox.text?.length ?: 0)
        }
        // Disable the text box if we have a single offline recipient, rather than the text box being enabled
        //  but the send button being disabled.
        if (recipients.size == 1 && !isSingleSmsRecipient) {
            textBox.isEnabled = canSendMessage
        } else {
            textBox.isEnabled = true
        }
    }

    /**
     * Sets how the IM/SMS picker button looks and behaves. With integrated messaging off it is
     * hidden. In the IM new-message activity it only shows the first recipient's type and can
     * never be clicked. For other screens it is hidden for group chats or an unknown type, and can
     * be clicked only when a one-to-one contact has more than one address.
     */
    fun setIntegratedChatPicker() {
        var show = false
        var resourceId = R.drawable.disabled
        var clickable = false
        if (chatSettings.isIntegratedMessagingEnabled()) {
            show = true
            var smsResourceId = R.drawable.message_sms

            if (isImActivity) {
                if (recipients.isNotEmpty()) {
                    if (!isSingleSmsRecipient) {
                        smsResourceId = R.drawable.message_chat
                    }
                    integratedChatPickerButton.contentDescription =
                            if (isSingleSmsRecipient) getString(R.string.choose_target_btn_sms_selected_non_clickable_contdesc)
                            else getString(R.string.choose_target_btn_im_selected_non_clickable_contdesc)
                    resourceId = smsResourceId
                }
                clickable = false
            } else {
                val type = conversationType
                if (type == ConversationType.GROUP_CHAT || type == null) {
                    clickable = false
                    show = false
                } else {
                    // Whether the IM address of the conversation is the selected recipient
                    val manualSelection = (type == ConversationType.ROSTER_REQUEST
                            || conversationJid != null && pickerSelection != null && conversationJid == pickerSelection!!.rawAddress)
                    val conversationHasContact = if (conversationJid != null) 1 else 0
                    val numMultiplePhoneNumbers = smsNumbers?.size ?: 0
                    // Counts the SMS entries plus one for a jid. For example, one number plus a
                    // jid gives 2, so the button can be clicked; one number and no jid gives 1, so
                    // it cannot.
                    if (conversationType == ConversationType.ONE_TO_ONE_WITH_CONTACT
                            && numMultiplePhoneNumbers + conversationHasContact > 1) {
                        // The user can choose which of the contact's addresses to message
                        resourceId = if (manualSelection) R.drawable.im_picker else R.drawable.sms_picker
                        clickable = true
                    } else {
                        resourceId = if (manualSelection) R.drawable.message_chat else smsResourceId
                        clickable = false
                    }
                    if (manualSelection && clickable)
                        integratedChatPickerButton.contentDescription = getString(R.string.choose_target_btn_im_selected_clickable_contdesc)
                    else if (manualSelection && !clickable)
                        integratedChatPickerButton.contentDescription = getString(R.string.choose_target_btn_im_selected_non_clickable_contdesc)
                    else if (!manualSelection && clickable)
                        integratedChatPickerButton.contentDescription = getString(R.string.choose_target_btn_sms_selected_clickable_contdesc)
                    else if (!manualSelection && !clickable)
                        integratedChatPickerButton.contentDescription = getString(R.string.choose_target_btn_sms_selected_non_clickable_contdesc)

                    // The listener is told the IM-or-SMS mode each time the button is recomputed,
                    // not only when the mode changes.
                    pickerChangedListener?.onPickerModeChanged(manualSelection)
                }
            }

            integratedChatPickerButton.isEnabled = clickable
            if (clickable) {
                // The options are built when the button is clicked: first each SMS entry without
                // "@", labelled by its map key, then the conversation jid last.
                integratedChatPickerButton.setOnClickListener {
                    logger.logUser("Clicked the IM/SMS picker")
                    // Gather up the options.
                    val options = ArrayList<ImRecipient>()

                    // Add in the SMS numbers of the conversation.
                    if (smsNumbers != null) {
                        for ((key, value) in smsNumbers!!) {
                            if (!value.contains("@")) {
                                options.add(ImRecipient.fromPhoneNumberWithLabel(null, value, key))
                            }
                        }
                    }

                    // Finally add in the IM option if it's available.
                    if (conversationJid != null) {
                        options.add(ImRecipient.fromJid(null, conversationJid!!))
                    }

                    val picker = RecipientPickerDialog.newInstance(options, this)
                    // The fragment is the dialog's listener and target, so the picked address
                    // comes back through onRecipientPicked.
                    picker.setTargetFragment(this, 0)
                    picker.show(parentFragmentManager, "recipient_picker")
                }
            } else {
                // Clearing the listener stops an earlier clickable state from still opening the
                // picker.
                integratedChatPickerButton.setOnClickListener(null)
            }
            integratedChatPickerButton.setImageResource(resourceId)
        }
        logger.info("setIntegratedChatPicker: show $show, resourceId $resourceId, clickable $clickable")

        integratedChatPickerButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    // From SenderListener
    override fun onSenderEvent(recipientNumber: String) {
        // A typed number replaces the recipients only when none are set or the current ones came
        // from typing. An empty number clears them. The flag is then set to true so that the next
        // typed number replaces this one again.
        if (recipients.isEmpty() || recipientsEmpty) {
            val recipient = if (recipientNumber.isEmpty()) emptyArray() else arrayOf(ImRecipient.fromPhoneNumber(null, recipientNumber))
            setRecipients(recipient, null)
            recipientsEmpty = true
        }
    }

    /**
     * Stores the recipients and resolves the conversation id. With a view present, a chatroom
     * invites only recipients who are not already participants. Otherwise focusability is set per
     * recipient, so the last recipient in the array decides whether the box can take focus.
     */
    fun setRecipients(newRecipients: Array<ImRecipient>, newConversation: String?) {
        logger.info("setRecipients $newRecipients $newConversation")
        recipientsEmpty = newRecipients.isEmpty()
        recipients = newRecipients
        updateConversationId(newConversation)
        if (viewCreated) {
            chatState.setRecipients(recipients, newConversation)
            if (chatSettings.isGroupChatEnabled() && GroupChatManager.isChatroomJid(newConversation)) {
                textBox.isFocusableInTouchMode = true
                textBox.isFocusable = true

                // Send invites for valid recipients
                val validRecipients = ArrayList<ImRecipient>()
                for (recipient in recipients) {
                    val jid = recipient.getImAddress(imSystem)
                    // Re-inviting existing members would repeat invitations, so participants
                    // already in the room are left out.
                    if (!GroupChatManager.hasParticipant(requireContext(), conversationId, jid)) { // No need to invite people that are already in the group
                        validRecipients.add(recipient)
                    }
                }
                val recipientsCopy = validRecipients.toTypedArray()
                if (recipientsCopy.isNotEmpty()) {
                    invitationHelper.clearPending()
                    invitationHelper.invite(recipientsCopy, null)
                }
            } else {
                // Only enable the text box for recipients that are available for messaging.
                for (recipient in recipients) {
                    if (recipient.canReceiveSms()) {
                        textBox.isFocusable = true
                        textBox.isFocusableInTouchMode = true
                    } else {
                        logger.warn("Cannot send to invalid remote JID $recipient")
                        textBox.isFocusable = false
                    }
                }
            }

            refreshUi()
        }
    }

    /**
     * Only the first recipient is checked. For example, [phone number, IM jid] counts as an SMS
     * send.
     */
    val isSingleSmsRecipient: Boolean
        get() {
            val firstRecipient = recipients.firstOrNull()
            return if (firstRecipient != null) firstRecipient.isPhoneNumber else false
        }

    /**
     * Unlike setRecipients, this does not touch the conversation id. It records the group flag and
     * listener used later by onSendClick and the send results, and always makes the box focusable.
     */
    fun setRecipientsWithListener(newRecipients: Array<ImRecipient>, group: Boolean, listener: GroupChatListener?) {
        logger.info("setRecipients $newRecipients")
        recipientsEmpty = newRecipients.isEmpty()
        textBox.isFocusableInTouchMode = true
        textBox.isFocusable = true
        recipients = newRecipients
        groupRecipients = group
        groupChatListener = listener

        if (viewCreated) {
            chatState.setRecipients(newRecipients, conversationId)
            refreshUi()
        }
    }

    /** Cleared by IMFragment while its chat can't take messages (group not joined, no presence). */
    private var sendingAllowed = true

    /**
     * Changes to the gate are stored before the view exists and applied by onViewCreated through
     * updateSendButton.
     */
    fun setSendingEnabled(enabled: Boolean) {
        sendingAllowed = enabled
        if (viewCreated) updateSendButton()
    }

    /**
     * Runs on the UI thread and does nothing when there is no activity. The button is enabled only
     * when sending is allowed, the recipients can be reached, there is text and at least one
     * recipient, and no send is outstanding. The hint is refreshed on every call.
     */
    fun updateSendButton() {
        activity?.runOnUiThread {
            var buttonEnabled = false
            synchronized(this@TextSender) {
                // Only enable the button if we can send, have some text and recipients,
                //  and know we're not already sending a message.
                if (sendingAllowed && canSendMessage) {
                    val msg = textBox.text.toString()
                    if (!msg.isEmpty() && !recipients.isEmpty() && pendingSendCount == 0) {
                        buttonEnabled = true
                    }
                }
            }
            sendButton.isEnabled = buttonEnabled

            // Update hint label of text box, which is context sensitive with regard to choice of recipient
            updateHint()
        }
    }

    /**
     * Recomputes the attachment tint, the send button and the picker button together after a
     * change of recipients or conversation.
     */
    fun refreshUi() {
        updateAttachmentButton()
        updateSendButton()
        setIntegratedChatPicker()
    }

    /**
     * The default subject is built from a localized prefix. The fragment is passed to the dialog
     * as its listener for the chosen subject.
     */
    fun showSubjectDialog() {
        val context = requireActivity()
        val subject = GroupChatManager.makeRoomName(context.getString(R.string.im_group_chat_default_subject_prefix))
        val dlg = SetSubjectDialogFragment.newInstance(this, null, subject)
        dlg.show(parentFragmentManager, "set_conversation_subject")
    }

    /**
     * A click is ignored while any send is outstanding, or while the contacts bar refuses its
     * typed recipients. The return inside the lock leaves the whole method, so the chat state and
     * analytics are skipped too. Creating a group stops at the subject dialog and leaves the text
     * in place; every other path clears the box and sends.
     */
    fun onSendClick(initiateSend: Boolean) {
        logger.info("onSendClick " + if (initiateSend) " initiateSend" else "")

        val length = synchronized(this) {
            if (pendingSendCount != 0) {
                return
            }

            if (activity is IMNewActivity) {
                val contactsBar = (activity as IMNewActivity).supportFragmentManager
                        .findFragmentById(R.id.im_new_msg) as NewImSelectContactsBarFragment?
                if (contactsBar != null && !contactsBar.commitTypedRecipients()) {
                    return
                }
            }

            // trim removes spaces and control characters at both ends. A message of only
            // whitespace is still cleared from the box, and sendMessage then only logs an error.
            val message = textBox.text.toString().trim { it <= ' ' }

            if (initiateSend) {
                val conversationId = conversationId
                // A chatroom conversation sends into the existing group. Several IM recipients, or
                // the group flag, start creating a group first. Anything else is a single send or
                // a broadcast, with the conversation id resolved again from the recipients.
                if (chatSettings.isGroupChatEnabled() && conversationId != null && GroupChatManager.isChatroomJid(conversationId)) {
                    // In-group chat
                    sendAs = 2
                } else if (chatSettings.isGroupChatEnabled() && (groupRecipients || recipients.size > 1 && !isSingleSmsRecipient)) {
                    // Create group.
                    sendAs = 2

                    // Prompt the user for the chat subject.
                    awaitingSubject = true
                    showSubjectDialog()
                    return
                } else {
                    updateConversationId(null)
                    awaitingSubject = false
                    // Broadcast to several recipients, otherwise a single send
                    sendAs = if (recipients.size > 1) 3 else 1
                }
            }
            // Clean up - clear the text.
            textBox.setText("")
            resizeTextBox()
            updateSendButton()
            // Reset for each click so that the first failure of this send can put its text back.
            draftRestored = false

            // Actually send the messages
            pendingSendCount = 0
            sendMessage(message)
            message.length
        }

        chatState.setState(ChatState.active)
        logger.logUser("Send chat message length $length")
        get<AnalyticsTracker>().sendEventWithParam("IM send message", "message length", length)
    }

    /**
     * Asks AppService to create the room with the chosen subject. The invitation helper's receiver
     * is given the recipients captured now, so it handles the result for them.
     */
    override fun onCreateGroupChat(conversationId: String, subject: String) {
        groupChatListener?.onCreatingGroupChat()
        val helper = invitationHelper
        val recipientsCopy = recipients
        helper.clearPending()
        val receiver = helper.CreateGroupChatReceiver(helper.handler, recipientsCopy)
        val jids: Array<String> = ConversationUris.getJids(recipientsCopy, helper.imSystem)
        val i = Intent(helper.fragment.activity, AppService::class.java)
        i.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.CREATE_GROUP_CHAT"
        i.putExtra("receiver", receiver)
        i.putExtra("remote jids", jids)
        i.putExtra("subject", subject)
        helper.fragment.requireActivity().startService(i)
    }

    /**
     * Has an effect only while a group subject is pending. It then cancels the invitation in
     * progress and tells the group listener, which must be set on this path.
     */
    fun cancelPendingInvitation() {
        if (awaitingSubject) {
            invitationHelper.cancel()
            groupChatListener!!.onCancelled()
        }
    }

    /**
     * For one-to-one types, the message goes only to the picker selection, which must be set. When
     * the first recipient is a phone number, each recipient gets its own send, so three numbers
     * start three intents and do not open a chat afterwards. Everything else goes as one chat
     * message to conversationId, which must be non-null.
     */
    private fun sendMessage(message: String) {
        if (message.isNotEmpty()) {
            if (chatSettings.isIntegratedMessagingEnabled()) {
                if (listOf(ConversationType.ONE_TO_ONE_NO_CONTACT, ConversationType.ONE_TO_ONE_WITH_CONTACT,
                                ConversationType.ONE_TO_ONE_WITH_MULTIPLE_CONTACTS).contains(conversationType)) {
                    // Send to whatever is selected in the picker.
                    val selection = pickerSelection!!
                    val selectionCopy = arrayOf(selection)
                    sendAs = if (selection.isPhoneNumber) 3 else 1

                    val sendJid = imSystem.resolveJid(selection.getImAddress(imSystem))
                    sendToRecipients(message, selectionCopy, sendJid!!, false)
                } else if (isSingleSmsRecipient) { // Separate SMS to each recipient that has been provided.
                    if (recipients.size > 1) Toaster(requireActivity()).showToastById(R.string.chat_send_as_individual)
                    for (recipient in recipients) {
                        sendAs = 3
                        val sendJid = imSystem.resolveJid(recipient.getImAddress(imSystem))
                        sendToRecipients(message, arrayOf(recipient), sendJid!!, recipients.size > 1)
                    }
                } else { // Chat message
                    sendToRecipients(message, recipients, conversationId!!, false)
                }
            } else { // Chat message
                sendToRecipients(message, recipients, conversationId!!, false)
            }
        } else {
            logger.error("No way to send message!")
        }
    }

    /**
     * Counts the send under the lock before starting it, so the send button turns off at once.
     * Builds the receiver with the draft key current at this moment and starts AppService with the
     * text, jids, conversation id and sendAs value. When no recipient has a contact id, 0 is used.
     */
    private fun sendToRecipients(message: String, recipients: Array<ImRecipient>, sendConversationId: String,
                                 sendingIndividually: Boolean) {
        synchronized(this@TextSender) {
            ++pendingSendCount
        }

        val recipientsCopy = recipients
        val jids = recipientsCopy.map { el -> el.getImAddress(imSystem)!! }.toTypedArray()
        val firstRecipient = recipientsCopy.firstOrNull()
        val contactId = firstRecipient?.contactId ?: 0L
        val draftKey = draftStore.draftKey
        lockRecipient = false
        val receiver = SendResultReceiver(requireContext(), handler, draftKey, isImActivity, message, jids,
                sendConversationId, contactId, !sendingIndividually)

        val i = Intent(activity, AppService::class.java)
        i.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SEND_MESSAGE"
        i.putExtra(Intent.EXTRA_TEXT, message)
        i.putExtra("receiver", receiver)
        i.putExtra("remote jids", jids)
        i.putExtra("conversation id", sendConversationId)
        // Required in case we're creating a new conversation
        i.putExtra("send_as", sendAs)

        // The scroll is posted so it runs after the list has laid out the newly sent message.
        if (chatHistoryListView != null) {
            // Scroll to the bottom of the chat history list view, now that a message has been sent.
            chatHistoryListView!!.post { chatHistoryListView!!.setSelection(chatHistoryListView!!.count - 1) }
        }
        requireActivity().startService(i)
    }

    val chatSettings: AccountSettings
        get() = settingsLazy.value

    /**
     * A null id is replaced with the one resolved from the recipients' jids. Reading draftKey at
     * the end builds the draft key on the first call, and the cached key then stays fixed.
     */
    fun updateConversationId(newConversationId: String?) {
        conversationId = newConversationId
        // Without a conversation ID, look one up for the recipients
        if (newConversationId == null) {
            val jids = ConversationUris.getJids(recipients, imSystem)
            conversationId = JidCodecFactory.create().resolveFirstJid(jids)
        }
        draftStore.draftKey
    }

    /**
     * Sizes the bar from the previous line count and window height. For example, with a 40px line,
     * a previous count of 2 and a previous height of 600 and no new-message bar, it gives
     * min(40*3+10, 600-40) = 130. On the first call the previous values of -1 produce negative
     * numbers, so the 48dp minimum applies. Heights of five lines or more become 5.5 lines, and
     * nothing is laid out when the values and the root height are unchanged.
     */
    fun resizeTextBox() {
        // The bar cannot be measured before it is attached to a ViewGroup, so the method returns
        // until then.
        val parent = rootView.parent as? ViewGroup ?: return
        val newMessageBar = parent.children.firstOrNull { it.id == R.id.im_new_msg }
        val barHeight = newMessageBar?.height ?: 0
        val windowHeight = parent.height - barHeight - 10
        var lineCount = textBox.lineCount
        if (lineCount == 0) {
            lineCount = 1
        }

        // Room for one line more than last measured, plus padding
        val linesHeight = textBox.lineHeight * (lineCountCache + 1) + 10
        var tbHeight = if (barHeight == 0) {
            Math.min(linesHeight, heightCache - textBox.lineHeight)
        } else {
            Math.min(linesHeight, heightCache)
        }
        tbHeight = Math.max(tbHeight, TextLinkUtils.dpToPx(activity, 48))
        // For example, with a 40px line, any height of 200 or more becomes 220.
        if (tbHeight >= textBox.lineHeight * 5) {
            // Cap the height at five and a half lines
            tbHeight = textBox.lineHeight * 5 + textBox.lineHeight / 2
        }

        // Nothing to do if nothing has changed
        if (lineCountCache == lineCount && windowHeight == heightCache && tbHeight == maxHeightCache) {
            if (tbHeight == rootView.height) {
                return
            }
        }
        lineCountCache = lineCount
        heightCache = windowHeight
        maxHeightCache = tbHeight

        // Layout changes are posted to the UI thread, and layout is requested on the root and two
        // ancestor levels so the surrounding screen makes room for the new height.
        requireActivity().runOnUiThread {
            val newWindowParams = rootView.layoutParams
            newWindowParams.height = maxHeightCache
            newWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            rootView.layoutParams = newWindowParams
            textBox.requestLayout()
            textBox.invalidate()
            rootView.requestLayout()
            rootView.invalidate()
            rootView.parent?.requestLayout()
            rootView.parent?.parent?.requestLayout()
        }
    }

    /**
     * Clearing and then appending leaves the cursor at the end of the text. The text is written
     * back under the current key, so a null input also empties the stored draft.
     */
    fun restoreDraft(text: String?) {
        val restoredText = text ?: ""
        // Restore the chat text.
        textBox.setText("")
        textBox.append(restoredText)

        // Reset the characters remaining indicator.
        lengthIndicator.text = ""

        draftStore.saveDraft(restoredText)
        updateSendButton()
        resizeTextBox()
    }

    companion object {
        /**
         * The request code is passed to the file picker, and onActivityResult uses it to recognise
         * the returned file result.
         */
        val logger = TaggedLogger(TextSender::class.java)
        const val FILE_PICKER_REQUEST_CODE = 250
    }
}
