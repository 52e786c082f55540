package max

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * App-wide session state that activities observe while resumed. Going to the background is
 * reported here by LifecycleLoggingActivity; the state then reads false until an activity comes
 * back to the foreground and observes it.
 */
class SessionViewModel {
    private val foregroundState = MutableLiveData(true)

    /** True while the app is in the foreground, false once it went to the background. */
    val state: LiveData<Boolean> get() = foregroundState

    fun onAppBackgrounded() {
        foregroundState.postValue(false)
    }

    fun onAppForegrounded() {
        foregroundState.postValue(true)
    }
}
