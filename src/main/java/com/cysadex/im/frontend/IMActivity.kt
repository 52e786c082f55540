/*
 * Shows a single chat or SMS conversation. onCreate reads the conversation type and IDs from the
 * launching intent. It resolves the recipients, conversation IDs and the recipient preselected in
 * the picker, and finishes early if it cannot. Otherwise it inflates the layout and hands that
 * state to the history fragment and the TextSender fragment. Group chats register a
 * ContentObserver that onDestroy removes. onStart and onStop tell AppService which conversation is
 * on screen.
 */
package com.cysadex.im.frontend

import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.MenuItem

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.im.IMProvider
import com.cysadex.im.frontend.textsender.TextSender

import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.ContactIdLookup
import max.ContactRepository
import max.ConversationObserver
import max.ConversationType
import max.ConversationUris
import max.FolderMover
import max.GroupChatManager
import max.GroupContactActions
import max.HtmlUtils
import max.ImHelper
import max.ImRecipient
import max.ChatMessageStore
import max.Tab
import max.TaggedLogger

import org.koin.android.ext.android.get

/**
 * All conversation state below is set once in onCreate, then read by the fragments and the
 * lifecycle callbacks.
 */
class IMActivity : AppServiceBindingActivity() {
    /**
     * Set to true only when a contact conversation is opened with an explicit roster SMS number;
     * TextSender.setConversation receives it.
     */
    private var forceSmsPicker: Boolean = false
    private lateinit var recipients: Array<ImRecipient>
    /**
     * Non-null only for group chats, so onDestroy unregisters only when something was registered.
     */
    private var conversationObserver: ContentObserver? = null

    /**
     * Filled only for contact conversations, mapping each SMS number to itself; it stays null for
     * every other type.
     */
    private var smsNumbers: HashMap<String, String>? = null
    /**
     * Comes from the "edited jid" extra, or else from the contact's first IM address.
     */
    private var chatAddress: String? = null
    /**
     * Every successful branch of onCreate assigns this before it is read; the first element is the
     * primary ID passed to TextSender.
     */
    lateinit var conversationIds: Array<String>
    private var pickerRecipient: ImRecipient? = null

    public override fun onBackPressed() {
        LOG.logUser("Clicked 'Back'")
        // Only when opened through the notification action with no activity beneath it in the
        // task; any other back press uses the default behaviour.
        if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.IM_NOTIF" == intent.action && isTaskRoot) {
            LOG.info("Opening IM list as nothing on the back stack")
            // REORDER_TO_FRONT brings an existing instance of the list screen forward, and the
            // TabId extra selects its chat tab.
            val intent = Intent(this, FolderMover.defaultTarget())
            intent.putExtra("TabId", Tab.CHAT)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }


    public override fun onCreate(
            savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        get<AnalyticsTracker>().sendEvent("IM view conversation")

        // A missing or unknown type reaches the else branch and sets success to false.
        val conversationType =
                intent.getSerializableExtra("conversation_summary_type") as ConversationType?
        chatAddress = getIntent().getStringExtra("edited jid")
        val sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT)

        LOG.info("Show conversation of type $conversationType")

        val success: Boolean
        when (conversationType) {
            ConversationType.GROUP_CHAT -> {
                // After a restore, or when no list was passed, recipients are read from the
                // conversation repository by group ID; otherwise the intent's list is resolved
                // through GroupContactActions.
                val isRestore = (savedInstanceState != null)
                val initialRecipientList = getIntent().getParcelableArrayListExtra<ImRecipient>("recipients")
                // The !! throws when a group chat is launched without a conversation ID.
                val conversationId = getIntent().getStringExtra("conversation id")!!
                conversationIds = arrayOf(conversationId)
                LOG.info("Show group chat, conversation ID: ${conversationIds[0]} recipients: $initialRecipientList")
                recipients = if (isRestore || initialRecipientList == null) {
                    ChatMessageStore.getConversationRepository().toAddresses(conversationIds[0])
                } else {
                    GroupContactActions(this).resolveRecipients(initialRecipientList)
                            .toTypedArray()
                }
                LOG.info("Register group conversation change listener for " + conversationIds[0])
                val conversationUri = Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, conversationIds[0])
                conversationObserver = ConversationObserver(this, Handler())
                // notifyForDescendants is true, so changes on child URIs under this group URI also
                // reach the observer.
                contentResolver.registerContentObserver(
                        conversationUri, true,
                        conversationObserver!!)
                // A group with no resolved recipients counts as a failure and the activity
                // finishes.
                success = (recipients.size != 0)
            }
            ConversationType.ONE_TO_ONE_NO_CONTACT -> {
                val jid = intent.getStringExtra("conversation id")
                LOG.info("Show conversation with a non-contact, conversation ID: $jid")
                // With IM enabled, a conversation whose ID is a phone number is treated as an SMS
                // recipient; any other ID is resolved to addresses through the repository.
                if ((jid != null) && (get<ImHelper>().isImEnabled) &&
                        (ChatMessageStore.getConversationRepository()
                                .isPhoneNumberConversation(jid))) {
                    conversationIds = arrayOf(jid)
                    LOG.info("Set picker to SMS number: $jid")
                    val sms = ImRecipient.fromPhoneNumber(null, jid)
                    pickerRecipient = sms
                    recipients = arrayOf(sms)
                    success = true
                } else if (jid != null) {
                    conversationIds = arrayOf(jid)
                    LOG.info("Set picker to JID: $jid")
                    recipients = ChatMessageStore.getConversationRepository().toAddresses(jid)
                    // The first address returned for the JID becomes the picker's default.
                    pickerRecipient = recipients[0]
                    success = true
                } else {
                    success = false
                }
            }
            ConversationType.ONE_TO_ONE_WITH_MULTIPLE_CONTACTS -> {
                val jid = intent.getStringExtra("conversation id")
                LOG.info("Show conversation with an SMS number shared by multiple contacts, " +
                        "conversation ID: " + jid)
                if ((jid != null) && (get<ImHelper>().isImEnabled) &&
                        (ChatMessageStore.getConversationRepository()
                                .isPhoneNumberConversation(jid))) {
                    conversationIds = arrayOf(jid)
                    recipients = arrayOf(ImRecipient.fromPhoneNumber(null, jid))
                    pickerRecipient = recipients[0]
                    success = true
                } else {
                    success = false
                }
            }
            ConversationType.ONE_TO_ONE_WITH_CONTACT -> {
                // Defaults to 0 when the extra is absent.
                val contactId: Long = getIntent().getLongExtra("contact_id", 0)
                val lookupKey: String? = getIntent().getStringExtra("contact lookup key")
                val smsNumberFromRoster = getIntent().getStringExtra("sms_number_for_picker")

                LOG.info("Show one-to-one conversation with contactId: $contactId lookupKey: $lookupKey")

                // With no lookup key the URI is built from the raw ID; a lookup URI is used when a
                // key is present.
                val contactUri = if (lookupKey.isNullOrEmpty()) {
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                } else {
                    ContactsContract.Contacts.getLookupUri(contactId, lookupKey)
                }

                // associateWithTo keys each number by itself, so duplicates collapse: ["111",
                // "222", "111"] becomes {"111"="111", "222"="222"}.
                smsNumbers = get<ContactRepository>().smsNumbersFor(contactUri).associateWithTo(HashMap()) { it }
                if (chatAddress == null) chatAddress = get<ContactRepository>().getImAddresses(contactUri).firstOrNull()

                // The list holds the SMS numbers, in HashMap order, followed by the chat address
                // if there is one; conversationIds is a copy of it.
                val conversationList = ArrayList<String>().apply {
                    addAll(smsNumbers!!.values)
                    chatAddress?.let { add(it) }
                    conversationIds = this.toTypedArray()
                }


                LOG.info("Chat address: $chatAddress and SMS numbers: $smsNumbers")

                // A roster SMS number overrides the usual choice and forces the picker to SMS.
                if (smsNumberFromRoster != null) {
                    LOG.info("Force the picker to SMS number $smsNumberFromRoster")
                    pickerRecipient = ImRecipient.fromPhoneNumber(null, smsNumberFromRoster)
                    forceSmsPicker = true
                } else {
                    // Priority is the chat address as a JID, then the first list entry as a phone
                    // number. Because chatAddress is null by the second step, that entry is an SMS
                    // number, e.g. ["111"] gives fromPhoneNumber(null, "111").
                    pickerRecipient = chatAddress?.let {
                        ImRecipient.fromJid(null, it)
                    } ?: conversationList.firstOrNull()?.let {
                        ImRecipient.fromPhoneNumber(null, it)
                    } ?: run {
                        LOG.warn("No chat addresses: $chatAddress or SMS addresses: $smsNumbers")
                        val conversationId = getIntent().getStringExtra("conversation id")
                        if (conversationId != null)
                            LOG.info("Contact ID obtained for this conversation ID $conversationId is ${ContactIdLookup.contactIdFor(conversationId)}")
                        return@run null
                    }

                }
                if (pickerRecipient != null) {
                    recipients = arrayOf(pickerRecipient!!)
                    success = true
                } else {
                    success = false
                }
            }
            // A roster request sets recipients but leaves pickerRecipient null.
            ConversationType.ROSTER_REQUEST -> {
                val jid = intent.getStringExtra("conversation id")
                LOG.info("Show roster request, conversation ID: $jid")
                if (jid != null) {
                    conversationIds = arrayOf(jid)
                    recipients = ChatMessageStore.getConversationRepository().toAddresses(jid)
                    success = true
                } else {
                    success = false
                }
            }
            else -> {
                success = false
            }
        }

        // Finishing before setContentView means neither fragment is touched for a conversation
        // that failed to set up.
        if (!success) {
            LOG.error("Could not set up conversation so finish IMActivity")
            finish()
            return
        }

        setContentView(R.layout.im)
        // Both fragments come from R.layout.im, and the !! assumes the layout declares them.
        val fragment = supportFragmentManager.findFragmentById(R.id.history) as IMFragment?

        // Point the history fragment at these recipients and conversations.
        IMFragment.LOG.info("setRecipients $recipients")
        fragment!!.chatType = conversationType
        fragment.conversationIds = conversationIds
        fragment.remoteAddress = chatAddress
        fragment.hasChatAddress = chatAddress != null
        // The JIDs derived for the fragment's IM system go into the loader arguments together with
        // the conversation IDs.
        fragment.remoteJids = ConversationUris.getJids(recipients, fragment.imSystem)
        val loaderArgs = Bundle(2)
        loaderArgs.putStringArray("remote jids", fragment.remoteJids)
        loaderArgs.putStringArray("conversation ids", conversationIds)
        fragment.arguments2 = loaderArgs
        // Presence is looked up only when a chat address exists; hasPresence is true only for a
        // non-null, available presence.
        if (fragment.hasChatAddress) {
            val presence = fragment.presenceManager.getPresence(chatAddress!!)
            fragment.hasPresence = presence != null && presence.isAvailable()
        }
        // The group subject is HTML-escaped before fromHtml, so markup in a subject is shown as
        // literal text; a null subject gives an empty title.
        if (fragment.isGroupConversation) {
            val name = GroupChatManager.getGroupChatSubject(fragment.activity, fragment.conversationIds[0])
            val title = TextUtils.htmlEncode(name ?: "")
            fragment.contactName!!.text = HtmlUtils.fromHtml(title)
        }

        val textSender = supportFragmentManager.findFragmentById(R.id.textChat) as
                TextSender?
        textSender!!.setRecipients(recipients, conversationIds[0])

        textSender.
                setConversation(conversationType, smsNumbers, chatAddress, pickerRecipient,
                        forceSmsPicker, fragment, fragment.listView)


        // Text shared into the activity through EXTRA_TEXT is loaded as the draft.
        if (sharedText != null) {
            LOG.info("Set text body to: $sharedText")
            textSender.restoreDraft(sharedText)
        }
    }

    override fun onDestroy() {
        if (conversationObserver != null) {
            // Pairs with the registration done for group chats in onCreate.
            contentResolver.unregisterContentObserver(conversationObserver!!)
        }
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        when (item.itemId) {
            // The Up button finishes this activity rather than starting a parent screen.
            android.R.id.home -> {
                LOG.logUser("Home selected")
                finish()
                handled = true
            }
            else -> handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    public override fun onResume() {
        super.onResume()
        // Also called in onServiceConnected, so it runs on every resume and again when the service
        // binding completes.
        LOG.consumeClickedNotification(intent)
    }

    public override fun onServiceConnected(name: ComponentName?,
                                           service: IBinder?) {
        LOG.consumeClickedNotification(intent)
        super.onServiceConnected(name, service)
    }

    public override fun onStart() {
        super.onStart()
        // Tell the app service that we're looking at this conversation.
        val intent = Intent(this, AppService::class.java)
        // Reports the IDs of the conversation now on screen to AppService.
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.INFORM_CURRENT_CHAT"
        intent.putExtra("conversation ids", conversationIds)
        startService(intent)
    }

    public override fun onStop() {
        super.onStop()
        // We're no longer viewing this conversation, so tell the app service.
        val intent = Intent(this, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.INFORM_CURRENT_CHAT"
        // Sends an empty array with the same action once the conversation leaves the screen.
        intent.putExtra("conversation id", arrayOf<String>())
        startService(intent)
    }

    companion object {
        private val LOG = TaggedLogger(IMActivity::class.java)
    }
}
