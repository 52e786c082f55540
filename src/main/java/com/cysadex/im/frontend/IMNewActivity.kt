/*
 * Hosts the new-message screen, where a recipient bar fragment and a text sender fragment are
 * combined under a toolbar. onCreate links the bar to the sender and registers a logout receiver
 * that onDestroy unregisters. On first creation only, it either prefills recipients from intent
 * extras or sends the data URI's address and body to ResolveRecipientsTask. NewImListener
 * callbacks open a contact, group or chat for a tapped recipient, or start creating a contact for
 * a number. Toolbar lookups go through a lazily built per-id view cache.
 */
package com.cysadex.im.frontend

import org.koin.core.context.GlobalContext

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.frontend.textsender.TextSender
import max.AccountMissingException
import max.AppServiceBindingActivity
import com.cysadex.common.frontend.BackClickListener
import max.ChatLauncher
import max.ContactIntents
import max.ConversationRepository
import max.GroupContactActions
import max.ImLogoutReceiver
import max.JidCodecFactory
import max.TaggedLogger
import max.NewImListener
import max.ImRecipient
import max.ResolveRecipientsTask

/**
 * Activity to start selecting recipients.
 */
class IMNewActivity : AppServiceBindingActivity(), NewImListener {
    private lateinit var appSettings: ConversationRepository
    private lateinit var imLogoutReceiver: ImLogoutReceiver

    /**
     * Dispatches on the recipient kind. Phone numbers open the contact by number, numeric ids open
     * the group, and anything else opens a one-to-one chat. An AccountMissingException from any branch is
     * only logged, so the activity stays open.
     */
    override fun onViewContact(recipient: ImRecipient) {
        LOG.logUser("view contact pressed: $recipient")
        try {
            when {
                recipient.isPhoneNumber -> {
                    GlobalContext.get()
                        .get<ContactIntents>(ContactIntents::class, null, null)
                        .viewContactByNumber(this, recipient.phoneNumber)
                }
                recipient.isNumericId -> {
                    GroupContactActions(this).viewGroupContact(recipient.contactId, true)
                }
                else -> {
                    // Through the contact when there is one, else by the address itself.
                    if (recipient.contactId != 0L) {
                        ChatLauncher.openContactChat(this, recipient.contactId, null)
                    } else {
                        ChatLauncher.openConversation(this, recipient.rawAddress!!)
                    }
                }
            }
        } catch (e: AccountMissingException) {
            LOG.info("Account error")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.im_new)
        setSupportActionBar(findCachedView(R.id.toolbar) as MaxToolbar)
        (findCachedView(R.id.toolbar) as MaxToolbar).setBackNavigation()
        (findCachedView(R.id.toolbar) as MaxToolbar).setNavigationOnClickListener(BackClickListener(this))

        // appSettings is filled here and not read again within this class.
        appSettings = JidCodecFactory.create()

        // Registered once per creation and paired with the unregister in onDestroy, so the
        // receiver does not outlive the activity.
        imLogoutReceiver = ImLogoutReceiver(this)
        imLogoutReceiver.register()

        // The text box for attachments is hidden, and the bar is given the sender so both
        // fragments refer to the same instance.
        val contents = supportFragmentManager.findFragmentById(R.id.textChat) as TextSender
        contents.setAttachmentVisible(false)
        (supportFragmentManager.findFragmentById(R.id.im_new_msg) as NewImSelectContactsBarFragment)
            .textSender = contents

        // A null bundle means a fresh start, so a recreated activity does not prefill or resolve
        // recipients a second time.
        if (savedInstanceState == null) {
            val data = intent.data
            val contactContent = intent.getStringExtra(Intent.EXTRA_TEXT)

            if (data == null) {
                prefillRecipients()
            } else {
                var address = data.schemeSpecificPart
                // Splits an address such as "12345?body=hi" (or ";body=") into ["12345", "hi"];
                // with no body marker the list has one element and the whole part stays the
                // address.
                val addressContent = address.split(Regex("[?;]body="))
                var content: String? = null

                if (addressContent.size > 1) {
                    address = addressContent[0]
                    content = addressContent[1]
                } else if (contactContent != null) {
                    content = contactContent
                }

                // Several recipients only cause a warning; the whole address string is still
                // passed on unchanged.
                if (address.contains(";") || address.contains(",")) {
                    LOG.warn("URI contains multiple recipients - only one currently supported")
                }

                ResolveRecipientsTask(this)
                    .execute(address, content, null, null, null)
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, matching the register call in onCreate.
        imLogoutReceiver.unregister()

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up or home item closes the screen, and every other item goes to the
        // superclass.
        return if (item.itemId == android.R.id.home) {
            LOG.logUser("Home selected")
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun dialNumber(number: String) {
        // Despite the method name, this opens contact creation for the number through
        // ContactIntents rather than placing a call.
        GlobalContext.get()
            .get<ContactIntents>(ContactIntents::class, null, null)
            .createContact(this, number, -1, null)
    }

    fun prefillRecipients() {
        // onCreate has already hidden the attachment button and linked the bar to the sender.
        val contents = supportFragmentManager.findFragmentById(R.id.textChat) as TextSender
        val selectContactsBar = supportFragmentManager.findFragmentById(R.id
            .im_new_msg) as NewImSelectContactsBarFragment

        val data = intent.data
        var intentContent = intent.getStringExtra(Intent.EXTRA_TEXT)

        if (data != null) {
            var address = data.schemeSpecificPart
            val addressContent = address.split(Regex("[?;]body="))

            if (addressContent.size > 1) {
                address = addressContent.get(0)
                intentContent = addressContent.get(1)
            }

            selectContactsBar.recipients.clear()
            selectContactsBar.parseRecipients(listOf(address))

            contents.textBox.requestFocus()
            contents.resizeTextBox()
        } else {
            // The "recipients" key matches the extra that the bar fragment's contactPickerIntent
            // writes, so the chosen list comes back here intact.
            val recipients = intent.getParcelableArrayListExtra<ImRecipient>("recipients")
            if (recipients != null) {
                selectContactsBar.recipients.clear()
                selectContactsBar.recipients.addAll(recipients)
                selectContactsBar.onContactsUpdated()

                // The draft is cleared before the check below, so any EXTRA_TEXT or URI body still
                // replaces the cleared draft.
                if (intent.getBooleanExtra("clear_draft", false)) {
                    contents.restoreDraft(null)
                }
            }
        }

        // Runs after both branches, so text from the URI body or EXTRA_TEXT always ends up as the
        // draft.
        if (intentContent != null) {
            contents.restoreDraft(intentContent)
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Each id's view is found once and then served from the map, so the three toolbar lookups in
     * onCreate hit findViewById only once. A cached entry is never refreshed.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var result = viewCache!!.get(id)
        if (result == null) {
            result = findViewById(id)
            viewCache!!.put(id, result)
        }
        return result
    }

    companion object {
        private val LOG = TaggedLogger(IMNewActivity::class.java)
    }
}
