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
import androidx.fragment.app.ListFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cysadex.engine.AppService

/**
 * Base list fragment that keeps AppService bound from onCreate to onDestroy and logs each lifecycle
 * step. The list content sits in a SwipeRefreshLayout, so pulling the list down asks for a refresh.
 */
abstract class ServiceBindingFragment : ListFragment(), ServiceConnection {
    lateinit var parent: Activity

    /** Wraps the list content; set in onCreateView. */
    var swipeRefreshLayout: SwipeRefreshLayout? = null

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
        val content = super.onCreateView(inflater, container, savedInstanceState)
        val layout = SwipeRefreshLayout(inflater.context)
        layout.addView(content)
        // The layout's child is the list's container, so ask the list itself whether it can scroll up.
        layout.setOnChildScrollUpCallback { _, _ -> listView.canScrollVertically(-1) }
        swipeRefreshLayout = layout
        return layout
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
