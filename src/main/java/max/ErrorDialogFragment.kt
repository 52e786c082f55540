/*
 * Shows a blocking error dialog built from the fragment arguments ERROR_MESSAGE, UPGRADE and
 * TITLE_RES, and logs a "User booted" analytics event with the message. Both exit paths call
 * removeAccount2 on the shared sessionManager, finish the host activity and remove the
 * ErrorMessage entry from AccountTypes. The OK path then restarts at SplashScreenActivity with
 * ForceAddAccount set. The upgrade path instead opens the brand upgrade URL.
 */
package max

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.frontend.SplashScreenActivity

import org.koin.core.context.GlobalContext

class ErrorDialogFragment : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val args = requireArguments()
        val errorMessage = args.getString("ERROR_MESSAGE")
        val upgrade = args.getBoolean("UPGRADE")
        val title = args.getInt("TITLE_RES")
        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(errorMessage)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setIcon(R.drawable.alert_dialog_icon)
        GlobalContext.get().get<AnalyticsTracker>()
            .sendEventWithParam("User booted", "Reason", errorMessage)
        val upgradeServerUrl = GlobalContext.get().get<BrandingUtils>()
            .context.getString(R.string.BRAND_UPGRADE_URL)
        // The upgrade button needs both a non-empty BRAND_UPGRADE_URL and the UPGRADE argument.
        // For example, UPGRADE true with an empty URL leaves only the OK button.
        var hasClientServerVersionMismatch = true
        if ("" == upgradeServerUrl) {
            hasClientServerVersionMismatch = false
        }

        if (hasClientServerVersionMismatch && upgrade) {
            alertDialogBuilder.setNeutralButton(R.string.login_upgrade) { _: DialogInterface, _: Int ->
                LOG.logUser("Clicked upgrade button")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(upgradeServerUrl)
                startActivity(intent)
                // sessionManager is a static field read with !!, so it must be assigned before
                // either button is tapped, or the tap throws.
                sessionManager!!.removeAccount2()
                requireActivity().finish()
                AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage")
            }
        }
        alertDialogBuilder.setPositiveButton(R.string.global_OK) { _: DialogInterface, _: Int ->
            LOG.logUser("Clicked OK")
            requireActivity().finish()
            sessionManager!!.removeAccount2()
            val forceAddIntent = Intent(activity, SplashScreenActivity::class.java)
            forceAddIntent.putExtra("ForceAddAccount", true)
            startActivity(forceAddIntent)
            AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage")
        }
        return alertDialogBuilder.create()
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val LOG = TaggedLogger(
            ErrorDialogFragment::class.java
        )
        /**
         * Shared by every instance through the companion object, so whichever caller assigns it
         * last decides which helper both buttons act on.
         */
        var sessionManager: MainTabHelper? = null
    }
}
