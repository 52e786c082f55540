/*
 * Asks the user to rate the app, with three choices: open RatingActivity, never ask again, or
 * decline. Never-again binds to AppService, stops rating notifications through the notifier from
 * the binder, refreshes the toolbar rating icon when the host is MainActivity, and then unbinds.
 * The binding context is held in boundContext between bindService and the connection callback; it
 * is the only shared state.
 */
package max

import org.koin.core.component.KoinComponent

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.cysadex.engine.AppService
import com.cysadex.main.frontend.MainActivity
import com.cysadex.rating.frontend.RatingActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

import org.koin.core.parameter.parametersOf

class RatingDialog : DialogFragment(), KoinComponent {

    /**
     * Set just before bindService and cleared once the callback unbinds, so null means no binding
     * is pending.
     */
    private var boundContext: Context? = null

    val ratingNotifierConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Requires the binder to implement ServiceBinderInterface with a non-null notifier;
            // otherwise the cast or !! throws.
            val notifier = (service as ServiceBinderInterface).ratingNotifier!!
            notifier.onPreventRatingNotifications()

            val host = boundContext
            if (host is MainActivity) {
                host.updateRatingIcon(host.findViewById<ImageView>(R.id.toolbarRating))
            }
            // Unbinds through the same context that bound, so the binding lasts only long enough
            // to deliver this one call.
            host?.unbindService(this)
            boundContext = null
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Resolved through Koin, with this dialog's context passed as the parameter.
        val feedbackTracker: FeedbackTracker = getKoin().get<FeedbackTracker>(null) { parametersOf(requireContext()) }
        // The rating notification (id 401) is removed every time the dialog is built, which
        // includes recreation by the fragment manager.
        feedbackTracker.cancel(401)

        val dialog = AlertDialog.Builder(requireContext())
        dialog.setMessage(R.string.rating_dialog_title)

        // Both rating buttons share one listener class, told apart by the Button value; the
        // negative button only logs and relies on the default dismissal.
        dialog.setPositiveButton(R.string.rating_dialog_positive_button, RatingClickListener(this, RatingClickListener.Button.SHOW_RATING_PAGE))
        dialog.setNeutralButton(R.string.rating_dialog_neutral_button, RatingClickListener(this, RatingClickListener.Button.NEVER_AGAIN))
        dialog.setNegativeButton(R.string.rating_dialog_negative_button, NoThanksClickListener())

        return dialog.create()
    }

    private class RatingClickListener(
        private val owner: RatingDialog,
        private val button: Button
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            when (button) {
                Button.SHOW_RATING_PAGE -> {
                    logger.logUser("Selected 'Yes' in the rating dialog")
                    owner.dismiss()
                    val intent = Intent(owner.requireContext(), RatingActivity::class.java)
                    owner.startActivity(intent)
                }
                Button.NEVER_AGAIN -> {
                    logger.logUser("Selected 'Never Again' in the rating dialog")
                    // Binding to the service stops further rating notifications once connected
                    val bindContext = owner.requireContext()
                    // The dialog is dismissed right after binding and the callback comes later, so
                    // it uses this stored context rather than the fragment's own.
                    owner.boundContext = bindContext
                    bindContext.bindService(Intent(bindContext, AppService::class.java), owner.ratingNotifierConnection, Context.BIND_AUTO_CREATE)
                    owner.dismiss()
                }
            }
        }

        enum class Button {
            SHOW_RATING_PAGE, NEVER_AGAIN
        }
    }

    private class NoThanksClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            logger.logUser("Selected 'No' in the rating dialog")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val logger = TaggedLogger(RatingDialog::class.java)
    }
}
