/*
 * Runs the recipient bar of the meeting-invite screen, which must be hosted by
 * InviteMeetingParticipantsActivity. Each recipient the user enters is checked before it is added.
 * A numeric id is treated as a group contact that must have members. Any other recipient must be
 * online according to the contacts repository. The host activity is told the recipient count and
 * receives the final set of online buddies to invite. The invite button is looked up once and
 * cached until the view is destroyed.
 */
package max

import org.koin.core.context.GlobalContext

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.frontend.ContactsEntryTextView
import com.cysadex.im.frontend.IMAddParticipantsActivity
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity

class MeetingInviteesFragment : SelectContactsBarFragment(), IMCannotAddContactsDialogFragment.IMCannotAddContactsDialogFragmentListener {
    private var inviteActivity: InviteMeetingParticipantsActivity? = null

    override val preferenceName: String? = "meetingInvitees"

    /**
     * Accepts only recipients that are not phone numbers and can receive SMS.
     */
    override fun isEligible(recipient: ImRecipient): Boolean {
        return !recipient.isPhoneNumber && recipient.canReceiveSms()
    }

    override fun onRecipientChanged(recipient: ImRecipient) {
        // A numeric id is treated as a group contact id: it is looked up only when the group has
        // members, otherwise an empty-group dialog is shown.
        if (recipient.isNumericId) {
            val groupContactId = recipient.contactId
            val groupContacts = GroupContactManager.getGroupContactMembers(
                inviteActivity,
                groupContactId
            )
            if (!groupContacts.isEmpty()) {
                doContactLookupAndAddRecipient(recipient, true, false)
            } else {
                RecipientError.GROUP_CONTACT_EMPTY.showReasonDialog(inviteActivity, null)
            }
            return
        }
        val presenceBuddy: ContactsRepository = GlobalContext.get().get(ContactsRepository::class, null, null)
        // getImAddress must return non-null here, or this throws.
        val presence = presenceBuddy.getPresence(recipient.getImAddress(imSystem)!!)
        // A missing presence entry counts as offline and ends the handling with a dialog.
        if (presence == null || !presence.isOnline) {
            RecipientError.MEETING_CONTACT_OFFLINE.showReasonDialog(inviteActivity, null)
            return
        }
        // Phone-number recipients are added directly and then also go through the contact lookup.
        if (recipient.isPhoneNumber) {
            addRecipient(recipient)
        }
        doContactLookupAndAddRecipient(recipient, true, false)
    }

    override fun onRecipientsUpdated() {
        // Updates the invite button text with the current recipient count; the fragment must be
        // attached.
        inviteActivity!!.updateInviteButtonText(recipients.size)
    }

    override fun onUnresolvedRecipients(recipients: List<ImRecipient>) {
        RecipientError.MEETING_NO_MATCHING_CONTACT.showReasonDialog(inviteActivity, recipients)
    }

    override fun onContactsConfirmed(frag: IMCannotAddContactsDialogFragment, onlineBuddies: List<ImRecipient>) {
        // Converting to a set means a buddy listed twice is invited once.
        inviteActivity!!.inviteParticipants(onlineBuddies.toSet())
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws if the fragment is attached to any other activity.
        inviteActivity = activity as InviteMeetingParticipantsActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.im_new_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val branding: BrandingUtils = GlobalContext.get().get(BrandingUtils::class, null, null)
        view.findViewById<TextView>(R.id.only_im_contacts).text = getString(R.string.im_invite_hint, branding.appName)
        val context = parentActivity
        val entryView: ContactsEntryTextView = contactsEntryView

        // The soft keyboard is requested for the contacts entry field as soon as the view exists;
        // SHOW_IMPLICIT makes this a request that the input method may ignore.
        val inputMethodManager = context.getSystemService(InputMethodManager::class.java)!!

        inputMethodManager.showSoftInput(entryView, InputMethodManager.SHOW_IMPLICIT)
    }

    override val contactPickerConfig: ContactPickerConfig
        get() {
        return ContactPicker(requireActivity(), true, false, true, true)
    }

    override val contactPickerIntent: Intent
        get() {
        // Passes the current recipients to the picker and marks the request as coming from a
        // meeting.
        val addParticipantsIntent: Intent = Intent(parentActivity, IMAddParticipantsActivity::class.java)
                .putParcelableArrayListExtra("recipients", ArrayList(recipients))
                .putExtra("is meeting", true)
        return addParticipantsIntent
    }

    var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the pick-contact button from the cache; on a cache miss the button is looked up in
     * the fragment's view. If there is no view and nothing cached, the cast below throws, so this
     * must run while the view exists.
     */
    override fun findSendButton(view: View): ImageButton {
        // Views are looked up once and then served from the cache
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var pickContactButton = viewCache!![R.id.pickContactButtonForMeeting]
        if (pickContactButton == null) {
            val root = getView()
            if (root != null) {
                pickContactButton = root.findViewById<View>(R.id.pickContactButtonForMeeting)
                viewCache!![R.id.pickContactButtonForMeeting] = pickContactButton
            }
        }
        return pickContactButton as ImageButton
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    /**
     * Clearing the cache makes a recreated view look up its own button instead of returning one
     * from the destroyed view.
     */
    override fun onViewDestroyed() {
        viewCache?.let { cache ->
            cache.clear()
        }
    }

    companion object {
        private val LOG = TaggedLogger(MeetingInviteesFragment::class.java)
    }
}
