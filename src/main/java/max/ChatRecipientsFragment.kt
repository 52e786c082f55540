/*
 * Lets the user search for and pick chat recipients, then acts on Done according to the
 * conversation it was opened for. onCreate reads the conversation id, meeting mode and
 * numbers-only flag before calling super.onCreate. createLoader turns these flags into the contact
 * search query. On Done the list is returned to the calling screen when there is no conversation,
 * added to a group chat for a chatroom id, or used to open a new chat otherwise.
 * updateSelectionButton relabels the Done button as the selection changes.
 */
package max

import org.koin.core.context.GlobalContext

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.frontend.IMNewActivity
import org.koin.core.component.KoinComponent

/**
 * Fragment which provides a list of potential [ImRecipient]s to add to a chat with
 * search ability.
 */
class ChatRecipientsFragment : BaseGroupRecipientsFragment(), KoinComponent {

    override val emptyMessageResId: Int = StringResources.resolveStringId(R.string.you_have_no_im_contacts)
    override val titleResId: Int = R.string.im_add_participants_title

    /**
     * When numbersOnly is set, imEnabled is true without asking ImHelper. searchCallback must be
     * set before loading, or the !! throws.
     */
    override fun createLoader(filter: String): ContactSearchLoader? {
        // Contacts and groups are only selectable when not restricted to numbers.
        val imEnabled =
            numbersOnly || GlobalContext.get().get<ImHelper>().isImEnabled
        val includeSelectableContacts = !numbersOnly
        val includeSelectableGroups = !numbersOnly
        val queryParameters = ContactQueryParameters(
            imEnabled, includeSelectableContacts, includeSelectableGroups,
            meetingMode, false, includeSelectableContacts, false, false
        )
        return ContactSearchLoader(
            requireContext(), searchCallback!!, filter,
            0L, queryParameters
        )
    }

    override fun onDoneClicked() {
        // With no conversation, the recipients are written onto the activity's own starting intent
        // and returned as an OK result with clear_draft false, and the activity finishes.
        if (conversationId == null) {
            logger.logUser("Return to Message Composer: ${recipients.toTypedArray()} and $conversationId")
            val parentActivity = requireActivity()
            val originalIntent = parentActivity.intent
            originalIntent.putParcelableArrayListExtra(
                "recipients",
                ArrayList(recipients)
            )
            originalIntent.putExtra("clear_draft", false)
            requireActivity().setResult(Activity.RESULT_OK, originalIntent)
            requireActivity().finish()
        } else if (GroupChatManager.isChatroomJid(conversationId)) {
            // Only add to the group chat if at least one recipient is a number or is not
            // already in the chat.
            val conversationJid = conversationId
            // With an empty recipient list, any gives false and Done does nothing here.
            val add = recipients.any {
                it.isNumericId ||
                        !GroupChatManager.hasParticipant(
                            context,
                            conversationJid,
                            it.rawAddress
                        )
            }
            if (add) {
                logger.logUser("Add to Group Chat: ${recipients.toTypedArray()} and $conversationId")
                finishSelection();
                val context = requireContext()
                ChatLauncher.openGroupChat(
                    context, ArrayList(recipients),
                    conversationId!!
                )
            }
        } else {
            // With zero or one recipient, Done does nothing; only two or more open a new chat with
            // clear_draft true.
            if (recipients.size > 1) {
                logger.logUser("Add to 1-1 Chat: ${recipients.toTypedArray()} and $conversationId")
                finishSelection();
                val newIntent = Intent(activity, IMNewActivity::class.java)
                newIntent.putParcelableArrayListExtra(
                    "recipients",
                    ArrayList(recipients)
                )
                newIntent.putExtra("clear_draft", true)
                startActivity(newIntent)
            }
        }

    }

    override fun updateSelectionButton() {
        val selectedCount = recipients.size
        // An empty selection still leaves the button enabled, so Done can run with no recipients.
        if (recipients.size == 0) {
            doneButton.setText(R.string.chat_clear_recipients)
            doneButton.isEnabled = true
        } else if (conversationId == null) {
            val count = recipients.size
            doneButton.text = resources.getQuantityString(
                R.plurals.chat_add_selected_recipients_with_count,
                count,
                count
            )
            doneButton.isEnabled = true
        } else {
            // Only additions beyond the existing participants are counted. Example: with
            // existingCount 2 and 5 selected, the label shows 3; with 2 selected, the button is
            // disabled.
            if (recipients.size > existingCount) {
                val count = recipients.size - existingCount
                doneButton.text = resources.getQuantityString(
                    R.plurals.chat_add_selected_recipients_with_count,
                    count,
                    count
                )
                doneButton.isEnabled = true
            } else {
                doneButton.text = getString(R.string.chat_add_selected_recipients)
                doneButton.isEnabled = false
            }
        }
    }

    override fun initContactsLoader() {
        // Which contacts are listed is set by createLoader's query parameters.
        showFragment(ContactSelectionFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requires the host to be a ChooseContactsActivity. The activity's saved state wins over
        // the fragment's saved instance state, which wins over the arguments; if all three are
        // null, the !! throws.
        val savedState: Bundle? = (activity as ChooseContactsActivity).savedState
        val argumentsToRead =
            savedState ?: savedInstanceState ?: arguments
        argumentsToRead!!.let {
            conversationId = it.getString("conversation id")
            meetingMode = it.getBoolean("is meeting")
            numbersOnly = it.getBoolean("with numbers only")
        }

        super.onCreate(savedInstanceState)
        // Stores the first saved instance state on the activity, so later recreations read it
        // through savedState first.
        if (savedInstanceState != null && savedState == null) {
            val activity = context as ChooseContactsActivity
            activity.savedState = savedInstanceState
        }
    }

    companion object {
        private val logger = TaggedLogger(ChatRecipientsFragment::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
