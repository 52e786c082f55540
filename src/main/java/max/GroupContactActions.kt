package max

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.cysadex.groupcontacts.frontend.GroupContactEditActivity
import com.cysadex.groupcontacts.frontend.GroupContactViewDetailsActivity
import com.cysadex.im.frontend.IMNewActivity

/**
 * Opens the group contact screens (view, create, edit) and the delete confirmation from a list or
 * details screen.
 */
class GroupContactActions(private val activity: Context?) {
    /** Shows the group contact's details; readOnly hides its editing actions. */
    fun viewGroupContact(groupContactId: Long?, readOnly: Boolean) {
        val host = activity ?: return
        LOG.logUser("View group contact $groupContactId")
        host.startActivity(Intent(host, GroupContactViewDetailsActivity::class.java)
            .putExtra("GROUP_CONTACT_ID", groupContactId ?: 0L)
            .putExtra("read only", readOnly))
    }

    /** Opens the group contact for editing, with members preselected when given. */
    fun editGroupContact(groupContactId: Long?, members: ArrayList<ImRecipient>?) {
        val host = activity ?: return
        val intent = Intent(host, GroupContactEditActivity::class.java)
            .putExtra("GROUP_CONTACT_ID", groupContactId ?: 0L)
            .putExtra("GROUP_CONTACT_EDIT", true)
        if (members != null) intent.putParcelableArrayListExtra("GROUP_CONTACT_MEMBER", members)
        host.startActivity(intent)
    }

    /** Opens the screen creating a group contact, with a name and members preset when given. */
    fun createGroupContact(name: String?, members: ArrayList<ImRecipient>?) {
        val host = activity ?: return
        val intent = Intent(host, GroupContactEditActivity::class.java)
            .setAction(CREATE_ACTION)
        if (name != null) intent.putExtra("GROUP_CONTACT_NAME", name)
        if (members != null) intent.putParcelableArrayListExtra("GROUP_CONTACT_MEMBER", members)
        host.startActivity(intent)
    }

    /**
     * Asks the user to confirm deleting the group contact; the dialog deletes it. Nothing is
     * shown without a fragment manager.
     */
    fun deleteGroupContact(fragmentManager: FragmentManager?, groupContactId: Long, owner: Activity?) {
        val manager = fragmentManager ?: return
        LOG.logUser("Delete group contact $groupContactId from ${owner ?: activity}")
        val dialog = DeleteGroupContactDialog()
        dialog.arguments = android.os.Bundle().apply { putLong("groupContactId", groupContactId) }
        dialog.show(manager, "DeleteGroupContactDialog")
    }

    /** Starts a new group contact holding the recipient, for the user to name and complete. */
    fun addToGroupContact(recipient: ImRecipient) {
        LOG.logUser("Add $recipient to a group contact")
        createGroupContact(null, arrayListOf(recipient))
    }

    /** Opens a new chat addressed to the group contact; its members are unpacked when sending. */
    fun startChat(host: Activity, groupContactId: Long) {
        LOG.logUser("Start chat with group contact $groupContactId")
        host.startActivity(Intent(host, IMNewActivity::class.java)
            .putParcelableArrayListExtra("recipients", arrayListOf(ImRecipient.fromId(null, groupContactId))))
    }

    /**
     * Replaces each group contact (numeric id) with its members; other recipients stay as they
     * are. Order is kept and duplicates are dropped.
     */
    fun unpackRecipients(recipients: Collection<ImRecipient?>): List<ImRecipient> {
        val unpacked = LinkedHashSet<ImRecipient>()
        for (recipient in recipients) {
            if (recipient == null) continue
            if (recipient.isNumericId) {
                unpacked.addAll(GroupContactManager.getGroupContactMembers(activity, recipient.contactId))
            } else {
                unpacked.add(recipient)
            }
        }
        return unpacked.toList()
    }

    /** The recipients with group contacts unpacked into their members, as a set. */
    fun resolveRecipients(recipients: Collection<ImRecipient?>): Set<ImRecipient> =
        HashSet(unpackRecipients(recipients))

    companion object {
        private val LOG = TaggedLogger(GroupContactActions::class.java)

        /** The action GroupContactEditFragment reads as create mode. */
        private const val CREATE_ACTION = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.CREATE_GROUP_CONTACT"
    }
}
