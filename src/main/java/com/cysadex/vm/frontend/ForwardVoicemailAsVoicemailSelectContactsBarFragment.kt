/*
 * Selection bar for forwarding a voicemail. It accepts only phone-number recipients that can
 * receive SMS and toggles each recipient that changes. Each time the set updates, it hands the
 * whole current list to the callback. Unresolved recipients raise an invalid-number dialog. The
 * contact picker it opens is the choose-contacts activity, seeded with the current recipients so
 * the chooser starts with them preset.
 */
package com.cysadex.vm.frontend

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.frontend.NewImSelectContactsBarFragment
import max.ContactPicker
import max.ContactPickerConfig
import max.ImRecipient
import max.LifecycleLoggingActivity
import max.RecipientError
import max.SelectContactsBarFragment
import max.TaggedLogger

class ForwardVoicemailAsVoicemailSelectContactsBarFragment : SelectContactsBarFragment() {

    companion object {
        private val LOG = TaggedLogger(NewImSelectContactsBarFragment::class.java)
    }

    /**
     * Interface which will be called with the selected recipients.
     */
    interface RecipientsCallback {
        fun onRecipientsSelected(recipients: List<ImRecipient>)
    }

    /**
     * Will be called with the selected recipients once the selection is confirmed.
     */
    var callback: RecipientsCallback? = null

    /**
     * Both conditions must hold, so a phone number that cannot receive SMS is rejected.
     */
    override fun isEligible(recipient: ImRecipient) = recipient.isPhoneNumber && recipient.canReceiveSms()

    override fun onRecipientChanged(recipient: ImRecipient) = toggleRecipient(recipient)

    override fun onRecipientsUpdated() {
        // toList() passes a new list, so later toggles do not change what the callback already
        // received.
        callback?.onRecipientsSelected(recipients.toList())
    }

    override fun onUnresolvedRecipients(recipients: List<ImRecipient>) {
        // The safe cast yields null when the host is not a LifecycleLoggingActivity, and that null
        // is passed on as is.
        RecipientError.INVALID_NUMBER.showReasonDialog(activity as? LifecycleLoggingActivity, recipients)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass call runs for its side effects, and its returned view is not used; the
        // view comes from R.layout.im_new_msg.
        super.onCreateView(inflater, container, savedInstanceState)

        val fragmentView = inflater.inflate(R.layout.im_new_msg, container, false)

        return fragmentView
    }

    override val contactPickerConfig: ContactPickerConfig
        get() {
        return ContactPicker(
            requireActivity(),
            false,
            true,
            false,
            false
        )
    }

    override val contactPickerIntent: Intent
        get() {
        val intent = Intent(activity, ForwardVoicemailAsVoicemailChooseContactsFromListActivity::class.java)
        // The list is written under the same "recipients" key that the chooser activity reads to
        // preset its fragment.
        intent.putParcelableArrayListExtra("recipients", ArrayList<Parcelable>(recipients))
        return intent
    }

    override fun findSendButton(view: View): View {
        // The pick-contact button is what the base class receives when it asks for the send
        // button.
        return view.findViewById(R.id.pickContactButton)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
