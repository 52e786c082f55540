/*
 * Builds the in-call "more options" list dialog by starting from a string-array of labels and
 * dropping every option that is unavailable or whose own button is already visible. A tap is
 * mapped back to an action by comparing the chosen label with the same string resources, so the
 * array labels and these strings must match exactly. The host activity must be an
 * InAudioCallActivity, or the cast during dialog creation throws.
 */
package max

import kotlin.Unit

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.cysadex.call.frontend.InAudioCallActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class MoreOptionsDialog : BaseDialogFragment() {
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    super.onCreateDialog(savedInstanceState)
    val context: Context = requireActivity()
    val callActivity = activity as InAudioCallActivity
    val resources = context.resources
    val buttons: InCallButtonController = callActivity.callButtonController
    val optionsArray = resources.getStringArray(R.array.in_call_more_options)
    val options: MutableList<String> = optionsArray.toMutableList()

    // Only offer options that are available but whose button is not already shown.
    val switchable = buttons.pushEnabled || buttons.canSwitchAudio
    // The switch option counts as available when either push or audio switching is enabled.
    if (!switchable || buttons.switchButton.visibility == View.VISIBLE) {
      // remove drops only the first equal label, and a label absent from the array leaves the list
      // unchanged.
      options.remove(resources.getString(R.string.switch_btn))
    }
    if (!buttons.canVideo || buttons.videoButton.visibility == View.VISIBLE) {
      options.remove(resources.getString(R.string.video))
    }
    if (!buttons.canCrm || buttons.crmButton.visibility == View.VISIBLE) {
      options.remove(resources.getString(R.string.crm_btn))
    }

    // The adapter and the click listener share this one filtered array, so the index `which`
    // points at the label the user saw.
    val optionArray = options.toTypedArray()

    val optionsAdapter: ArrayAdapter<String> = OptionsAdapter(context, optionArray)
    val builder = AlertDialogBuilder(context)
    builder.setTitle(R.string.more_options_title)
    val clickListener: DialogInterface.OnClickListener = OptionClickListener(optionArray, resources, callActivity)
    builder.setAdapter(optionsAdapter, clickListener)
    return builder.create()
  }

  override fun onViewDestroyed() = Unit

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private class OptionsAdapter(context: Context, items: Array<String>) : ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items)
  private class OptionClickListener (
    private val items: Array<String>,
    private val resources: Resources,
    private val activity: InAudioCallActivity,
    ) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
      LOG.logUser("Clicked on item $which")
      // Matching is by text, so if two options had equal labels, both would run the first matching
      // branch.
      if (items[which] == resources.getString(R.string.video)) {
        activity.onVideoClicked()
      } else if (items[which] == resources.getString(R.string.switch_btn)) {
        activity.switchCall()
      } else if (items[which] == resources.getString(R.string.crm_btn)) {
        activity.searchCrm()
      } else {
        // Any label not covered by the branches is only logged; no action runs.
        LOG.error("Unknown item " + items[which])
      }
    }
  }

  companion object {
    private val LOG = TaggedLogger(MoreOptionsDialog::class.java)
  }
}
