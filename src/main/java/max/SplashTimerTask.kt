package max

import java.util.TimerTask

/**
 * Ends the splash screen: when the splash timer fires, the activity binds the app service on its
 * UI thread, as it does straight away once the splash has been shown.
 */
class SplashTimerTask(private val activity: BaseLoginActivity) : TimerTask() {

    override fun run() {
        activity.runOnUiThread { activity.bindAppService() }
    }
}
