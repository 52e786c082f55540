/*
 * Base activity that binds to AppService when created and unbinds when destroyed. Once connected,
 * it stores the binder's account interface in serviceApi and starts the logout handler with it. On
 * disconnect serviceApi goes back to null. It also passes the ChangePassword extra, or false when
 * that extra is absent, to the password expiry check.
 */
package max

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder

import com.cysadex.engine.AppService

abstract class AppServiceBindingActivity : LifecycleLoggingActivity(), ServiceConnection {

    @JvmField
    var serviceApi: AccountInterface? = null
    lateinit var loggedInHelper: LogoutHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        loggedInHelper = LogoutHandler()

        val appService = Intent(this, AppService::class.java)
        bindService(appService, this, Context.BIND_AUTO_CREATE)

        val checkPassword = extras?.getBoolean("ChangePassword") ?: false
        PasswordExpiryChecker(this).maybeShowExpiryWarning(checkPassword)
    }

    override fun onDestroy() {
        unbindService(this)
        loggedInHelper.stop()
        super.onDestroy()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // A binder of any other type makes the cast null, and !! then throws. A null
        // accountInterface is stored in serviceApi first and only fails afterwards at api!!.
        val api = (service as? ServiceBinderInterface)!!.accountInterface
        serviceApi = api
        loggedInHelper.start(this, api!!)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        serviceApi = null
        super.onServiceDisconnected(name)
    }
}
