package max

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cysadex.engine.AppService

/**
 * Base fragment that keeps AppService bound from onCreate to onDestroy and logs each lifecycle
 * step.
 */
abstract class ServiceBindingFragment : Fragment(), ServiceConnection {
    lateinit var parent: Activity

    lateinit var lifecycleLogger: LifecycleLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleLogger = LifecycleLogger(this, savedInstanceState)
        parent = requireActivity()
        // The bind uses the application context, so it is not tied to the activity instance.
        // BIND_AUTO_CREATE starts the service if it is not running.
        parent.applicationContext.bindService(Intent(parent, AppService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        lifecycleLogger.logCreateView(inflater, container, savedInstanceState)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        lifecycleLogger.logDestroy()
        // Unbinds through the same application context used in onCreate. parent must already be
        // set by then.
        parent.applicationContext.unbindService(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleLogger.logDestroyView()
        super.onDestroyView()
        // Runs after super.onDestroyView, once the view is gone.
        onViewCleanup()
    }

    override fun onPause() {
        lifecycleLogger.logPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleLogger.logResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        lifecycleLogger.logSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        lifecycleLogger.logServiceConnected(name, service)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        lifecycleLogger.logServiceDisconnected(name)
    }

    /**
     * Called after the view has been destroyed.
     */
    open fun onViewCleanup() {
    }
}
