/*
 * Shows an alert explaining a failed chat login. The ResultCode stored under "ChatLoginResult" in
 * the fragment arguments is turned into a message through StringResources.errorMessageId, and the
 * OK button only logs the click before the dialog closes.
 */
package max

import androidx.appcompat.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

///////////////////////////////////////////////////////////////////////////////////////////////////
// This dialog-fragment shows why the chat login failed.
///////////////////////////////////////////////////////////////////////////////////////////////////
class ChatLoginErrorDialogFragment : BaseDialogFragment() {

    companion object {
        private val logger = TaggedLogger(ChatLoginErrorDialogFragment::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The `!!` below throws if the arguments hold no ResultCode under this key, so the
        // fragment must always be created with one.
        val errorReason = requireArguments().getSerializable("ChatLoginResult") as ResultCode?
        val ad = AlertDialog.Builder(requireActivity())
        ad.setTitle(R.string.im_login_failed_title)
        ad.setMessage(StringResources.errorMessageId(errorReason!!.code))
        ad.setPositiveButton(R.string.global_OK, ChatLoginErrorDialogFragment.ChatLoginErrorOkListener)
        return ad.create()
    }

    override fun onViewDestroyed() {}

    /**
     * One shared listener instance serves every dialog; it only writes the click to the user log.
     */
    object ChatLoginErrorOkListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            logger.logUser("Clicked OK after chat login error popup")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
