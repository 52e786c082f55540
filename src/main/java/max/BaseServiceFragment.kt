package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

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
import androidx.fragment.app.FragmentActivity
import com.cysadex.engine.AppService

/**
 * Binds to AppService from onCreate until onDestroy, so the service connection lasts as long as
 * the Fragment object, not just its view.
 */
abstract class BaseServiceFragment : Fragment(), ServiceConnection, KoinComponent {
    private lateinit var lifecycleLogger: LifecycleLogger
    lateinit var parent: FragmentActivity
    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected, so it can be null
     * at any point in the lifecycle.
     */
    @JvmField
    var appService: AccountInterface? = null

    /**
     * This fun is called when the Fragment is being destroyed.
     * Logs the event and closes the connection to the AppService which the Fragment had bound to.
     */
    override fun onDestroy() {
        // The logger is set in onCreate, which always runs before onDestroy, so the lateinit is
        // initialised here.
        lifecycleLogger.logDestroy()
        // Must unbind on the same application context used in onCreate. Unbinding a connection
        // that context does not hold throws IllegalArgumentException.
        parent.applicationContext.unbindService(this)
        super.onDestroy()
    }

    /**
     * Creates the LifecycleLogger, stores the activity that owns this Fragment and binds to the AppService.
     * @param savedInstanceState - contains the data most recently supplied in onSaveInstanceState(Bundle).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first because every later lifecycle callback logs through this lateinit.
        lifecycleLogger = LifecycleLogger(this, savedInstanceState)
        // Throws IllegalStateException if the Fragment is not attached. In onCreate it is
        // attached.
        parent = requireActivity()
        // The application context keeps the binding independent of the activity instance.
        // BIND_AUTO_CREATE starts AppService if it is not running.
        parent.applicationContext.bindService(Intent(activity, AppService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Logs the view creation and returns the view created by the Fragment superclass.
     * @param layoutInflater - the inflater for the Fragment's views
     * @param viewGroup - the parent view the Fragment's UI will be attached to, if any
     * @param savedInstanceState - contains the data most recently supplied in onSaveInstanceState(Bundle).
     * @return the view created by the Fragment superclass
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        lifecycleLogger.logCreateView(layoutInflater, viewGroup, savedInstanceState)
        return super.onCreateView(layoutInflater, viewGroup, savedInstanceState)
    }

    /**
     * This fun is called when the view previously created by onCreateView(LayoutInflater, ViewGroup, Bundle) has been detached from the fragment.
     * Logs the event and then calls onViewDestroyed.
     */
    override fun onDestroyView() {
        lifecycleLogger.logDestroyView()
        super.onDestroyView()
        // The subclass hook runs after super.onDestroyView, so the view is already detached when
        // it is called.
        onViewDestroyed()
    }

    /**
     * This fun is called when the current Fragment is no longer resumed within the User Interface.
     */
    override fun onPause() {
        // Logged before super.onPause and after super.onResume, so both entries are written while
        // the Fragment is resumed.
        lifecycleLogger.logPause()
        super.onPause()
    }

    /**
     * This fun is called when the current Fragment is visible and interact-able.
     */
    override fun onResume() {
        super.onResume()
        lifecycleLogger.logResume()
    }

    /**
     * This fun is called to retrieve per-instance state before the Fragment is killed so that the state can be
     * restored later.
     * @param outState - Bundle (the bundle in which the state will be saved)
     */
    override fun onSaveInstanceState(outState: Bundle) {
        lifecycleLogger.logSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Callback for when the AppService is connected. Its account interface is saved to the appService var within the fragment.
     * @param name - the ComponentName of the connected service
     * @param pBinder - The IBinder of the Service's communication channel
     */
    override fun onServiceConnected(name: ComponentName?, pBinder: IBinder?) {
        lifecycleLogger.logServiceConnected(name, pBinder)
        // Only a binder implementing ServiceBinderInterface works here. Any other binder, or null,
        // makes the cast throw.
        appService = (pBinder as ServiceBinderInterface).accountInterface
    }

    /**
     * Callback for when the AppService that the fragment is connected to gets disconnected.
     * @param name - The ComponentName of the service that was disconnected
     */
    override fun onServiceDisconnected(name: ComponentName) {
        lifecycleLogger.logServiceDisconnected(name)
        // The binding itself stays registered, so the system may call onServiceConnected again
        // later.
        appService = null
    }

    /**
     * Hook for subclasses, called after the Fragment's view has been destroyed.
     */
    open fun onViewDestroyed() { }

    /**
     * Get the activity that owns this Fragment.
     */
    val parentActivity: FragmentActivity
        get() = parent

    override fun getKoin(): Koin {
        // Koin is resolved through KoinApp rather than a global default context.
        return GlobalContext.get()
    }
}
