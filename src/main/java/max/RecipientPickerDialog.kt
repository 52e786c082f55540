package max

import kotlin.Unit

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * The fragment that shows the recipient selection dialog with all the options.
 */
internal class RecipientPickerDialog : BaseDialogFragment() {
  /**
   * Set only by newInstance; it is not part of the fragment arguments.
   */
  private var listener: RecipientsListener? = null
  /** Whether a recipient has been chosen or not. */
  private var recipientChosen: Boolean = false
  /** Recipients the user can choose from, read from the fragment arguments. */
  private var recipients: List<ImRecipient>? = null

  /**
   * Sets up the array adapter to display the list of recipients.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    super.onCreateDialog(savedInstanceState)
    recipients = requireArguments().getParcelableArrayList(EXTRA_POTENTIAL_RECIPIENTS)

    val inflater = requireActivity().layoutInflater
    val view = inflater.inflate(R.layout.im_recipient_picker_dialog_fragment, null)

    val builder = AlertDialogBuilder(requireActivity())
    builder.setTitle(R.string.integrated_chat_picker_dialog_title)
    builder.setView(view)
    val listView = view.findViewById<ListView>(R.id.list)


    // Labels keep the order of recipients, so an adapter position indexes both lists.
    val dialogArray = recipients!!.map {
      it.getLabel(requireContext())
    }.toTypedArray()

    builder.setNegativeButton(android.R.string.cancel, DismissClickListener)
    val adapter: ArrayAdapter<CharSequence> = object : ArrayAdapter<CharSequence>(requireActivity(), R.layout.im_recipient_picker_dialog_list_item,
        R.id.recipientPickerText,
        dialogArray) {
      override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent)
        val avatarView: ImageView = row.findViewById(R.id.recipientPickerImage)
        val imRecipient =
            recipients!![position]
        avatarView.setImageResource(if (imRecipient.isPhoneNumber) R.drawable.sms else R.drawable.im)
        row.setOnClickListener {
          val imRecipient =
              recipients!![position]
          LOG.logUser("Choose recipient: ${imRecipient.getLabel(requireActivity())}")
          // Set before dismiss so that onDismiss does not also call onDismissed.
          recipientChosen = true
          listener?.onRecipientPicked(imRecipient)
          dialog!!.dismiss()
        }
        return row
      }
    }
    listView.adapter = adapter
    listView.divider = null

    return builder.create()
  }

  /**
   * Informs the listener that no recipient was chosen if the dialog was dismissed.
   */
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    if (!recipientChosen) {
      LOG.logUser("Clicked to cancel/dismiss")
      // Also reached after Cancel, because DismissClickListener dismisses the dialog.
      listener?.onPickerCancelled()
    }
  }

  override fun onViewDestroyed() = Unit
  override fun onDestroyView() {
    super.onDestroyView()
  }
  /**
   * A listener that dismisses the dialog.
   */
  private object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, i: Int) {
      dialog.dismiss()
    }
  }

  companion object {
    private val LOG = TaggedLogger(RecipientPickerDialog::class.java)
    private const val EXTRA_POTENTIAL_RECIPIENTS = "potential_recipients"

    /**
     * Get new instance of the dialog using a list of recipients the user can choose the recipient.
     */
    fun newInstance(
      potentialRecipients: List<ImRecipient>,
      listener: RecipientsListener
    ): RecipientPickerDialog {
      val quickReplyDialog = RecipientPickerDialog()
      val bundle = Bundle(1)
      // The bundle needs an ArrayList, so the list is copied; later changes to the caller's list
      // do not reach the arguments.
      bundle.putParcelableArrayList(EXTRA_POTENTIAL_RECIPIENTS, java.util.ArrayList(potentialRecipients))
      quickReplyDialog.arguments = bundle
      quickReplyDialog.listener = listener
      return quickReplyDialog
    }
  }
}
