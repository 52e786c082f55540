/*
 * Lets the user pick one phone number of a contact, either at once or through a list dialog.
 * pickContact reads the contact's name and number map from ContactRepository. With exactly one
 * number and no deletion dialog requested, it calls the callback directly; otherwise it copies the
 * map into the fragment arguments and shows this fragment. onCreateDialog lists the map's keys
 * and, on a tap, passes the matching value to the callback. The callback lives only in a field, so
 * a fragment recreated by the system has none and dismisses itself in onAttach.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.fragment.app.FragmentActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ChooseNumberDialogFragment : BaseDialogFragment() {

    companion object : KoinComponent {

        fun pickContact(activity: FragmentActivity, uri: Uri?, callback: ChooseNumberCallback, showDeletionDialog: Boolean) {
            val contactRepository: ContactRepository = get()
            try {
                val displayName = contactRepository.getDisplayName(uri)
                val numbers = contactRepository.getNumbers(uri!!)
                // For an empty map the callback is not called, so the caller gets neither a number
                // nor onCancelled.
                if (numbers.isEmpty()) {
                    log.error("User unexpectedly selected contact with no phone numbers")
                } else if (numbers.size == 1 && !showDeletionDialog) {
                    // Takes the map's value, not its key; the same value is what the list dialog
                    // passes on when tapped.
                    val onlyNumber = numbers.values.toTypedArray()[0]
                    log.logUser("Picked contact with one number ($onlyNumber), do not show dialog")
                    callback.onNumberSelected(onlyNumber, displayName)
                } else {
                    log.logUser("Picked contact with ${numbers.size} number(s), show dialog")
                    val manager = activity.supportFragmentManager
                    val transaction = manager.beginTransaction()
                    // Putting the transaction on the back stack lets Back pop the dialog like any
                    // other fragment transaction.
                    transaction.addToBackStack(null)
                    val args = Bundle()
                    args.putString("displayName", displayName)
                    // Copied into a HashMap, which is Serializable, so it can be stored in the
                    // Bundle and read back in onCreateDialog.
                    val numbersCopy = HashMap(numbers)
                    args.putSerializable("numbersMap", numbersCopy)
                    val frag = ChooseNumberDialogFragment()
                    // The callback is set on this instance rather than in the arguments, so it
                    // does not survive recreation; onAttach relies on that.
                    frag.callback = callback
                    frag.arguments = args
                    frag.show(transaction, "ChooseNumberDialogFragment")
                }
            } catch (e: ContactNotFoundException) {
                log.error("Contact not found in lookup URI.")
            }
        }

        private val log: TaggedLogger = TaggedLogger(
            ChooseNumberDialogFragment::class.java
        )
    }

    var callback: ChooseNumberCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val args = requireArguments()
        val displayName = args.getString("displayName")
        // Keys are the labels shown in the list, and values are the numbers handed to the
        // callback.
        val numbersMap = args.getSerializable("numbersMap") as HashMap<*, *>
        val numbersKeys = numbersMap.keys
        // Fixing the keys in an array gives a stable order, so the adapter position and the click
        // index refer to the same key.
        val numbers = numbersKeys.toTypedArray()
        log.info("Created ChooseNumberDialog for: name=$displayName, numbers=$numbers")

        val builder = AlertDialogBuilder(requireActivity())
        val arrayAdapter = ArrayAdapter<Any?>(
            requireActivity(), R.layout.choose_number_item, numbers
        )
        val listener = object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                log.logUser("Selected number: ${numbers[which]}")
                // For example, a tap on row 1 reads numbers[1] as the key and passes its mapped
                // value, cast to String, with the display name.
                val selectedNumber = numbersMap[numbers[which]] as String
                callback?.onNumberSelected(selectedNumber, displayName)
            }
        }
        builder.setAdapter(arrayAdapter, listener).setTitle(displayName)
        return builder.create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateDialog, so a recreated fragment without a callback is
        // dismissed before its list can be used.
        if (callback == null) {
            log.warn("Callback is null so dismiss the Dialog. This is because the Fragment has been recreated by the system and the reference to the callback has been lost. ")
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling through Back or an outside tap reports onCancelled, whereas choosing a row
        // reports onNumberSelected.
        callback?.onCancelled()
    }

    /**
     * Callback used when selecting a phone number from a contact with multiple phone numbers.
     */
    abstract class ChooseNumberCallback {
        abstract fun onNumberSelected(number: String, name: String?)

        /**
         * An empty default, so callers need only implement onNumberSelected.
         */
        open fun onCancelled() {

        }
    }
}
