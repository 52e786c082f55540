/*
 * Builds an alert dialog that lists the subscribers who could not be added, choosing meeting or
 * conversation wording from a forMeeting flag. On OK it passes the other list back to the target
 * fragment. The arguments offlineBuddies, onlineBuddies and forMeeting are all read when the
 * dialog is created. show is skipped when a fragment with the same tag already exists.
 */
package max

import androidx.fragment.app.FragmentManager
import androidx.appcompat.app.AlertDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Dialog displayed to explain when less than the requested number of subscribers could be added
 * to a conversation. Asks for confirmation before carrying on.
 */
class IMCannotAddContactsDialogFragment : BaseDialogFragment(), AdapterView.OnItemClickListener {
    /**
     * The target fragment must implement this; it receives the online list, meaning those who can
     * be added.
     */
    interface IMCannotAddContactsDialogFragmentListener {
        fun onContactsConfirmed(
            cannotAddContactsDialog: IMCannotAddContactsDialogFragment,
            selectedBuddies: List<ImRecipient>
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // requireArguments throws without arguments, and the `!!` means both list keys must be
        // present.
        val args = requireArguments()
        val offlineBuddies =
            args.getParcelableArrayList<ImRecipient>("offlineBuddies")!!
        val onlineBuddies =
            args.getParcelableArrayList<ImRecipient>("onlineBuddies")!!
        val forMeeting = args.getBoolean("forMeeting")

        val context = requireActivity()
        val layoutInflater = context.layoutInflater
        val layout = layoutInflater.inflate(R.layout.im_cannot_add_contacts_dialog_fragment, null)

        val messageRes = when {
            forMeeting ->
                Pair(R.string.meeting_offline_contacts_dialog_body1, R.string.meeting_offline_contacts_dialog_body2)
            else ->
                Pair(R.string.cannot_add_offline_contacts_dialog_first_para_text, R.string.cannot_add_offline_contacts_dialog_second_para_text)
        }

        (layout.findViewById<View>(R.id.firstPara) as TextView).setText(messageRes.first)
        (layout.findViewById<View>(R.id.secondPara) as TextView).setText(messageRes.second)

        // Show list of offline buddies.
        val list: ListView = layout.findViewById(R.id.list)
        // Each recipient needs a non-null display name or the map throws. The offline marker is
        // hidden in the meeting variant.
        list.adapter = BuddyAdapter(
            requireActivity(),
            offlineBuddies.map { it.displayNameOrDefault!! },
            showPresence = !forMeeting
        )
        // onItemClick is empty, so tapping a row has no effect.
        list.setOnItemClickListener(this)

        val titleRes: Int
        if (forMeeting) {
            titleRes = R.string.meeting_offline_contacts_dialog_title
        } else {
            titleRes = R.string.im_cannot_add_offline_contact_dialog_title
        }

        // The OK handler casts targetFragment, so it fails if there is no target or the target
        // does not implement the listener. No other button is added.
        return AlertDialog.Builder(requireActivity())
            .setView(layout)
            .setPositiveButton(R.string.global_OK) { _: DialogInterface, _: Int ->
                LOG.logUser("Clicked OK")
                (targetFragment as IMCannotAddContactsDialogFragmentListener).onContactsConfirmed(
                    this,
                    onlineBuddies
                )
            }
            .setTitle(titleRes)
            .create()
    }

    /**
     * Prevents a second copy when show is called again with the same tag, such as on repeated
     * taps.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val fragmentWithThisTag = manager.findFragmentByTag(tag)
        // If a dialog with the given tag has already been created, don't recreate it.
        if (fragmentWithThisTag == null) {
            super.show(manager, tag)
        }
    }

    /**
     * Adapter that displays a list of other buddies, and whether they are currently
     * available.
     */
    private inner class BuddyAdapter(
        private val context: Activity,
        private val offlineBuddies: List<String>,
        private val showPresence: Boolean
    ) : ArrayAdapter<String>(context, R.layout.im_cannot_add_contacts_dialog_list_item, offlineBuddies) {
        /**
         * Inflates a new row for each call without reusing convertView. With presence shown, the
         * text is the name, a space and the offline string in parentheses.
         */
        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = context.layoutInflater
            val rowView = inflater.inflate(R.layout.im_cannot_add_contacts_dialog_list_item, null, true)
            val txtTitle = rowView.findViewById<TextView>(R.id.txt)
            txtTitle.text = "" + offlineBuddies[position] +
                    if (showPresence) {
                        " (" + this@IMCannotAddContactsDialogFragment.getString(R.string.im_presence_offline) + ")"
                    } else {
                        ""
                    }
            return rowView
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {}

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val LOG = TaggedLogger(IMCannotAddContactsDialogFragment::class.java)
    }
}
