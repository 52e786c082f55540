package max

import androidx.lifecycle.Observer

/**
 * Observes SessionViewModel.state for a resumed activity: a resumed activity is in the
 * foreground, so a background state seen here is logged and set back to foreground.
 */
class SessionObserver(private val activity: LifecycleLoggingActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (!value) {
            LifecycleLoggingActivity.logger.info("${activity.javaClass.simpleName} back from the background")
            activity.sessionLazy.value.onAppForegrounded()
        }
    }
}
