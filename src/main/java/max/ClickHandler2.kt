/*
 * Handles clicks on the calling-mode advanced options screen: index chooses the action and target
 * is the activity. Index 0 sets the calling mode from the clicked radio button and refreshes the
 * screen. Index 1 opens the callback numbers screen and logs an analytics event. Index 2 shows a
 * dialog for picking a callback number, and 3 opens the learn-more screen. Any other index throws.
 */
package max

import org.koin.core.context.GlobalContext

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.ctd.frontend.CallbackNumbersActivity
import com.cysadex.settings.frontend.CallingModeAdvancedOptionsActivity
import com.cysadex.settings.frontend.LearnMoreCallbackActivity

/**
 * target is cast to CallingModeAdvancedOptionsActivity in every branch, so any other type fails
 * with ClassCastException when the click happens.
 */
class ClickHandler2(val index: Int, val target: Any): View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                // The clicked view is compared by equality to each radio button looked up by id; a
                // view matching none of them selects nothing.
                val activity = target as CallingModeAdvancedOptionsActivity
                // Select the calling mode matching the clicked radio button
                when (view) {
                    (activity.findViewById<AppCompatRadioButton>(R.id.callingModeAdvancedOptionsVoip) as AppCompatRadioButton?) ->
                        activity.selectCallingMode(CallingMode.VOIP)
                    (activity.findViewById<AppCompatRadioButton>(R.id.callingModeAdvancedOptionsMobile) as AppCompatRadioButton?) ->
                        activity.selectCallingMode(CallingMode.MOBILE_FALLBACK)
                    (activity.findViewById<AppCompatRadioButton>(R.id.callingModeAdvancedOptionsCallback) as AppCompatRadioButton?) ->
                        activity.selectCallingMode(CallingMode.CTD)
                    (activity.findViewById<AppCompatRadioButton>(R.id.callingModeAdvancedOptionsAsk) as AppCompatRadioButton?) ->
                        activity.selectCallingMode(CallingMode.ASK)
                }
                // Runs whether or not a button matched, so the screen reflects the current
                // selection after every click in this branch.
                activity.updateViews()
            }
            1 -> {
                val activity = target as CallingModeAdvancedOptionsActivity
                CallingModeAdvancedOptionsActivity.logger.d("Clicked on Callback Numbers")
                activity.startActivity(Intent(activity, CallbackNumbersActivity::class.java))
                GlobalContext.get().get<AnalyticsTracker>()
                    .logEvent("Setting changed", "Setting changed", "Outgoing my phones")
            }
            2 -> {
                val activity = target as CallingModeAdvancedOptionsActivity
                CallingModeAdvancedOptionsActivity.logger.d("Clicked on CTD call from view")
                // Capacity 2 matches the two entries put below: selectedIndex and the callback
                // numbers converted to an array.
                val bundle = Bundle(2)
                bundle.putInt("selectedIndex", activity.selectedCallbackIndex)
                bundle.putStringArray("items", activity.callbackNumbers.toTypedArray())
                val dialog = ChooseCallbackNumberDialog()
                dialog.arguments = bundle
                // The activity's listener is handed to the dialog before show, so the choice can
                // reach the activity.
                dialog.listener = activity.callbackNumberListener
                dialog.show(activity.supportFragmentManager, "ChooseCallbackNumberDialog")
            }
            3 -> {
                val activity = target as CallingModeAdvancedOptionsActivity
                CallingModeAdvancedOptionsActivity.logger.d("Clicked 'Learn More'")
                activity.startActivity(Intent(activity, LearnMoreCallbackActivity::class.java))
            }
            else -> throw NullPointerException()
        }
    }
}
