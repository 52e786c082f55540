/*
 * Binds to AppService as soon as the activity is created and receives the connection callbacks
 * itself. Once connected, it takes the account interface from the binder, exposes it through
 * engine and starts a LogoutHandler with it. On destroy it unbinds and stops that handler.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.cysadex.engine.AppService

abstract class BaseServiceActivity : LifecycleLoggingActivity(), ServiceConnection {

    private lateinit var loggedInHelper: LogoutHandler

    protected open var engine: AccountInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loggedInHelper = LogoutHandler()
        // BIND_AUTO_CREATE starts the service if it is not running; the connection arrives
        // asynchronously, so engine stays null until onServiceConnected runs.
        bindService(Intent(this, AppService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        unbindService(this)
        loggedInHelper.stop()
        super.onDestroy()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // A binder that is not a ServiceBinderInterface becomes null here, and the !! below then
        // throws.
        val binder = service as? ServiceBinderInterface
        val account = binder!!.accountInterface
        engine = account
        // The handler must already exist from onCreate, and the account interface must be
        // non-null.
        loggedInHelper.start(this, account!!)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only engine is cleared here; the logout handler keeps running until onDestroy stops it.
        engine = null
        super.onServiceDisconnected(name)
    }
}
