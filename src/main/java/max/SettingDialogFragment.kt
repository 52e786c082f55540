package max

import org.koin.core.context.GlobalContext

import android.content.DialogInterface
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Base dialog fragment that sends an analytics event when the dialog is cancelled.
 */
abstract class SettingDialogFragment : BaseDialogFragment() {

    /**
     * Runs for cancels that reach onCancel; the Cancel button built in createCancelDialog sends
     * the same event through its own click handler.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        cancelAnalytics()
    }

    /**
     * Sends analytics that the dialog has been cancelled.
     */
    fun cancelAnalytics() {
        val analyticsTracker = GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker
        // Both event names are "Setting changed"; the subclass supplies the setting name and the
        // outcome is "Cancelled".
        analyticsTracker.sendEventWithParams(
            "Setting changed",
            "Setting changed",
            getSettingName(),
            "Cancelled",
            "Cancelled")
    }

    /** Get the setting name for analytics **/
    internal abstract fun getSettingName(): String

    /**
     * @return a builder object for the cancel view.
     */
    protected fun createCancelDialog(): AlertDialog.Builder {
        // Themed with the radio-button dialog style.
        val alertDialogBuilder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.dialogRadioButtons))
        alertDialogBuilder.setNegativeButton(R.string.global_Cancel, { _, _ ->
            cancelAnalytics()
        })

        return alertDialogBuilder
    }

    companion object {
        private const val DEFAULT_CODE = 0
    }
}
