/*
 * Base activity that records each lifecycle step through a LifecycleLogger created in onCreate,
 * and links the app's foreground state to a session view model. SessionViewModel and
 * ForegroundTracker both come lazily from the global Koin context through the resolver classes. A
 * listener added to the tracker in onCreate and removed in onDestroy reports backgrounding to the
 * session. Between onResume and onPause a new SessionObserver watches the session state, so
 * subclass overrides of these methods must call super.
 */
package max

import androidx.appcompat.app.AppCompatActivity
import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import com.cysadex.common.ForegroundTracker

/**
 * Base activity that logs its lifecycle and watches whether the app is in the foreground.
 */
abstract class LifecycleLoggingActivity : AppCompatActivity(), KoinComponent {

    companion object {
        val logger = TaggedLogger(LifecycleLoggingActivity::class.java)
    }

    /**
     * Set in onCreate; a logging call made before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleLogger: LifecycleLogger

    var optionsMenu: Menu? = null

    val sessionLazy: Lazy<SessionViewModel> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, SessionResolver(this, null, null))
    var resumed = false
    /**
     * Holds the observer added in onResume so that onPause removes that same one, which keeps at
     * most one observer attached across pause and resume cycles.
     */
    private var sessionObserver: SessionObserver? = null
    val foregroundTrackerLazy: Lazy<ForegroundTracker> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ForegroundTrackerResolver(this, null, null))
    val foregroundListener: ForegroundTracker.ForegroundListener = object : ForegroundTracker.ForegroundListener {
        override fun onBackground() {
            // No longer active
            sessionLazy.value.onAppBackgrounded()
        }

        override fun onForeground() { }
    }

    /**
     * Koin must already be started when the lazy properties are first read, which for the tracker
     * happens in onCreate.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleLogger = LifecycleLogger(this, savedInstanceState)
        // Watch whether the app is in the foreground or background
        foregroundTrackerLazy.value.addListener(foregroundListener)
    }

    override fun onDestroy() {
        lifecycleLogger.logDestroy()

        foregroundTrackerLazy.value.removeListener(foregroundListener)
        super.onDestroy()
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        optionsMenu = menu
        return super.onMenuOpened(featureId, menu)
    }

    /**
     * Closes the last menu that was opened, if any, and detaches the observer; the next onResume
     * attaches a new one.
     */
    override fun onPause() {
        lifecycleLogger.logPause()
        // Close any menu that is displayed
        optionsMenu?.close()
        sessionObserver?.let { sessionLazy.value.state.removeObserver(it) }
        sessionObserver = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleLogger.logResume()

        val observer = SessionObserver(this)
        sessionObserver = observer
        sessionLazy.value.state.observe(this, observer)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        lifecycleLogger.logSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Open hook that only logs; an override should call super to keep the log entry.
     */
    open fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        lifecycleLogger.logServiceConnected(name, service)
    }

    open fun onServiceDisconnected(name: ComponentName?) {
        lifecycleLogger.logServiceDisconnected(name)
    }

    override fun onStart() {
        super.onStart()
        lifecycleLogger.logStart()
    }

    override fun onStop() {
        lifecycleLogger.logStop()
        super.onStop()
    }
}
