/*
 * Manages the recipient bar on the new-message screen and sets the rules for mixing phone numbers
 * with IM addresses. Each change to the recipient list is pushed to the TextSender that the host
 * finds under R.id.textChat. That sender's callbacks select matching recipients after a send,
 * clear the stored recipients once a file transfer starts, and refresh the picker if the send is
 * cancelled. Text typed into the entry view is debounced and handed to SequenceConsumer.
 * Unresolved recipients lead to a single reason dialog.
 */
package com.cysadex.im.frontend

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.frontend.textsender.TextSender
import io.reactivex.android.schedulers.AndroidSchedulers
import max.SelectContactsBarFragment
import io.reactivex.disposables.CompositeDisposable
import max.ContactPicker
import max.ContactPickerConfig
import max.ContactsObserver
import max.ConversationType
import max.ErrorHandlers
import max.Toaster
import max.GroupContactActions
import max.RecipientError
import max.TaggedLogger
import max.AccountTypes
import max.ImRecipient
import max.LifecycleLoggingActivity
import io.reactivex.schedulers.Schedulers
import max.GroupChatListener
import max.SequenceConsumer
import com.jakewharton.rxbinding2.widget.textChanges
import java.util.concurrent.TimeUnit

class NewImSelectContactsBarFragment : SelectContactsBarFragment() {
    /**
     * IMNewActivity sets this to its TextSender fragment in onCreate.
     */
    var textSender: SenderListener? = null
    private val disposables = CompositeDisposable()

    override val preferenceName: String? = "imRecipients"

    override fun isEligible(recipient: ImRecipient): Boolean {
        // A phone number qualifies only while SMS is enabled, and every recipient must be able to
        // receive SMS. When exactly one recipient is selected, the new one must be the same kind;
        // with one IM address chosen, adding a number gives false.
        val isNotPhoneNumberOrAllowsPhoneRecipients =
            (!recipient.isPhoneNumber) || accountSettings.isSmsEnabled()
        val alreadyHasPhoneNumberOrOnlyAddingNumber =
            recipients.singleOrNull()?.isPhoneNumber?.let {
                recipient.isPhoneNumber == it
            } ?: true

        return isNotPhoneNumberOrAllowsPhoneRecipients && recipient.canReceiveSms()
            && alreadyHasPhoneNumberOrOnlyAddingNumber
    }

    override fun onRecipientChanged(recipient: ImRecipient) {
        val selectingPhoneNumber = recipient.isPhoneNumber
        // A phone number is added straight away, before the lookup; any other recipient reaches
        // the list only through the lookup.
        if (selectingPhoneNumber) {
            addRecipient(recipient)
        }

        doContactLookupAndAddRecipient(recipient, true, false)
    }

    override fun onRecipientsUpdated() {
        // The sender cast is nullable; if the fragment is absent, this update does nothing.
        val sender = requireActivity().supportFragmentManager
            .findFragmentById(R.id.textChat) as TextSender?
        sender?.let {
            val groupJidActions = GroupContactActions(getActivity())
            // Recipients are unpacked here, so a group entry may expand into several recipient
            // objects for the sender.
            val recipientObjects = groupJidActions.unpackRecipients(recipients)
            it.setRecipientsWithListener(
                recipientObjects.toTypedArray(),
                recipients.any { it.isNumericId },
                object : GroupChatListener {
                    override fun onMessageSent(jids: Array<String>) {
                        // For each sent address, the recipients are searched in order, each one
                        // unpacked, and the first whose IM address matches is selected. The break
                        // leaves both loops, and addresses with no match are only logged.
                        for (newAddress in jids) {
                            // Loop through the stored recipients and find the one whose
                            // display number matches this new address

                            var found = false
                            for (recipient: ImRecipient in recipients) {
                                for (recipientObject: ImRecipient in
                                groupJidActions.unpackRecipients(listOf(recipient))) {
                                    if (recipientObject.getImAddress(imSystem)
                                        == newAddress
                                    ) {
                                        selectRecipient(recipient)
                                        found = true
                                        break
                                    }
                                }
                                if (found) {
                                    break
                                }
                            }
                            if (!found) {
                                LOG.error("Failed to find: $newAddress")
                            }
                        }
                    }

                    override fun onFileTransferStarted(remoteJid: String) {
                        onMessageSent(arrayOf(remoteJid))

                        // A file transfer is treated as a message sent to that one address, after
                        // which the recipients stored under preferenceName are removed.
                        AccountTypes.remove(preferenceName)
                    }

                    override fun onCreatingGroupChat() {
                        contactsObserver = ContactsObserver(
                            this@NewImSelectContactsBarFragment,
                            Handler(Looper.getMainLooper())
                        )
                    }

                    override fun onCancelled() {
                        refreshPicker()
                    }
                })

            var recipientJid: String? = null
            // A conversation address is passed only for a single recipient that is neither a
            // numeric id nor a phone number; otherwise the sender gets null.
            if (recipients.size == 1) {
                val oneRecipient = recipients.singleOrNull()
                if (!oneRecipient!!.isNumericId && !oneRecipient.isPhoneNumber) {
                    recipientJid = oneRecipient.jid
                }
            }

            it.setConversation(ConversationType.MESSAGE_COMPOSER, null,
                recipientJid, null, false, null, null)
        }
    }

    /**
     * The parameter shadows the field, so this.recipients means the recipients already selected,
     * while recipients means the unresolved ones.
     */
    override fun onUnresolvedRecipients(recipients: List<ImRecipient>) {
        val invalidRecipientReasons: MutableList<RecipientError?> = ArrayList()
        for (recipient in recipients) {
            val invalidRecipientReason: RecipientError =
                if (accountSettings.isImEnabled()) {
                    if (this.recipients.size >= 1) {
                        // A second recipient has been selected
                        if (recipient.isPhoneNumber) {
                            LOG.info("Recipient is an invalid phone number")
                            // Show a message that the phone number is invalid
                            RecipientError.INVALID_PHONE_NUMBER
                        } else {
                            if (accountSettings.isGroupChatEnabled()) {
                                LOG.info("Recipient has an invalid address and can't be added" +
                                    " to the group chat")
                                // The address of the second recipient is invalid
                                // Must have a valid address to start a group chat
                                RecipientError.INVALID_SECOND_IM_RECIPIENT
                            } else {
                                LOG.info("Recipient is invalid because group chat is disabled " +
                                    "and an address has already been selected")
                                // Adding a second IM address when group chat is disabled
                                RecipientError.RECIPIENT_ALREADY_SELECTED
                            }
                        }
                    } else {
                        LOG.info("Recipient has an invalid address")
                        // First recipient is invalid
                        RecipientError.INVALID_FIRST_IM_RECIPIENT
                    }
                } else {
                    // Chat is disabled
                    RecipientError.INVALID_ADDRESS
                }
            // Each reason is recorded once. For example, two invalid phone numbers added after a
            // first recipient both give INVALID_PHONE_NUMBER and produce a single dialog.
            if (!invalidRecipientReasons.contains(invalidRecipientReason)) {
                invalidRecipientReasons.add(invalidRecipientReason)
            }

        }
        // When the reasons differ, one generic INVALID_FIRST_IM_RECIPIENT dialog is shown for all
        // of them. The list is empty only when no unresolved recipients were passed in.
        if (invalidRecipientReasons.size > 1) {
            LOG.warn("More than one invalidRecipientReason for recipients")
            LOG.warn("Reasons = $invalidRecipientReasons")
            RecipientError.INVALID_FIRST_IM_RECIPIENT.showReasonDialog(getActivity() as? LifecycleLoggingActivity, recipients)
        } else if (invalidRecipientReasons.isEmpty()) {
            LOG.warn("No reasons found for invalid recipients")
            LOG.warn("Recipients = $recipients")
        } else {
            // All invalid recipients share one reason
            invalidRecipientReasons[0]!!.showReasonDialog(getActivity() as? LifecycleLoggingActivity, recipients)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass view is not used; the layout inflated below is what this fragment shows.
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.im_new_msg, container, false)
    }

    override fun onDestroyView() {
        // clear() disposes the text subscription but keeps the container usable, so a later
        // onViewCreated can add a new subscription.
        disposables.clear()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // debounce waits for a 150 ms pause in typing and emits on a background scheduler;
        // observeOn moves the result back to the main thread for SequenceConsumer.
        disposables.add(
            contactsEntryView.textChanges()
                .debounce(150, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SequenceConsumer(this),
                    ErrorHandlers.ON_ERROR,
                    ErrorHandlers.ON_COMPLETE,
                    ErrorHandlers.ON_SUBSCRIBE
                )
        )
    }

    override fun addRecipient(recipient: ImRecipient) {
        // With group chat disabled, a second recipient is refused with a toast when the first one
        // is an IM address; behind a phone number this check does not block.
        if (!accountSettings.isGroupChatEnabled() &&
            recipients.size != 0 &&
            !recipients.iterator().next().isPhoneNumber
        ) {
            val errorNotifier = Toaster(parentActivity)
            errorNotifier.showToastById(R.string.chat_too_many_recipients)
            return
        }

        if (recipient.isPhoneNumber) {
            // Choosing a phone number turns off multiple selection before the superclass adds it.
            allowMultiple = false
        }
        super.addRecipient(recipient)
    }

    override val contactPickerConfig: ContactPickerConfig
        get() {
        var hasTextRecipient = false
        var stickyPhoneNumberRecipient = false
        val oneRecipient = recipients.singleOrNull()
        if (oneRecipient != null) {
            hasTextRecipient = true
            stickyPhoneNumberRecipient = oneRecipient.isPhoneNumber
        }
        // hasTextRecipient is true only for exactly one recipient, so an empty list takes the
        // first branch and two or more recipients fall to the last one.
        return if (accountSettings.isImEnabled() && !hasTextRecipient) {
            // IM enabled and no recipient selected yet
            ContactPicker(requireActivity(), true, true, false, true)
        } else if (accountSettings.isImEnabled() &&
            stickyPhoneNumberRecipient
        ) {
            // IM enabled and a phone number recipient is selected
            ContactPicker(requireActivity(), false, true, false, true)
        } else {
            // The hint changes only in this last branch, which covers IM being disabled or an IM
            // recipient already selected.
            contactsEntryView.setHint(R.string.chat_new_im_recipient_hint)
            ContactPicker(requireActivity(), true, false, false, true)
        }
    }

    override val contactPickerIntent: Intent
        get() {
        val intent = Intent(activity, IMAddParticipantsActivity::class.java)
        // The list is passed as a copy, so the picker activity cannot change it; IMNewActivity
        // reads the same "recipients" key back.
        intent.putParcelableArrayListExtra(
            "recipients",
            ArrayList(recipients)
        )
        return intent
    }

    /**
     * The pick-contact button is used as the send button the superclass expects.
     */
    override fun findSendButton(view: View): View = view.findViewById(R.id.pickContactButton)

    interface SenderListener {
        fun onSenderEvent(event: String)
    }

    companion object {
        private val LOG = TaggedLogger(NewImSelectContactsBarFragment::class.java)
    }
}
